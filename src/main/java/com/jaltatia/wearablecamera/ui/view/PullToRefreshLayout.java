/*
 * Vertical container that stacks a pull header, a subclass-supplied content view and a load
 * footer, then scrolls itself so only the content shows at rest. Touch interception uses the drag
 * direction and the abstract isAtTop and isAtBottom checks to decide whether a drag pulls the
 * header down (refresh) or the footer up (load). On release a Scroller animates to a resting
 * offset, stepped by computeScroll, and refreshState records a running refresh or load. Callers
 * end those with onRefreshComplete or onLoadComplete; list scroll states also pause and resume an
 * optional image loader.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.text.SimpleDateFormat;

/**
 * In this layout, pull down gesture will trigger refresh operation and pull up
 * gesture will trigger load operation
 */
public abstract class PullToRefreshLayout extends ViewGroup implements AbsListView.OnScrollListener{
    public Context context;
    /**
     * Raw screen Y of the last touch: onInterceptTouchEvent sets it only on down, so its deltas
     * run from the down point, while onTouchEvent also updates it on every move, giving per-move
     * deltas.
     */
    private int lastTouchY;
    private Scroller scroller;
    private View headerView;
    protected View contentView;
    private View footerView;
    private ImageView headerImage;
    private TextView headerText;
    private ImageView footerImage;
    private TextView footerText;
    private int lastDeltaY;
    private int screenHeight;
    private final double ratio = 1.5;
    /**
     * Minimum drag from the down point before a pull is intercepted; loadThreshold is its negative
     * for upward drags.
     */
    private final int refreshThreshold = CommonUtils.dpToPx(4);
    private final int loadThreshold = -refreshThreshold;
    /**
     * Scroll Y that puts the content's top at this view's top: header height plus top padding, set
     * in onLayout. scrollY 0 shows the whole header; values above this reveal the footer.
     */
    private int contentOffsetY = 0;
    /**
     * Set on each intercepted move and cleared by scrolling list states; onTouchEvent uses them to
     * choose between moving the header and the footer.
     */
    private boolean canRefresh;
    private boolean canLoad;
    /**
     * Toggled by the setters; they only gate interception, not the touch handling once a pull has
     * begun.
     */
    private boolean refreshable = true;
    private boolean loadable = true;
    protected OnRefreshListener refreshListener;
    protected OnLoadListener loadListener;
    private BaseImageLoader camImageLoader;

    /**
     * Only these three values are ever assigned; SELECTED_REFRESH is the idle state.
     */
    private static final int SELECTED_REFRESH = 0;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;
    protected int refreshState = SELECTED_REFRESH;

    /**
     * A downward drag can start a refresh only when this returns true, and an upward drag a load
     * only when isAtBottom does.
     */
    public abstract boolean isAtTop();

    public abstract boolean isAtBottom();

    public PullToRefreshLayout(Context ctx) {
        this(ctx, null);
    }

    public PullToRefreshLayout(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public PullToRefreshLayout(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs);
        this.context = ctx;
        scroller = new Scroller(ctx);
        screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        // Child order header, content, footer is fixed here, and onLayout stacks children in that
        // index order.
        setHeaderView(ctx);
        // Implementations must assign contentView, which the next line uses; this runs from the
        // constructor, before the subclass's own field initializers.
        setContentView(ctx);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(contentView);
        setFooterView(ctx);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is the sum of the visible children's heights, so it includes the header and
        // footer, which are kept out of sight by scrolling rather than by sizing.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);

        int totalScaledHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            totalScaledHeight += child.getMeasuredHeight();
        }
        setMeasuredDimension(screenWidth, totalScaledHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int paddingTop = getPaddingTop();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is placed at its measured size directly below the previous one, starting
            // at the top padding.
            child.layout(0, paddingTop, child.getMeasuredWidth(),
                    paddingTop + child.getMeasuredHeight());
            paddingTop += child.getMeasuredHeight();
        }

