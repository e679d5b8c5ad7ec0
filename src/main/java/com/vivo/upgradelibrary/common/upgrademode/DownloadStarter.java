/*
 * Decides whether a fetched update result should start an upgrade task, and if so builds and
 * starts it. It also says whether a silent download is running and stops the foreground download
 * service. startUpdate applies its guards in order: context and info present, no busy
 * notification, no conflicting query, download or install, then a branch on the server status.
 * Only status 210 reaches UpgradeTask creation. All state is read from shared singletons such as
 * ModuleManager, BridgeRegistry and UpgradeInitState.
 */
package com.vivo.upgradelibrary.common.upgrademode;

import android.content.Context;
import android.content.Intent;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.chain.QueryTaskManager;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.modulebridge.AppContextProvider;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeFlags;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.modulebridge.bridge.DialogBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.ErrorBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.upgrademode.download.DownloadService;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public final class DownloadStarter {
	
	private static final String TAG = "UpgradeManager";
	
	private DownloadStarter(){}
	
	/**
	 * Holder-class idiom: INSTANCE is created when SingletonHolder is first loaded, which happens
	 * on the first call here, and class loading makes that creation happen once.
	 */
	public static DownloadStarter getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	private static final class SingletonHolder{
		private static DownloadStarter INSTANCE = new DownloadStarter();
	}
	
	 /**
	  * isInnerProcess only changes whether a running query blocks the call; nothing is returned,
	  * so every rejection shows only as a log line or a silent return.
	  */
	 public static void startUpdate(AppUpdateInfo updateInfo, OnExitApplicationCallback callback, 
			 OnUpgradeButtonOnClickListener listener, boolean isInnerProcess) {
    	 UpgradeLogger.info(TAG, "doDownloadProgress");
		 if(ModuleManager.getInstance().getContext() == null){
			 UpgradeLogger.info(TAG,"context is null");
			 return ;
		 }
		 if(updateInfo == null){
			 UpgradeLogger.info(TAG,"params updateInfo is null");
			 return ;
		 }
		 if(updateInfo != null){
			 // Overseas compliance forces level -1; if the status is then 210, the level check
			 // further down returns before any task is built.
			 if(DeviceUtils2.isOverseaLevelCompliance(updateInfo)){
				 UpgradeLogger.info(TAG, "do update OverSeaLevelCompliance");
				 updateInfo.level = -1;
			 }
			UpgradeLogger.info(TAG, "do update and current update is "+(updateInfo.patchProperties==null?"all mode":"patch mode"));
				
			// If an active notification is downloading, checking or installing, the call returns
			// without logging, so this call does not layer a second task on top of it.
			INotification notification = BridgeRegistry.getInstance().getNotification();
			 if(notification != null){
				 INotification.NOTIFICATIONSTATE state = notification.getNotificationState();
				 if(notification.isActive()){
					 if( state == INotification.NOTIFICATIONSTATE.DOWNLOADING ||
								 state == INotification.NOTIFICATIONSTATE.CHECKING ||
								 state == INotification.NOTIFICATIONSTATE.INSTALL){
						 return;
					 }
				 }
			 }
			 UpgradeLogger.info(TAG, "isInnerProcess:"+isInnerProcess+" updateQuery: "+QueryTaskManager.getInstance().isQuerying() +
						 " downloadState:"+(UpgradeInitState.getInstance().getDownloadState(AppContextProvider.getInstance().getContext()) == 
										 50 ) + " installState:"+(UpgradeInitState.getInstance().getInstallState(AppContextProvider.getInstance().getContext()) ==
										 80));
				UpgradeInfo currentInfo = ModuleManager.getInstance().getUpgradeInfo();
				// Level 9 stops the current upgrade and drops the silent timers, and the
				// running-task check below is skipped, so a level 9 upgrade does not block the new
				// one.
				if(currentInfo != null && currentInfo.getUpgradeLevel() == 9){
					UpgradeLogger.warn(TAG," level 9 , stop current download and unRegisterAllSilentTiming， new one");
					 currentInfo.stopUpgrade();
					 FormatUtils.unregisterAllSilentTiming();
				}else if(isInnerProcess == false && QueryTaskManager.getInstance().isQuerying() ||
						 UpgradeInitState.getInstance().getDownloadState(AppContextProvider.getInstance().getContext()) == 
						 50 ||
						 UpgradeInitState.getInstance().getInstallState(AppContextProvider.getInstance().getContext()) ==
						 80){
						 UpgradeLogger.info(TAG, "current have some task running");
						 return ;
				}
				// networkFlag only decides whether a 300 or 303 status is reported as error 32.
				boolean networkFlag = UpgradeFlags.hasFlag(Integer.valueOf(updateInfo.modeFlag), Integer.valueOf(67108864));
				// Statuses other than 200, 300, 303 and 210 match no branch, and the method ends
				// without acting.
				if(updateInfo.stat == 200){
					 FormatUtils.setSilentTimingEnabled(false);
					 return ;
				}else if(updateInfo.stat == 300
						|| updateInfo.stat == 303){
					UpgradeLogger.info(TAG,"doUpdate server return code failed");
					if(networkFlag){
						ErrorBridge error = ModuleManager.getInstance().getErrorBridge();
						 if( error != null ){
							 error.reportError(ModuleManager.getInstance().getContext(), 32);
						 }
					}
					
					return;
				} else if(updateInfo.stat == 210/*update*/){
					// A dialog that is showing but backgrounded is brought back instead of
					// starting a new task.
					DialogBridge dialog = BridgeRegistry.getInstance().getDialog();
					if(dialog != null && dialog.isShowing() && !dialog.isForeground()){
				 		UpgradeLogger.info(TAG, "doUpdate, upgrade mDialog is active, but is not at foreground,recovery");
				 		dialog.recover();
				 		return;
					}
					Context mContext = ModuleManager.getInstance().getContext();
					if(mContext == null) {
				 		UpgradeLogger.error(TAG, "doUpdateWork context is null");
				 		return;
				 	}
					if(updateInfo == null){
						UpgradeLogger.info(TAG,"doUpdateWork appinfo is null, return");
						return ;
					}
					UpgradeLogger.info(TAG,"doUpdateWork level:"+updateInfo.level);
					if(-1 == updateInfo.level){
				   		UpgradeLogger.info(TAG, "doUpdateWork appinfo level is NOT_HANDLE, return");
				   		return;
				    }
					
					UpgradeInitState.getInstance().resetDownloadState(AppContextProvider.getInstance().getContext(), false); 
				 	// The builder gets the level possibly adjusted above; a null build result
				 	// means nothing starts.
				 	UpgradeTask.UpgradeTaskBuilder mUpgradeTaskBuilder = new UpgradeTask.UpgradeTaskBuilder(mContext, updateInfo.level);
				 	UpgradeTask ProcessUpgrade = mUpgradeTaskBuilder.setIgnoreDays(UpgradeModleBuilder.getsIgnoreDays())
		    			.setUpdateInfo(updateInfo)
		    			.setExitCallback(callback)
		    			.setButtonListener(listener)
		    			.setTaskListener(BridgeRegistry.getInstance().getTaskListener())
		    			.build();
				 	if(ProcessUpgrade != null)
				 		ProcessUpgrade.startUpgrade();
				}
			 }
    }
    
	
	/***
	 * 开始下载之前可以使用这种方式判断是否处在静默模式
	 */
	public static boolean isSilentDownloading(){
		 // Levels 2, 7 and 8 of the current upgrade count as silent; with no current upgrade info
		 // the answer is false and nothing is logged.
		 UpgradeInfo currentInfo = ModuleManager.getInstance().getUpgradeInfo();
		 if(currentInfo !=null && (currentInfo.getUpgradeLevel() == 2 
				 || currentInfo.getUpgradeLevel() == 7
				 || currentInfo.getUpgradeLevel() == 8)){
			 UpgradeLogger.warn(TAG, "silent downloading , if auto check , this check is abort");
			 return true;
		 }
		 return false;
	}

    /**
     * Skipped without a context or on an unsupported device; a failure from stopService is logged
     * with its message and not rethrown, so callers need no try block.
     */
    public static void stopDownloadService() {
        Context context = ModuleManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        if (!DeviceUtils2.isDeviceSupported(context)) {
            return;
        }

        try {
            Intent intent = new Intent(context, DownloadService.class);
            context.stopService(intent);
        } catch (Exception e) {
            UpgradeLogger.error(TAG, "stop download service error!" + e.getMessage());
        }
    }
}
