// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.tasks.ags.query;

import java.util.Map;

/** A feature query: a where clause, whether geometry comes back, and the sort fields. */
public class Query {
    private String where;
    private boolean returnGeometry;
    private Map<String, OrderByFields> orderByFields;

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public boolean isReturnGeometry() {
        return returnGeometry;
    }

    public void setReturnGeometry(boolean returnGeometry) {
        this.returnGeometry = returnGeometry;
    }

    public Map<String, OrderByFields> getOrderByFields() {
        return orderByFields;
    }

    public void setOrderByFields(Map<String, OrderByFields> orderByFields) {
        this.orderByFields = orderByFields;
    }
}
