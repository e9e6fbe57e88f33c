/** Stand-in for the in-house framework's ORM meta: one mapped column and its Java property. */
package com.my.dal.orm;

public class EntityField {
    private final String _columnName;
    private final String _attribueName;
    private final Class<?> _type;

    public EntityField(String columnName, String attribueName, Class<?> type) {
        _columnName = columnName;
        _attribueName = attribueName;
        _type = type;
    }

    public String getColumnName() {
        return _columnName;
    }

    /** table.column */
    public String getColumnName(String tableName) {
        return tableName + "." + _columnName;
    }

    public String getAttribueName() {
        return _attribueName;
    }

    public Class<?> getType() {
        return _type;
    }
}
