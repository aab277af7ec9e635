package com.taldario.framework.sql;

/**
 *  让继承此接口的实体类　产生数据库语句
 * 
 */
public interface SQLGeneratableEntity {

    /**
     * 取得 生成数据库的 insert 语句
     */
    public String insertDbValue();
}
