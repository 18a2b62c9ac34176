/*
 * Adapter observer that makes TPViewPager run dataSetChanged on both data changes and
 * invalidation.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.database.DataSetObserver;

final class PagerDataSetObserver extends DataSetObserver {

    final TPViewPager pager;

    private PagerDataSetObserver(TPViewPager tpviewpager) {
        super();
        pager = tpviewpager;
    }
    
    /**
     * The byte argument is ignored; this constructor only makes the private one reachable within
     * the package.
     */
    PagerDataSetObserver(TPViewPager tpviewpager, byte ignored) {
        this(tpviewpager);
    }

    public final void onChanged() {
        pager.dataSetChanged();
    }

    public final void onInvalidated() {
        pager.dataSetChanged();
    }
}
