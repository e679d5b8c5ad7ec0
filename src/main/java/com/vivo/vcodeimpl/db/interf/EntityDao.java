package com.vivo.vcodeimpl.db.interf;

import java.util.List;

/**
 * queryAll returns null on error, which is different from an empty list. insert returns -1 on
 * failure.
 */
public interface EntityDao<T extends DbEntity> {

    /**
     * 创建表
     * @param eventId
     */
    void createTable(String eventId);

    /**
     * 清空表
     * @param eventId
     */
    void clearTable(String eventId);

    /**
     * 查询表
     * @param eventId
     * @return 返回查询结果，null表示查询异常
     */
    List<T> queryAll(String eventId);

    /**
     * 保存单条数据
     * @param entity 数据对象
     * @return 返回保存的数据行号。-1表示插入失败
     */
    int insert(T entity);


    /**
     * 批量插入数据
     *
     * @param entities
     */
    void insertBatch(List<T> entities);

    /**
     * 批量保存数据
     * @param tableId
     * @param entities
     * @return
     */
    int insertForModule(String tableId, List<T> entities);

    /**
     * 更新数据
     * @param entity 数据对象
     */
    void update(T entity);

    /**
     * 删除数据
     * @param entity
     */
    int delete(T entity);

    /**
     * 返回数据库中表中的数据数量
     * @param eventId
     * @return
     */
    int count(String eventId);

    /**
     * 删除表
     * @param eventId
     */
    void dropTable(String eventId);
}
