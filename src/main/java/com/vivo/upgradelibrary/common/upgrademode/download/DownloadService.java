/*
 * Service that runs in the foreground with a download progress notification built by the
 * registered notification dealer; it offers no binding.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.upmode.notifymode.NotifyDealer;

public class DownloadService extends Service {
	int lastStartId = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UpgradeLogger.info("DownloadService", "download service start command!!!!!!!!");
		NotifyDealer notifyDealer = BridgeRegistry.getInstance().getNotification()
				.getDealer();
		
		int progress = 0;
		long totalsize = 0;
		// Missing or unreadable extras leave progress and size at 0, because any exception here is
		// swallowed.
		try{
			progress = intent.getIntExtra(
					"intent_key_progress", 0);
			totalsize = intent.getLongExtra(
					"intent_key_apk_size", 0);
		}catch(Exception e){
			
		}
		this.lastStartId = startId;
		final Notification notification = notifyDealer.createNotification(progress, totalsize);
		// Each start command builds a fresh notification and posts it under the same id 10000000;
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		startForeground(10000000, notification);
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UpgradeLogger.info("DownloadService", "service stop");
	}

}
