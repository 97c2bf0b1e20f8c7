/*
 * Migrates the xUtils database schema one version at a time when the stored version is older than
 * the app's. For most tables, a step reads the rows into memory, drops the table, recreates it
 * from the current entity class and writes the rows back. This lets the table's columns change
 * while its data is kept, and a few tables are rebuilt empty instead. Steps run in order because
 * each one raises oldVersion, which makes the next step's check pass.
 */
package com.zenritro.hezz2.base;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.EventType;
import com.zenritro.hezz2.entity.PatrolRegion;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;

import java.util.List;

/********
 * 数据库升级
 */
public class DbUpgradeListener implements DbUtils.DbUpgradeListener {

	/**
	 * Runs every step from oldVersion+1 upward. For example, with oldVersion 5 the checks for 6, 7
	 * and 8 pass in turn as oldVersion rises to 6 and then 7.
	 */
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		try{
			if (oldVersion + 1 == 2) {
				List<Daily> list = null;
				// If reading fails, the error is only printed and list stays null. The table is
				// still dropped and recreated, so its rows are not restored.
				try {
					 list = db.findAll(Daily.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				db.dropTable(Daily.class);
				db.createTableIfNotExist(Daily.class);
				if(list != null && list.size() > 0){
					db.saveAll(list);
				}
				// Raising oldVersion here is what lets the version-3 check pass next, so an
				// upgrade from version 1 runs every step.
				oldVersion += 1;
			}

			if(oldVersion + 1 == 3){
				List<Daily> list =null;
				List<Event> list3 = null;
				List<TrailRecord> list2 =null;
				// Daily, Event and TrailRecord are each read and rebuilt here. Their rows are
				// saved back only after all six tables have been recreated.
				if (db.tableIsExist(Daily.class)) {
					try {
						list = db.findAll(Daily.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Daily.class);
				}
				db.createTableIfNotExist(Daily.class);

				if (db.tableIsExist(Event.class)) {
					try {
						list3 = db.findAll(Event.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Event.class);
				}
				db.createTableIfNotExist(Event.class);

				if (db.tableIsExist(TrailRecord.class)) {
					try {
						list2 = db.findAll(TrailRecord.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(TrailRecord.class);
				}
				db.createTableIfNotExist(TrailRecord.class);

				//同步更新
				if (db.tableIsExist(PatrolRegion.class)) {
					db.dropTable(PatrolRegion.class);
				}
				db.createTableIfNotExist(PatrolRegion.class);

				//新增照片
				if (db.tableIsExist(PhotoInfo.class)) {
					db.dropTable(PhotoInfo.class);
				}
				db.createTableIfNotExist(PhotoInfo.class);

				if (db.tableIsExist(EventType.class)) {
					db.dropTable(EventType.class);
				}
				db.createTableIfNotExist(EventType.class);

				if(list != null && list.size() > 0){
					db.saveAll(list);
				}
				if(list2 != null && list2.size() !=0){
					db.saveAll(list2);
				}
				if(list3 != null && list3.size() !=0){
					db.saveAll(list3);
				}
				oldVersion += 1;
			}
			if(oldVersion + 1 == 4){
				List<Event> list3 = null;
				if (db.tableIsExist(Event.class)) {
					try {
						list3 = db.findAll(Event.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Event.class);
				}
				db.createTableIfNotExist(Event.class);
				if (list3 != null && list3.size() != 0) {
					db.saveAll(list3);
				}
				oldVersion += 1;
			}

			if(oldVersion + 1 == 5){
				List<Event> list3 = null;
				List<TrailRecord> list2 =null;
				if (db.tableIsExist(Event.class)) {
					try {
						list3 = db.findAll(Event.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Event.class);
				}
				db.createTableIfNotExist(Event.class);

				if (db.tableIsExist(TrailRecord.class)) {
					try {
						list2 = db.findAll(TrailRecord.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(TrailRecord.class);
				}
				db.createTableIfNotExist(TrailRecord.class);

				if (list3 != null && list3.size() != 0) {
					db.saveAll(list3);
				}
				if (list2 != null && list2.size() != 0) {
					db.saveAll(list2);
				}
				oldVersion += 1;
			}

			if(oldVersion + 1 == 6){
				List<User> list=null;
				if (db.tableIsExist(User.class)) {
					try {
						list = db.findAll(User.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(User.class);
				}
				db.createTableIfNotExist(User.class);
				if (list != null && list.size() != 0) {
					db.saveAll(list);
				}
				oldVersion += 1;
			}
			// Each of the four tables here is restored right after it is recreated, before the
			// next table is touched. A failure part way through therefore leaves the earlier
			// tables already filled.
			if(oldVersion + 1 == 7){
				List<User> list=null;
				List<Event> list3 =null;
				List<Daily> list4 = null;
				List<Reach> list2 = null;
				//用户表
				if (db.tableIsExist(User.class)) {
					try {
						list = db.findAll(User.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(User.class);
				}
				db.createTableIfNotExist(User.class);
				if (list != null && list.size() != 0) {
					db.saveAll(list);
				}
				//事件表
				if (db.tableIsExist(Event.class)) {
					try {
						list3 = db.findAll(Event.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Event.class);
				}
				db.createTableIfNotExist(Event.class);
				if (list3 != null && list3.size() != 0) {
					db.saveAll(list3);
				}
				//日志表
				if (db.tableIsExist(Daily.class)) {
					try {
						list4 = db.findAll(Daily.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Daily.class);
				}
				db.createTableIfNotExist(Daily.class);
				if (list4 != null && list4.size() != 0) {
					db.saveAll(list4);
				}
				//河道表
				if (db.tableIsExist(Reach.class)) {
					try {
						list2 = db.findAll(Reach.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(Reach.class);
				}
				db.createTableIfNotExist(Reach.class);
				if (list2 != null && list2.size() != 0) {
					db.saveAll(list2);
				}
				oldVersion += 1;
			}

			// AdminRegion rows are carried over in the same read, drop, recreate and save order.
			if(oldVersion + 1 == 8){
				List<AdminRegion> list = null;
				if (db.tableIsExist(AdminRegion.class)) {
					try {
						list = db.findAll(AdminRegion.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					db.dropTable(AdminRegion.class);
				}
				db.createTableIfNotExist(AdminRegion.class);
				if (list != null && list.size() != 0) {
					db.saveAll(list);
				}
			}

		}catch (Exception e){
			// An exception from dropTable, createTableIfNotExist or saveAll lands here and is
			// printed. No later step runs, and the method returns normally.
			e.printStackTrace();
		}
	}

}
