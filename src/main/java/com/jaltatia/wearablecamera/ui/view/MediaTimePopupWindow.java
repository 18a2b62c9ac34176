/*
 * Popup that shows a media time string and places itself above an anchor view. The content is
 * measured once in the constructor so its height is known before the popup is shown; both
 * calculateYOffset and showAbove put the popup's bottom 20 px above the anchor's top edge on
 * screen.
 */
package com.jaltatia.wearablecamera.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatia.wearablecamera.R;

public final class MediaTimePopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private TextView timeText;

    public MediaTimePopupWindow(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_mediatime, null);
        // Zero specs measure without limits, giving the wrap-content height that the offset
        // methods read.
        contentView.measure(0, 0);
        timeText = (TextView) contentView.findViewById(R.id.media_video_time);
        // 设置popupwindow内容区域
        setContentView(contentView);

        // 设置popupWindow宽高
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 透明背景
        setBackgroundDrawable(new BitmapDrawable());
        // 设置popupWindow可被聚集
        setFocusable(true);
        // 设置点击其它地方时，popupWindow消失
        setOutsideTouchable(true);
    }

    // 获取需要放置上浮popupwindow Y值坐标
    public int calculateYOffset(View viewAnchor) {
        int[] location2 = new int[2];
        viewAnchor.getLocationOnScreen(location2);
        int y2 = location2[1];
        // Example: an anchor top at screen y 800 and a popup height of 60 give 800 - 60 - 20 =
        // 720.
        return y2 - getContentView().getMeasuredHeight() - 20;
    }

    // 放置上浮popupwindow到指定的位置
    public void showAbove(View anchor, int xOffset) {
        int[] location2 = new int[2];
        anchor.getLocationOnScreen(location2);
        int y2 = location2[1];
        // With NO_GRAVITY the position counts from the top-left corner, so xOffset is an absolute
        // x, not an offset from the anchor.
        super.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset,
                y2 - getContentView().getMeasuredHeight() - 20);
    }

    // 设置提示信息
    public void setTime(String time) {
        timeText.setText(time);
    }
}
