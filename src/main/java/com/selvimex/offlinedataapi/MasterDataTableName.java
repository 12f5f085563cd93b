package com.selvimex.offlinedataapi;

/**
 * Which local table holds the downloaded master data of an entity.
 */
public class MasterDataTableName {

    private String entityName;
    private String tableName;

    public MasterDataTableName(String entityName, String tableName) {
        this.entityName = entityName;
        this.tableName = tableName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getTableName() {
        return tableName;
    }
}
