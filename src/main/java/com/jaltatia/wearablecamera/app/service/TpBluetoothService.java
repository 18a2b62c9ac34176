package com.jaltatia.wearablecamera.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.beans.BleDevice;
import com.jaltatia.wearablecamera.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class TpBluetoothService.
 */
@SuppressLint("NewApi")
public class TpBluetoothService extends Service {
	
	/** The Constant TAG. */
	static final String TAG = TpBluetoothService.class.getSimpleName();
	
	/** The binder. */
	private final IBinder binder = new LocalBinder(this);
	
	/** The devices. */
	private final List devices = new ArrayList();
	
	/** The bluetooth adapter. */
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Adds the device.
	 *
	 * @param myDevice the my device
	 * @return the ble device
	 */
	final BleDevice addDevice(BluetoothDevice myDevice)
	{
		String message = "addDevice:" + myDevice.getName() + "#" + myDevice.getAddress();
		Logger.flush();
		
		// The address is stored without colons, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		BleDevice btd = new BleDevice(myDevice.getAddress().replace(":",""),myDevice.getName(),"rc");
		// Additions are made under the list's own lock.
		synchronized(devices)
		{
			devices.add(btd);
		}
		return btd;
	}
	
	/**
	 * Handles a device found by the scan: adds it once and posts an event while the scan has not timed out.
	 *
	 * @param service the service
	 * @param device the found device
	 */
	static void handleFoundDevice(TpBluetoothService service, BluetoothDevice device)
	{
		Logger.flush();
		String name = device.getName();
		// Devices with no name are skipped and never cached.
		if(TextUtils.isEmpty(name))
		{
			Logger.flush();
		}else
		{
			String message = "found ble device :" + name;
			Logger.flush();
			device.getAddress();
			// Results after scanStartedAt + scanDuration are ignored. A scan started at 10,000 ms
			// with a duration of 5,000 ms drops anything found after 15,000 ms.
			if(service.scanDuration + service.scanStartedAt < System.currentTimeMillis())
			{
				Logger.flush();
			}else if(service.findDevice(device) != null)
			{
				String cachedMessage = "Already has cache device " + name;
				Logger.flush();
			}else
			{
				BleDevice btd = service.addDevice(device);
				String addedMessage = "dispatchDeviceAdded:" + btd;
				Logger.flush();
				// An event is posted only for a newly added device.
				BluetoothEvent event = new BluetoothEvent(service, 0, btd);
				EventBus.getDefault().post(event);
			}
		}
	}
	
	/**
	 * Find device.
	 *
	 * @param myDevice the my device
	 * @return if not exists, null be returned
	 */
	final BleDevice findDevice(BluetoothDevice myDevice)
	{
		// Returns the first match, or null.
		for(Iterator i = devices.iterator();i.hasNext();)
		{
			BleDevice d = (BleDevice)i.next();
			if(d.equals(myDevice))
			{
				return d;
			}
		}
		return null;
	}
	
	/**
	 * Posts the event that the scan has stopped.
	 *
	 * @param service the service
	 */
	static void dispatchScanStopped(TpBluetoothService service)
	{
		Logger.flush();
		BluetoothEvent event = new BluetoothEvent(service);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * The scan callback
	 */
	private BluetoothAdapter.LeScanCallback scanCallback;

	/** The scan started at. */
	long scanStartedAt;
	
	/** The scan duration. */
	long scanDuration;
	
	/**
	 * Stop scan.
	 */
	public final void stopScan()
	{
		Logger.flush();
		// The LE scan is stopped only when an adapter exists and is enabled. The flag and the
		// pending timeout are cleared regardless, so repeated calls do nothing more.
		if(null != bluetoothAdapter && bluetoothAdapter.isEnabled())
			bluetoothAdapter.stopLeScan(scanCallback);
		scanning = false;
		// Removes the pending timeout so it cannot fire after a manual stop.
		handler.removeCallbacks(stopScanTask);
	}
	
	/** The scanning. */
	private boolean scanning = false;
	
	/** The stop scan task. */
	private Runnable stopScanTask;
	
	/** The handler. */
	Handler handler = new Handler();
	
	/**
	 * Instantiates a new tp bluetooth service.
	 */
	public TpBluetoothService()
	{
		// The handler field is created with the service, on the thread that constructs it.
		scanCallback = new BluetoothScanCallback(this);
		stopScanTask = new ScanTimeoutRunnable(this);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.flush();
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.flush();
		
		// getDefaultAdapter returns null on hardware without Bluetooth; stopScan checks for that.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.flush();
		
		// Stops any scan so the callback and the timeout do not outlive the service.
		stopScan();
	}

}
