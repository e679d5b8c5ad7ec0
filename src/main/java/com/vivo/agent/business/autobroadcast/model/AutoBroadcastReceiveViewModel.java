/*
 * Holds the receiver list screen state for one package and sends user edits through
 * AutoBroadcastReceiveModel. A single add, update or delete posts the changed ReceiveBean on
 * receiverLiveData, with status 1, 2 or 3 and its position, so the UI can patch one row. Batch
 * delete and clear-all instead reload the whole list through loadReceivers. loadReceivers turns
 * the category-sorted rows into a flat list of titles, receivers and add buttons on receiveList.
 * It also records in friendCount how many friend receivers come first.
 */
package com.vivo.agent.business.autobroadcast.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class AutoBroadcastReceiveViewModel extends ViewModel {
    private AutoBroadcastReceiveModel receiveModel = new AutoBroadcastReceiveModel();
    private MutableLiveData<List<BaseItem>> receiveList = new MutableLiveData<>();
    private MutableLiveData<ReceiveBean> receiverLiveData  = new MutableLiveData<>();
    public final MutableLiveData<Object> deleteLiveData =new MutableLiveData<>();
    public final MutableLiveData<Object> clearLiveData =new MutableLiveData<>();
    /**
     * Package used by deleteReceivers for its reload, so setPackageName must be called before a
     * batch delete. clearAll and loadReceivers take the package as a parameter instead.
     */
    private String packageName;
    /**
     * Number of receivers before the first "category_group" row, as computed by the last
     * successful loadReceivers. It is 0 before any load.
     */
    private int friendCount;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public MutableLiveData<List<BaseItem>> getReceiveList() {
        return receiveList;
    }

    public MutableLiveData<ReceiveBean> getReceiverLiveData() {
        return receiverLiveData;
    }

    /**
     * 添加接受者
     * @param receiver 接收者
     * @param sortOrder  位置
     */
    public void addReceiver(ReceiveBean receiver,int sortOrder){

        // A null receiver is ignored. If the triple already exists, the model skips the insert and
        // runs no callback, so nothing is posted.
        if (receiver!=null){
            receiveModel.insertReceiver(receiver, new DataManager.AddCallback() {
                @Override
                public <T> void onDataAdded(T data) {
                    // sortOrder and status 1 are set only after the insert succeeds. postValue
                    // lets this callback run on any thread, and observers get the value on the
                    // main thread.
                    receiver.setSortOrder(sortOrder);
                    receiver.setStatus(1);
                    receiverLiveData.postValue(receiver);
                    LogUtils2.debug("AutoBroadcastReceiveViewModel","add single receiver success : "+receiver.toString());
                }

                @Override
                public void onDataAddFail() {
                    LogUtils2.debug("AutoBroadcastReceiveViewModel","add single receiver failure: "+receiver.toString());
                }
            });
        }
    }

    /**
     * 更新接收者
     * @param receiver 接收者
     * @param position 位置
     */
    public void updateReceiver(ReceiveBean receiver,int position,String newName){
        // newName is passed as the model's match name. The row whose receive_name equals newName
        // gets the receiver's current name written into it.
        receiveModel.updateReceiver(receiver, newName, new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T data) {
                // position tells the observer which list row to refresh, and status 2 marks an
                // update.
                receiver.setPosition(position);
                receiver.setStatus(2);
                LogUtils2.debug("AutoBroadcastReceiveViewModel","update receiver success :"+receiver.toString());
                receiverLiveData.postValue(receiver);
            }

            @Override
            public void onDataUpdateFail(int msgResId) {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","update receiver failure: "+receiver.toString());
            }
        });
    }

    /**
     * 删除接受者
     * @param receiver 接受者
     * @param position 位置
     */
    public void deleteReceiver(ReceiveBean receiver,int position){
        receiveModel.deleteReceiver(receiver, new DataManager.DeleteCallback() {
            @Override
            public <T> void onDataDeleted(T data) {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","delete single receiver success");
                // Status 3 marks a removal, and position is the row to drop.
                receiver.setStatus(3);
                receiver.setPosition(position);
                receiverLiveData.postValue(receiver);
            }

            @Override
            public void onDataDeleteFail() {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","delete single reveiver  failure : "+receiver.toString());
            }
        });
    }

    /**
     * 批量删除接受者
     * @param receivers 接受者
     */
    public void deleteReceivers(List<ReceiveBean> receivers){
        receiveModel.deleteReceivers(receivers, new AutoBroadcastReceiveModel.MultiDeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","delete multi receiver success");
                // Reloads using the packageName field, not the packages of the deleted beans.
                loadReceivers(packageName);
            }

            @Override
            public void onDeleteFail() {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","delete multi recevier failure，receiver count： "+receivers.size());
            }
        });
    }

    /**
     * 删除所有接收者
     */
    public void clearAll(final String packageName){
        receiveModel.deleteByPackage(packageName, new DataManager.DeleteCallback() {
            @Override
            public <T> void onDataDeleted(T data) {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","clear all success");
                // The reload uses the parameter, which shadows the field.
                loadReceivers(packageName);
            }

            @Override
            public void onDataDeleteFail() {
                LogUtils2.debug("AutoBroadcastReceiveViewModel","clear all failure"+packageName);
            }
        });
    }

    /**
     * 加载数据
     * @param packageName 包名
     */
    public void loadReceivers(final String packageName){
        receiveModel.queryByPackage(packageName, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                List<BaseItem> receiverList = new ArrayList<>();
                // data must be a List<ReceiveBean>, because this cast is unchecked.
                List<ReceiveBean> receiverBeans = (List<ReceiveBean>) data;
                // friendCount starts at the total, so if there is no "category_group" row, every
                // receiver lands in the first section.
                friendCount = receiverBeans.size();
                 final  int size = friendCount;
                LogUtils2.debug("AutoBroadcastReceiveViewModel"," first load data success "+size);
                for (int i = 0; i < size; i++) {
                    ReceiveBean receiverBean = receiverBeans.get(i);
                    if ("category_group".equals(receiverBean.getCategory())){
                        // Rows arrive sorted by category, so the index of the first group row
                        // equals the number of friend rows before it. Example: [friend A, friend
                        // B, group C] gives friendCount 2.
                        friendCount = i;
                        break;
                    }
                }

                LogUtils2.debug("AutoBroadcastReceiveViewModel","friend count: "+friendCount);
                // For the example the layout is: title, A, B, add-friend button, title, C,
                // add-group button. With no rows, the list holds only the two titles and the two
                // buttons.
                receiverList.add(new TitleItem(AgentApplication.getContext().getResources().getString(R.string.tws_message_receive_subtitle_first)));
                receiverList.addAll(receiverBeans.subList(0,friendCount));
                // Each button carries the category that its section adds to.
                receiverList.add(new AddButtonItem(AgentApplication.getContext().getResources().getString(R.string.tws_message_receive_add_friend_play),"category_friend",packageName));
                receiverList.add(new TitleItem(AgentApplication.getContext().getResources().getString(R.string.tws_message_receive_subtitle_second)));
                receiverList.addAll(receiverBeans.subList(friendCount,receiverBeans.size()));
                receiverList.add(new AddButtonItem(AgentApplication.getContext().getResources().getString(R.string.tws_message_receive_add_message_play),"category_group",packageName));
                receiveList.postValue(receiverList);
            }

            @Override
            public void onDataLoadFail() {
                // On failure nothing is posted, so observers keep the previous list.
                LogUtils2.debug("AutoBroadcastReceiveViewModel","first load data failure");
            }
        });
    }

    /**
     * Set only by loadReceivers. Later single adds or deletes do not change it.
     */
    public int getFriendCount() {
        return friendCount;
    }
}
