/*
 * Reads and writes receiver rows of the auto-broadcast receive list through AbsModel's add,
 * delete, find and update, all against one content URI. A row is matched by the triple
 * package_name, category and receive_name: insert skips a triple that already exists, and single
 * delete and update match on all three. Queries return rows ordered by category ascending, and
 * buildReceiver turns each cursor row into a ReceiveBean. Results are reported through DataManager
 * callbacks, or through MultiDeleteCallback for a batch delete.
 */
package com.vivo.agent.business.autobroadcast.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.AbsModel;
import com.vivo.agent.util.LogUtils2;

import java.util.List;

/**
 * AutoBroadcastReceiveModel 数据库访问类
 */
public class AutoBroadcastReceiveModel extends AbsModel {
    /**
     * Content URI shared by every query, insert, update and delete in this class.
     */
    private static final Uri receiverUri = DatabaseProvider.autoBroadcastReceiveListUri;

    @Override
    public Object extractData(Context context, Cursor cursor) {
        return buildReceiver(context,cursor);
    }

    /**
     * 插入一条接收者数据
     * @param bean 接收者
     * @param callback 回调
     */
    public void insertReceiver(final ReceiveBean bean, DataManager.AddCallback callback){
      // A null bean, or a triple that isExists already finds, is skipped without a call to the
      // callback, so the caller gets no add result at all.
      if (bean != null && !isExists(bean)){
          ContentValues[] values = new ContentValues[1];
          ContentValues contentValues = new ContentValues();
          contentValues.put("category" ,bean.getCategory());
          contentValues.put("package_name",bean.getPackageName());
          contentValues.put("receive_name",bean.getReceiveName());
          values[0] = contentValues;
          add(AgentApplication.getContext(), receiverUri, values, callback);
      }

    }

    /**
     * 删除一条接收者数据
     * @param receiver 接受者
     * @param callback 回调
     */
    public void deleteReceiver(final ReceiveBean receiver, DataManager.DeleteCallback callback){
        String receiveName = "receive_name=?";

        String selection = "package_name=?";
        String category = "category=?";
        StringBuilder builder = new StringBuilder();
        builder.append(receiveName).append(" AND ").append(selection).append(" AND ").append(category);
        // All three columns must match. String.valueOf turns a null field into the text "null", so
        // such a receiver only matches a row that holds that literal. A null receiver throws.
        String[] selectionArgs = {String.valueOf(receiver.getReceiveName()), String.valueOf(receiver.getPackageName()), String.valueOf(receiver.getCategory())};
        delete(AgentApplication.getContext(), receiverUri,builder.toString() , selectionArgs, callback);
    }

    /**
     * 删除一次播报全部的接收者数据
     * @param packageName 包名
     * @param callback 回调
     */
    public void deleteByPackage(final String packageName, DataManager.DeleteCallback callback) {
        String selection = "package_name=?";
        // Removes every row of the package, whatever its category.
        delete(AgentApplication.getContext(), receiverUri, selection, new String[]{String.valueOf(packageName)}, callback);
    }

    /**
     * 多删
     * @param receivers 接收者
     * @param callback 删除回调
     */
    public void deleteReceivers(List<ReceiveBean> receivers, final MultiDeleteCallback callback){
        // receivers must be non-null. Each item is deleted in turn. A failing item triggers
        // onDeleteFail, and success for a single item is not reported.
        int size = receivers.size();
        for (int i = 0; i < size; i++) {
            deleteReceiver(receivers.get(i), new DataManager.DeleteCallback() {
                @Override
                public <T> void onDataDeleted(T data) {
                }

                @Override
                public void onDataDeleteFail() {
                    LogUtils2.debug("AutoBroadCastReceiveModel","delete multi failure");
                    callback.onDeleteFail();
                }
            });
        }
        // onDeleteSuccess is called once, after all deletes have been issued. This holds for an
        // empty list too.
        callback.onDeleteSuccess();

    }

