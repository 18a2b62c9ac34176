/*
 * Orders pager child views by their PagerLayoutParams, which every view compared must carry:
 * non-decor views sort before decor views, and views of the same kind rise by widthSpec.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.view.View;

import java.util.Comparator;

final class ViewOrderComparator
    implements Comparator
{

    ViewOrderComparator()
    {
        super();
    }

    public final int compare(Object obj, Object obj1)
    {
        View view = (View)obj;
        View view1 = (View)obj1;
        PagerLayoutParams pagerlayoutparams = (PagerLayoutParams)view.getLayoutParams();
        PagerLayoutParams pagerlayoutparams1 = (PagerLayoutParams)view1.getLayoutParams();
        if (pagerlayoutparams.isDecor != pagerlayoutparams1.isDecor)
        {
            int i;
            if (pagerlayoutparams.isDecor)
            {
                i = 1;
            } else
            {
                i = -1;
            }
            return i;
        } else
        {
            // Example: widthSpec 3 against 5 gives -2, so the first view sorts earlier.
            return pagerlayoutparams.widthSpec - pagerlayoutparams1.widthSpec;
        }
    }
}
