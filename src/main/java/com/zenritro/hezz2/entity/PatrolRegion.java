/*
 * Describes a region the user may pick while patrolling, stored by xUtils in T_PATROLREGION. Rows
 * are tied to a login key and a level, and only the region name is read back.
 */
package com.zenritro.hezz2.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 巡查时可选的行政区，按用户 key 和级别缓存
 */
@Table(name = "T_PATROLREGION")
public class PatrolRegion {

    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "key")
    private String key; // 所属登录 key
    @Column(column = "level")
    private int level; // 行政区级别
    @Column(column = "regionname")
    private String regionname;

    public String getRegionname() {
        return regionname;
    }
}
