/*
 * SQL templates with %q placeholders for the caller to fill: one adds a geometry column, the other
 * builds its spatial index.
 */
package com.zenritro.hezz2.base;

/**
 * sql语句库
 * 
 */
public final class SqlLibary {

	public final static String SQL_ADD_GEOMETRY_COLUMN = "select AddGeometryColumn('%q','geometry',%q,'%q','xy');"; // 表名，空间参考号，字符串，
	public final static String SQL_CREATE_INDEX = "select CreateSpatialIndex('%q','geometry');";

}
