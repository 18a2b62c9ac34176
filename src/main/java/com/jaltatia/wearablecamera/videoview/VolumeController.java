/*
 * Holds the system audio service and the maximum volume of stream type 3, which the constructor
 * reads once.
 */
package com.jaltatia.wearablecamera.videoview;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音量控制
 */
public final class VolumeController
{
	public final AudioManager audioManager;
	public boolean muted;
	public final int maxVolume;
	public int volumeLevel;
	public float volumeScale;
	private final int adjustIntervalMs = 500;
	private final int streamType = 3;
	private final int volumeFlags = 1;

	public VolumeController(Context context)
	{
		// The cast assumes the "audio" service is an AudioManager; the other public fields keep
		// their default values.
		Object systemService = context.getSystemService("audio");
		audioManager = (AudioManager) systemService;
		int streamMax = audioManager.getStreamMaxVolume(3);
		maxVolume = streamMax;
	}
}