        // Scrolling by the header's height hides it above the top edge. Example: a 120 px header
        // with no padding gives contentOffsetY 120, and scrollY 120 puts the content at the top.
        // Every layout pass resets the scroll to this rest position.
        contentOffsetY = headerView.getMeasuredHeight() + getPaddingTop();
        scrollTo(0, contentOffsetY);
    }

    /**
     * Furthest the header may be pulled past scrollY 0, and the footer past contentOffsetY, in
     * pixels.
     */
    private int headerHeight = 200;
    private int footerHeight = 200;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = (int) ev.getRawY();
            break;

        case MotionEvent.ACTION_MOVE:
            int curTouchY = (int) ev.getRawY();
            // lastTouchY is not updated on move here, so this delta is the total drag since the
            // down event.
            lastDeltaY = curTouchY - lastTouchY;

            // Down drags may only refresh and need the content at its top; up drags may only load
            // and need it at its bottom; no movement arms neither.
            if (lastDeltaY > 0) {
                canRefresh = isAtTop();
                canLoad = false;
            } else if(lastDeltaY < 0){
                canRefresh = false;
                canLoad = isAtBottom();
            } else {
                canRefresh = false;
                canLoad = false;
            }
            // Intercepting hands the rest of the gesture to onTouchEvent. Example: with a
            // threshold of 8 px, a 10 px drag down at the top of a refreshable layout is taken, a
            // 5 px one is not.
            if((canRefresh && lastDeltaY > refreshThreshold && refreshable) || (canLoad && lastDeltaY < loadThreshold && loadable))
                return true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            return false;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int curTouchY;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = (int) ev.getRawY();
            break;

        case MotionEvent.ACTION_MOVE:
            curTouchY = (int) ev.getRawY();
            lastDeltaY = curTouchY - lastTouchY;

            // While loading, moves do not scroll, so the footer stays shown until onLoadComplete.
            if (refreshState != LOADING) {
                if (lastDeltaY > 0) {
                    // Only half of each move is applied, giving a resistant pull. Moving down with
                    // canRefresh reveals the header until scrollY reaches -headerHeight; with
                    // canLoad it pulls a shown footer back toward contentOffsetY.
                    if (canRefresh) {
                        if (getScrollY() > -headerHeight)
                            scrollByDelta(lastDeltaY / 2);
                    }
                    if (canLoad) {
                        if (getScrollY() > contentOffsetY)
                            scrollByDelta(lastDeltaY / 2);
                    }
                }
                // Moving up with canLoad draws the footer out until footerHeight past
                // contentOffsetY; with canRefresh it pushes a pulled header back toward
                // contentOffsetY.
                if (lastDeltaY < 0) {
                    if (canLoad) {
                        if (getScrollY() < footerHeight + contentOffsetY)
                            scrollByDelta(-(-lastDeltaY / 2));
                    }
                    if (canRefresh) {
                        if (getScrollY() < contentOffsetY)
                            scrollByDelta(-(-lastDeltaY / 2));
                    }
                }
            }

            // Stored each move so the next delta covers only the new movement.
            lastTouchY = curTouchY;
            break;
        case MotionEvent.ACTION_UP:
            // Load release: past the footer's full height, onLoad fires and the view settles with
            // the footer shown; the LOADING check keeps a second release from firing again.
            // Otherwise the view springs back to the content. Example: footer 100 px,
            // contentOffsetY 120; releasing at scrollY 230, above 220, starts a load.
            if (canLoad) {
                int beginY = getScrollY();
                if (refreshState != LOADING && beginY > footerView.getMeasuredHeight() + contentOffsetY) {
                    if(loadListener != null)
                        loadListener.onLoad();
                    scroller.startScroll(getScrollX(), beginY, 0,
                            footerView.getHeight() + contentOffsetY - beginY);
                    footerText.setText(getResources().getString(R.string.pull_to_refresh_refreshing_label));
                    refreshState = LOADING;
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.round_loading);
                    footerImage.startAnimation(animation);
                } else if (refreshState != LOADING) {
                    scroller.startScroll(getScrollX(), beginY, 0, contentOffsetY
                            - beginY);
                    footerText.setText(getResources().getString(R.string.load_mode_footer_label));
                    refreshState = SELECTED_REFRESH;
                }
                invalidate();
            } else {
                // Refresh release: below contentOffsetY / 2 the view settles at 0 with the header
                // fully shown and enters REFRESHING; otherwise it returns to contentOffsetY and
                // goes idle. Example: contentOffsetY 120; releasing at 50 refreshes, at 80 springs
                // back.
                int beginY = getScrollY();
                // Kept so onRefresh fires only on entering REFRESHING, not again on later releases
                // while a refresh is running.
                boolean wasRefreshing = refreshState == REFRESHING;
                if (beginY < contentOffsetY / 2) {
                    scroller.startScroll(getScrollX(), beginY, 0, 0 - beginY);
                    refreshState = REFRESHING;
                    headerText.setText(R.string.pull_to_refresh_refreshing_label);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.round_loading);
                    headerImage.startAnimation(animation);
                } else {
                    scroller.startScroll(getScrollX(), beginY, 0, contentOffsetY
                            - beginY);
                    refreshState = SELECTED_REFRESH;
                }
                invalidate();
                if(refreshState == REFRESHING && !wasRefreshing && refreshListener != null){
                    refreshListener.onRefresh();
                }
            }
            break;
        }
        // Every event is consumed so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Scrolls opposite to the finger: a positive (downward) delta lowers scrollY and reveals the
     * header, a negative one raises it; zero does nothing.
     */
    private void scrollByDelta(int deltaY) {
        int beginY = getScrollY();
        if (deltaY > 0) {
            scrollBy(0, -deltaY);
        } else if (deltaY < 0) {
            scrollBy(0, -deltaY);
        }
    }

    /**
     * Ignored unless a refresh is running; then it restores the header label, animates back to
     * contentOffsetY and stops the header animation.
     */
    public final void onRefreshComplete() {
        if (refreshState == REFRESHING) {
            headerText.setText(R.string.load_mode_header_label);
            int beginY = getScrollY();
            scroller.startScroll(getScrollX(), beginY, 0, contentOffsetY
                    - beginY);
            refreshState = SELECTED_REFRESH;
            invalidate();
            SimpleDateFormat dateFormat= (SimpleDateFormat) SimpleDateFormat.getInstance();
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            headerImage.clearAnimation();
        }
    }

    /**
     * Unlike onRefreshComplete it has no state check, so it also snaps back a view that is not
     * loading, including one showing a refresh.
     */
    public final void onLoadComplete() {
        int beginY = getScrollY();
        scroller.startScroll(getScrollX(), beginY, 0, contentOffsetY - beginY);
        invalidate();
        refreshState = SELECTED_REFRESH;
        invalidate();
        footerText.setText(getResources().getString(R.string.load_mode_footer_label));
        footerImage.clearAnimation();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With no loader set, scroll states are ignored and canRefresh and canLoad are then set
        // only by touch interception.
        if(camImageLoader == null)
            return;
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if(loadListener != null && refreshState == SELECTED_REFRESH){
                    // The edge flags are recomputed only at rest, and only when a load listener
                    // exists and nothing is running.
                    canLoad = isAtBottom();
                    canRefresh = isAtTop();
                }
                camImageLoader.resume();
                break;
            // 当拖动滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // While the list is dragged or flung, image loading pauses and no edge pull is
                // armed.
                camImageLoader.pause();
                canRefresh = false;
                canLoad = false;
                break;
            // 当fling滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                camImageLoader.pause();
                canRefresh = false;
                canLoad = false;
                break;
            default:
                break;
        }
    }

    protected abstract void setContentView(Context ctx);

    /**
     * Inflated against this view for its layout params but added separately; it becomes child 0,
     * above the content.
     */
    protected void setHeaderView(Context ctx) {
        headerView = LayoutInflater.from(ctx).inflate(R.layout.pull_to_refresh_header, this, false);
        headerView.setBackgroundColor(Color.TRANSPARENT);
        addView(headerView);
        headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
    }

    protected void setFooterView(Context ctx) {
        footerView = LayoutInflater.from(ctx).inflate(R.layout.pull_to_refresh_footer, this, false);
        footerImage = (ImageView) footerView.findViewById(R.id.pull_to_loading_image);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_loading_text);
        // Added last, so it is stacked below the content.
        addView(footerView);
    }

    public View getContentView() {
        return contentView;
    }

    public View getFooterView() {
        return footerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setCamImageLoader(BaseImageLoader loader){
        this.camImageLoader = loader;
    }

    /**
     * Called while drawing; as long as the Scroller runs, it moves to the current animated
     * position and asks for another frame. Each startScroll above is followed by invalidate to
     * start this loop.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
