/*
 * Connectivity receiver registered by DownloadService that pauses every download when all
 * connectivity is lost or Wi-Fi disconnects; nothing here resumes them.
 */
package com.jaltatia.wearablecamera.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltatia.wearablecamera.utils.Logger;

final class NetworkChangeReceiver extends BroadcastReceiver{

	final DownloadService service;
	
	NetworkChangeReceiver(DownloadService service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false))
		{
			//noConnectivity ,will pause all
			Logger.flush();
			service.downloader.pauseAll();
		}else
		{
			// Reached only while some connectivity remains. For example, a mobile-network
			// disconnect leaves downloads running, because only TYPE_WIFI with isConnected false
			// pauses them.
			NetworkInfo info = (NetworkInfo)intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
			String message = info.getType()+" isConnected = "+info.isConnected();
			Logger.flush();
			if(info.getType()==ConnectivityManager.TYPE_WIFI&&!info.isConnected()){
				//pause
				service.downloader.pauseAll();
				return;
			}
		}
	}

	
}
