package com.jaltatia.wearablecamera.videoview;

/**
 * 控制面板显示状态改变的监听器。
 * 控制面板处于可见或不可见状态时的响应
 */

public interface ControlPanelShowListener
{
	//可见性改变
	void onVisibilityChanged(boolean visible);
}
