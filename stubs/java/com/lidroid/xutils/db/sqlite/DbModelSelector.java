// Replacement for xUtils 2's DbModelSelector (not served by any registry): written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/**
 * Picks columns of an entity's table for DbUtils.findDbModelAll. select and where change this
 * selector and return it.
 */
public class DbModelSelector {

    private final Class<?> entityType;
    private String[] columnNames;
    private WhereBuilder whereBuilder;

    private DbModelSelector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(entityType);
    }

    public DbModelSelector select(String... columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    public DbModelSelector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The selected columns, or null for all of them.
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
