// Replacement for xUtils 2's Selector (not served by any registry): written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/**
 * What DbUtils.findAll, findFirst and count read: the entity class, an optional WHERE clause and an
 * optional ORDER BY column. The setters change this selector and return it.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderBy;
    private boolean desc;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    /**
     * desc true sorts from the largest value down.
     */
    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /**
     * The ORDER BY term, or null when none was set.
     */
    public String getOrderBy() {
        if (orderBy == null) {
            return null;
        }
        return "\"" + orderBy + "\"" + (desc ? " DESC" : " ASC");
    }
}