    /**
     * 根据包名 查询播报中的接收者数据
     * @param packageName 包名
     * @param callback 查询回调
     */
    public void queryByPackage(String packageName,DataManager.LoadCallback callback){
        StringBuilder sb = new StringBuilder();
        sb.append("package_name");
        sb.append("=?");
        String[] selectionArgs = {packageName};
        // Sorting by category ascending puts "category_friend" rows before "category_group" rows,
        // since 'f' sorts before 'g'. AutoBroadcastReceiveViewModel.loadReceivers relies on this
        // order to split the list into two sections.
        find(AgentApplication.getContext(), receiverUri, null, sb.toString(), selectionArgs, "category ASC", callback);

    }

    /**
     * 查询全部的接收者数据
     * @return 全部接收者
     */
    public List<ReceiveBean> queryAll(){
        // Returns the list directly rather than through a callback. It covers every package,
        // sorted by category.
        return find(AgentApplication.getContext(), receiverUri, null, null, null,"category ASC");

    }


    /**
     * 构建接收者数据
     * @param context 上下文
     * @param cursor 游标
     * @return 返回接收
     */
    public ReceiveBean buildReceiver(Context context,Cursor cursor){
        ReceiveBean bean = new ReceiveBean();
        // Only receive_name, _id, category and package_name are read. sortOrder, position and
        // status stay at 0, and the flags stay false.
        bean.setReceiveName(cursor.getString(cursor.getColumnIndex("receive_name")));
        bean.setId((cursor.getInt(cursor.getColumnIndex("_id"))));
        bean.setCategory(cursor.getString(cursor.getColumnIndex("category")));
        bean.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        return bean;
    }

    /**
     * 判断验证数据是否已经存在
     * @param bean 数据接受者
     * @return 返回是否已经存在
     */
    public boolean isExists(ReceiveBean bean){
        LogUtils2.debug("AutoBroadCastReceiveModel","is DataExits: "+bean.toString());
        StringBuilder builder = new StringBuilder();
        builder.append("package_name")
                .append("=?")
                .append(" and ")
                .append("category")
                .append("=?")
                .append(" and ")
                .append("receive_name")
                .append("=?");
        // Runs a direct find with the bean's package, category and name. Any matching row counts
        // as existing.
        List<ReceiveBean> datas = find(AgentApplication.getContext(), receiverUri, null, builder.toString(), new String[]{bean.getPackageName(), bean.getCategory(), bean.getReceiveName()}, null);
        LogUtils2.debug("AutoBroadCastReceiveModel","is DataExits"+datas.size());
        return datas.size() >0 ? true:false;
    }

    /**
     * 更新一条接收者数据
     * @param bean 接收者
     * @param callback 更新回调
     */
    public void updateReceiver(final ReceiveBean bean, String alisName, DataManager.UpdateCallback callback){
        ContentValues values = new ContentValues();
        values.put("category",bean.getCategory());
        values.put("package_name",bean.getPackageName());
        values.put("receive_name",bean.getReceiveName());
        StringBuilder builder = new StringBuilder();
        builder.append("package_name")
                .append("=?")
                .append(" and ")
                .append("category")
                .append("=?")
                .append(" and ")
                .append("receive_name")
                .append("=?");
        // Rows are matched by the bean's package and category plus alisName as receive_name, then
        // rewritten with the bean's own three values. Example: a bean named "A" with alisName "B"
        // renames the matching row "B" to "A".
        update(AgentApplication.getContext(), receiverUri, values, builder.toString(),new String[]{bean.getPackageName(),bean.getCategory(),alisName},callback);
    }

    /**
     * Batch delete result used by deleteReceivers. Success arrives once per batch, failure once
     * per failed item.
     */
    public interface MultiDeleteCallback {
        void onDeleteSuccess();

        void onDeleteFail();

    }


}
