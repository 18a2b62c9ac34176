/*
 * Pull-to-refresh container backed by a plain ListView with its dividers removed. setContentView
 * creates the list and registers this layout as its scroll listener, and the other methods cast
 * contentView back to ListView. The edge checks compare the screen position of the first or last
 * child with the list's own.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class RefreshListView extends PullToRefreshLayout {
	private int refreshHeight;
	
	public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    
    @Override
    public final boolean isAtTop() {
        // At the top only when the first item is visible and its top sits exactly at the list's
        // top; a list with no children counts as at the top.
        if (((ListView) contentView).getFirstVisiblePosition() == 0) {
            View topChildView = ((ListView) contentView).getChildAt(0);
            if (topChildView == null) {
                return true;
            }
            int[] location2 = new int[2];
            topChildView.getLocationOnScreen(location2);
            int[] location3 = new int[2];
           ((ListView) contentView).getLocationOnScreen(location3);
            if (location2[1] == location3[1]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isAtBottom() {
        if (((ListView) contentView).getLastVisiblePosition() == 
        		((ListView) contentView).getCount() -1) {
            View bottomChildView = 
            		((ListView) contentView)
                    .getChildAt(((ListView) contentView).getChildCount()-1);
            if (bottomChildView == null) {
                return true;
            }
            int[] location2 = new int[2];
            final int childHeight = bottomChildView.getHeight();
            bottomChildView.getLocationOnScreen(location2);
            int[] location3 = new int[2];
            ((ListView) contentView).getLocationOnScreen(location3);
            // Needs an exact match: the last child's bottom must land on the list's bottom, so a
            // last row that ends short of it or is cut off returns false.
            if (location2[1] + childHeight == location3[1] +((ListView) contentView).getHeight()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first visible position, not a selected item.
     */
    public int getCurrenSelection() {
        return ((ListView) contentView).getFirstVisiblePosition();
    }
    
    /**
     * Only returns the value stored by setRefreshGridViewHeight.
     */
    public int getRefreshGridViewHeight()
    {
      return this.refreshHeight;
    }
    @Override
    protected void setContentView(Context context) {
        // A null divider removes the separator lines between rows.
        contentView = new ListView(context);
        ((ListView) contentView).setOnScrollListener(this);
        ((ListView) contentView).setDivider(null);
        ((ListView) contentView).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    
    
    public void setRefreshGridViewHeight(int height)
    {
      this.refreshHeight = height;
    }
    
    public void setSelection(int selectedRow) {
        ((ListView) contentView).setSelection(selectedRow);
    }
}
