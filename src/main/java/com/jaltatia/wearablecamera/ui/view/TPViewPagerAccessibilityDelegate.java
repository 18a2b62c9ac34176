package com.jaltatia.wearablecamera.ui.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility support for TPViewPager: it reports the pager's class name, marks it scrollable
 * when the adapter has more than one page, and offers and performs two page actions. Action 4096
 * moves to the next page and is offered unless the current page is the last; action 8192 moves to
 * the previous page unless it is the first.
 */
final class TPViewPagerAccessibilityDelegate extends android.support.v4.view.AccessibilityDelegateCompat
{

    final TPViewPager pager;

    TPViewPagerAccessibilityDelegate(TPViewPager tpviewpager)
    {
        super();
        pager = tpviewpager;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, android.support.v4.view.accessibility.AccessibilityNodeInfoCompat info)
    {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(TPViewPager.class.getName());
        boolean flag;
        // With no adapter, or a single page, the pager is not scrollable and no actions are added.
        if (pager.adapter != null && pager.adapter.getCount() > 1)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        info.setScrollable(flag);
        // Example: three pages with currentItem 2 offer only 8192, which would move to page 1.
        if (pager.adapter != null && pager.currentItem >= 0 && pager.currentItem < pager.adapter.getCount() - 1)
        {
            info.addAction(4096);
        }
        if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount())
        {
            info.addAction(8192);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle)
    {
        // The base delegate handles the action first; if it returns true, nothing more is done
        // here.
        if (super.performAccessibilityAction(view, i, bundle)){
            return true;
        }
        
        switch (i)
        {
        default:
            return false;

        case 4096: 
            // These bounds must match those checked before info.addAction(4096) above. Returning false
            // means the page did not change.
            if (pager.adapter != null && pager.currentItem >= 0 && pager.currentItem < pager.adapter.getCount() - 1)
            {
                pager.setCurrentItem(1 + pager.currentItem);
                return true;
            } else
            {
                return false;
            }

        case 8192: 
            // Mirrors the bounds used when 8192 was offered; false leaves the page unchanged.
            if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount())
            {
                pager.setCurrentItem(-1 + pager.currentItem);
                return true;
            } else
            {
                return false;
            }
        }
    
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityevent)
    {
        // Events carry the same class name as the node info.
        super.onInitializeAccessibilityEvent(view, accessibilityevent);
        accessibilityevent.setClassName(TPViewPager.class.getName());
    }
}
