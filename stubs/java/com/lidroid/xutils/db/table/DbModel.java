// Replacement for xUtils 2's DbModel (not served by any registry): written from this app's callers.
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

/**
 * One row read by DbUtils.findDbModelAll, as column name to text value.
 */
public class DbModel {

    private final Map<String, String> values = new HashMap<String, String>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    /**
     * The column's value as an int; a missing or NULL value reads as 0.
     */
    public int getInt(String columnName) {
        String value = values.get(columnName);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
