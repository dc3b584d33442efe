// Stand-in for xUtils 2's Selector (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/** A query over one entity table with at most one condition "column op value" (value bound as a parameter). */
public final class Selector {

    private final Class<?> entityType;
    private String whereColumn;
    private String whereOperator;
    private Object whereValue;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** op is one of = != <> < <= > >= LIKE (checked by DbUtils); a null value means IS (NOT) NULL. */
    public Selector where(String columnName, String op, Object value) {
        this.whereColumn = columnName;
        this.whereOperator = op;
        this.whereValue = value;
        return this;
    }

    // ---- plumbing for DbUtils ----

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereColumn() {
        return whereColumn;
    }

    public String getWhereOperator() {
        return whereOperator;
    }

    public Object getWhereValue() {
        return whereValue;
    }
}
