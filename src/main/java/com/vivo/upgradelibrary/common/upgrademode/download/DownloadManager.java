/*
 * Registry of download tasks keyed by id, shared as a singleton, with every method synchronized on
 * it. addTask registers, prepares and executes a task. continueTask re-executes a DownloadTask
 * that is waiting to retry, and the success and failure runnables call removeTask. The query
 * methods let those runnables decide whether to report a failure.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import android.util.ArrayMap;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**下载任务管理类 **/
public final class DownloadManager {
    
    /**
     * Keyed by task id; it is accessed only inside synchronized methods, apart from construction.
     */
    private Map<String,BaseDownloadTask> tasks;
    
    private DownloadManager(){
    	 // ArrayMap exists from API 19 (KITKAT); older releases fall back to HashMap under the
    	 // same Map contract.
    	 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
             this.tasks = new ArrayMap<>();
         } else {
             this.tasks = new HashMap<>();
         }
    }
    
    public static DownloadManager getInstance(){
    	return SingletonHolder.INSTANCE; 
    }
    
    private static final class SingletonHolder{
        private static DownloadManager INSTANCE = new DownloadManager();
    }
    
    /**
     * 下载任务添加并执行
     * @param taskId 下载任务id
     * @param task 下载任务
     */
    public synchronized void addTask(String taskId, BaseDownloadTask task){
        if(task == null){
            return;
        }
        // When the id is already present, an existing task that is not a DownloadTask, or one not
        // waiting to retry, makes the call a no-op. A retry-waiting one is un-stopped and then
        // replaced by the new task.
        if(tasks != null && tasks.size() > 0){
            BaseDownloadTask baseTask = tasks.get(taskId);
            if (baseTask != null) {
                if (!(baseTask instanceof DownloadTask)) {
                    // 非下载任务不允许重复添加
                    return;
                }
                if (!((DownloadTask) baseTask).isRetryWaiting()) {
                    return;
                } else {
                    baseTask.setStopped(false);
                }
            }
        }

        // This records whether Wi-Fi was up when the task was submitted; continueTask later
        // refuses to resume such a task when called with wifiConnected false.
        if (task instanceof DownloadTask) {
            boolean wifiConnected = NetworkUtils
                    .isWifiConnected(ModuleManager.getInstance().getContext());
            ((DownloadTask) task).setResumeOnWifi(wifiConnected);
        }
        // The task is registered before prepare and execute so that hasTasks and removeTask see it
        // while it runs.
        tasks.put(taskId, task);
        task.prepare();
        DownloadExecutor.execute(task);
    }
    
    /**
     * 下载任务继续
     */
    public synchronized void continueTask(String taskId, boolean wifiConnected) {
    	if(tasks != null && tasks.size() > 0){
    		BaseDownloadTask task = tasks.get(taskId);
    		// A task added on Wi-Fi has resumeOnWifi true, so onMobileRetry calling
    		// continueTask(id, false) returns at the second check and the task keeps waiting.
    		if (task != null && task instanceof DownloadTask
    				&& ((DownloadTask) task).isRetryWaiting()) {
    			if (((DownloadTask) task).isPaused()) {
    				return;
    			}
    			if (((DownloadTask) task).isResumeOnWifi() && !wifiConnected) {
    				return;
    			}
    			UpgradeLogger.info("DownloadManager", "execute continue download task!");
    			task.prepare();
    			DownloadExecutor.execute(task);
    		} else {
    			UpgradeLogger.info("DownloadManager", "download task is not waiting to retry");
    		}
            return;
        }
    }
    
    /**
     * 移除一个下载任务
     * @param taskId 下载任务id
     */
    public synchronized void removeTask(String taskId){
        if(tasks != null && tasks.size() > 0){
           tasks.remove(taskId);
        }
    }
    
    /**
     * 停止任务
     */
    public synchronized boolean pauseTask(String taskId){
    	// Only the stopped flag is set; a DownloadTask's paused flag is not changed here, so
    	// isWaitingWifi keeps its previous answer.
    	if(tasks != null && tasks.size() > 0){
    		 BaseDownloadTask task = tasks.get(taskId);
    		 if(task != null){
    			 task.setStopped(true);
    			 return true;
    		 }
        }
    	return false;
    }
    
    /**
     * 检测是否有下载任务
     */
    public synchronized boolean hasTasks(){
        return tasks != null && tasks.size() > 0 ? true : false;
    }

    public synchronized boolean isWaitingWifi(String taskId) {
        if (tasks != null && tasks.size() > 0) {
            BaseDownloadTask task = tasks.get(taskId);
            // The answer is the DownloadTask's paused flag; an unknown id or a task of another
            // type yields false.
            if (task != null && task instanceof DownloadTask) {
                return ((DownloadTask) task).isPaused();
            }
        }
        return false;
    }

    /**
     * True while a registered task is transferring (not stopped and not waiting to retry).
     */
    public synchronized boolean hasDownloadingTask() {
        if (tasks == null) {
            return false;
        }
        for (BaseDownloadTask task : tasks.values()) {
            // A task that is not a DownloadTask counts whenever it is not stopped.
            if (!task.isStopped() && !(task instanceof DownloadTask && ((DownloadTask) task).isRetryWaiting())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same for the download of a context's own package.
     */
    public synchronized boolean isWaitingWifi(android.content.Context context) {
        // A null context gives false without a lookup.
        return context != null && isWaitingWifi(context.getPackageName());
    }
}
