/*
 * Finds river reaches near a point. It asks a spatial R-tree index table for row ids within a
 * distance, then loads the matching Reach rows through the caller's DbUtils. A private static
 * SpatialDb on hzz.sqlite is opened and closed around each raw query, and isExistsTable uses the
 * same handle to check sqlite_master.
 */
package com.zenritro.hezz2.base;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.util.MathUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

/**
 * 空间库助手
 */
public final class SpatialDbHelper {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private SpatialDbHelper() {

	}

	// 未实现 Cloneable，调用时抛出 CloneNotSupportedException
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Renders coordinates with exactly six decimals before they are spliced into SQL, e.g.
	 * 120.1234567 becomes 120.123457.
	 */
	private static DecimalFormat df = new DecimalFormat("0.000000");

	private static SpatialDb db = new SpatialDb(
			ApplicationEx.getInstance().getDatabasePath("hzz.sqlite"));

	/**
	 * 空间范围查询（范围 1000）
	 * 
	 * @param db
	 * @param x
	 * 
	 * @param y
	 * 
	 * @return
	 */
	public static List<Reach> queryReachByXY(DbUtils db, double x, double y) {
		// The lock on ApplicationEx.class serializes calls here. The row ids come from the static
		// spatial database, not from the db parameter.
		synchronized (ApplicationEx.class) {
			String rowids[] = distWithin(TableUtils.getTableName(Reach.class),
					x, y, 1000);
			if (rowids != null) {
				try {
					// Returns reaches with reachLevel above 1 among those ids, ordered by
					// reachLevel descending. The method falls through to null when no id matched
					// or this query throws.
					return db.findAll(Selector.from(Reach.class)
							.where("reachLevel", ">", "1").and("ROWID", "in", rowids)
							.orderBy("reachLevel", true));

				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * 范围内查询
	 */
	private static String[] distWithin(String tableName, double x, double y, double d) {
		String[] rowids = null;
		if (db.openDatabase()) {
			try {
				// The distance is divided by 1e9, so the 1000 passed by queryReachByXY becomes
				// 1.0E-6 in the SQL.
				String sql = "SELECT PKID FROM IDX_"+tableName+"_GEOMETRY WHERE PKID MATCH RTreeDistWithin("+df.format(x)+"," + df.format(y) +","+d/1000000000 +")";

				Vector<String[]> vector = db.execVector(sql);
				int count = vector.size();
				if (count > 0) {
					rowids = new String[count];
					for (int i = 0; i < count; i++) {
						rowids[i] = vector.get(i)[0];
					}
				}

			} finally {
				db.closeDatabase();
			}
		}
		return rowids;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param tableName
	 * @return
	 */
	public static boolean isExistsTable(String tableName) {
		if (db.openDatabase()) {
			try {
				String sql = "SELECT count(*) FROM sqlite_master where type='table' "
						+ "and UPPER(name)=UPPER('" + String.valueOf(tableName).replace("'", "''") + "')";
				Object obj = db.execScalar(sql);
				// True only for a count of exactly 1. The database is closed in finally.
				if (obj != null && MathUtil.toInteger(obj) == 1)
					return true;
			} finally {
				db.closeDatabase();
			}
		}
		return false;
	}

}
