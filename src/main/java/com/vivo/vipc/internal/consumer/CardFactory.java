package com.vivo.vipc.internal.consumer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.livedata.LiveData;

/**
 * 生产卡片的工厂类接口
 */
public interface CardFactory {

    /**
     * createCard
     * 给传输的卡片数据生成一个卡片视图
     *
     * @param context                 上下文
     * @param parentLayout            外层布局
     * @param registerTableEntity     模块信息
     * @param notificationTableEntity 通知离线数据信息
     *
     * @return 卡片布局
     */
    View createCard(Context context, ViewGroup parentLayout,
                           RegisterTableEntity registerTableEntity,
                           NotificationTableEntity notificationTableEntity);

    /**
     * createCardFromPath
     * 从指定卡片布局的地址和指定卡片数据生成一个卡片视图
     *
     * @param context        上下文
     * @param parentLayout   外层布局
     * @param layoutResource 卡片模板的地址
     * @param jsonContent    卡片的数据内容
     *
     * @return 卡片布局
     */
    View createCardFromPath(Context context, ViewGroup parentLayout,
                            String layoutResource,
                            String jsonContent);

    /**
     * createCardFromLiveData
     * 给 LiveData 级别的卡片生成视图
     * 在生成的同时就设置对应的数据
     *
     * @param context      上下文
     * @param parentLayout 外层布局
     * @param liveData     用作生成卡片的数据
     *
     * @return 包含卡片视图和持有的数据
     */
    NuwaView createCardFromLiveData(Context context, ViewGroup parentLayout,
                                    LiveData liveData);

    /**
     * removeCard
     * <p>
     * 根据指定 id 释放卡片
     *
     * @param id 指定卡片的唯一标识
     */
    void removeCard(long id);

    /**
     * updateCardContent
     * 根据指定最新数据信息更新该数据对应的卡片视图
     *
     * @param notificationTableEntity 该卡片新的数据信息
     */
    void updateCardContent(NotificationTableEntity notificationTableEntity);

    /**
     * destroy
     * 释放所有的资源
     */
    void destroy();

    /**
     * releaseOtherCardsExcept
     * 释放所有的卡片除了指定 id 的卡片
     *
     * @param id 指定卡片的唯一标识
     */
    void releaseOtherCardsExcept(long id);

    /**
     * Releases every card. Unlike destroy, the factory stays usable afterwards in the shown
     * implementation.
     */
    void releaseAllCards();
}
