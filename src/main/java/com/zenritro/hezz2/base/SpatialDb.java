/*
 * Wraps one jsqlite Database handle on a SpatiaLite file at a fixed path. createDatabase replaces
 * any existing file, adds spatial metadata and closes again. openDatabase must succeed before the
 * exec methods run, since they use the shared db field, and closeDatabase ends the session. Errors
 * are printed and turned into defaults: 0 rows, an empty Vector, or null.
 */
package com.zenritro.hezz2.base;

import java.io.File;
import java.util.Vector;

import jsqlite.Database;
import jsqlite.Stmt;
import jsqlite.TableResult;

public class SpatialDb {
	private Database db;
	private String path;

	public SpatialDb(String dbPath) {
		this.path = dbPath;
	}

	public SpatialDb(File dbFile) {
		if (dbFile != null) {
			this.path = dbFile.toString();
		}
	}

	/**
	 * Returns true only when the path names an existing regular file; a directory at that path
	 * gives false.
	 */
	public boolean isExit() {
		File sFile = new File(path);
		if (sFile.exists() && sFile.isFile()) {
			return true;
		}
		return false;
	}

	/**
	 * @return boolean 创建空SPL，成功返回True，反之False
	 */
	public boolean createDatabase() {
		File sFile = new File(path);
		if (sFile.exists() && sFile.isFile()) {
			// If the old file cannot be deleted, the method returns false before opening anything.
			if (!sFile.delete())
				return false;
		}
		boolean flag = true;
		try {
			db = new Database();
			db.open(path, 0x00000002 | 0x00000004 | 0x00000010 | 0x10000000);
			db.spatialite_create();
		} catch (jsqlite.Exception e) {
			flag = false;
			e.printStackTrace();
		} finally {
			// The handle is closed even on success, so the new database is not left open.
			closeDatabase();
		}

		return flag;
	}

	public boolean openDatabase() {
		// Returns false when the file is missing, without replacing db.
		if (new File(path).exists()) {
			try {
				db = new Database();
				db.open(path, 0x00000002);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 数据库执行一个操作，并以此更改数据库，返回更改的行数
	 */
	public long execNonQuery(String sql) {
		return execNonQuery(sql, null);
	}

	/**
	 * 数据库执行一个操作，并以此更改数据库，返回更改的行数
	 */
	public long execNonQuery(String sql, String[] args) {
		long rowsAffected = 0;
		try {
			db.exec(sql, null, args);
			// changes counts the rows touched by the last statement. On an exception the result
			// stays 0, the same as a statement that changed nothing.
			rowsAffected = db.changes();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	/**
	 * 执行一个查询，返回所有行
	 */
	public Vector<String[]> execVector(String sql) {
		Vector<String[]> vector = null;
		try {
			TableResult result = db.get_table(sql);
			if (result != null) {
				vector = result.rows;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers always get a non-null Vector, which is empty on error or when no rows match.
		if (vector == null) {
			vector = new Vector<String[]>();
		}
		return vector;
	}

	/**
	 * 执行一个查询，并返回结果中第一行的第一列
	 */
	public Object execScalar(String sql) {
		Object oo = null;
		try {
			Stmt st = db.prepare(sql);
			// Returns null when the query yields no row or fails.
			if (st.step()) {
				oo = st.column(0);
				st.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return oo;
	}

	/**
	 * 关闭空间数据库连接
	 */
	public void closeDatabase() {
		if (db != null) {
			try {
				db.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int find(String oriId) {
		return 0;
	}
}
