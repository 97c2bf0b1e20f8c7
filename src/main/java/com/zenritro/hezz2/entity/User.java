/*
 * Logged-in user record kept in T_USER through the xUtils annotations, with the five
 * administrative levels from province to village stored as parallel id and name columns. parseUser
 * builds a user from the login JSON. It flattens the roles array into a ';'-joined roles string
 * and also keeps it as an SmRoleDTO list. userLevel then picks which level is the user's own:
 * getRegionId and getRegionName index the chain with it, and getFullName joins the names from
 * province down to it. position, select and smRoleDTOS are @Transient, so they are not columns and
 * come back empty when a user is loaded from the table.
 */
package com.zenritro.hezz2.entity;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户，存于 T_USER。
 */
@Table(name = "T_USER")
public class User implements Serializable {

    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private String id;
    @Column(column = "username")
    private String username; // 登录账号
    @Column(column = "password")
    private String password;
    @Column(column = "name")
    private String name;
    @Column(column = "cellphone")
    private String cellphone;
    @Column(column = "provinceId")
    private String provinceId;
    @Column(column = "provinceName")
    private String provinceName;
    @Column(column = "cityId")
    private String cityId;
    @Column(column = "cityName")
    private String cityName;
    @Column(column = "countyId")
    private String countyId;
    @Column(column = "countyName")
    private String countyName;
    @Column(column = "townId")
    private String townId;
    @Column(column = "townName")
    private String townName;
    @Column(column = "villageId")
    private String villageId;
    @Column(column = "villageName")
    private String villageName;
    @Column(column = "userLevel")
    private int userLevel; // 1省 2市 3区县 4乡镇 5村
    @Column(column = "roles")
    private String roles; // 角色代码以 ";" 连接，如 "HZ;ZHZ;"
    @Column(column = "key")
    private String key; // 登录 key
    @Column(column = "loginTime")
    private long loginTime; // 最近登录时间，毫秒
    @Column(column = "online")
    private boolean online;
    @Column(column = "userImage")
    private String userImage; // 头像相对路径
    @Transient
    private String position; // 职务
    @Transient
    private boolean select; // 通讯录中是否选中
    @Transient
    private List<SmRoleDTO> smRoleDTOS;

    /**
     * 由登录接口（/login/validate）返回的 user 生成用户，角色名以 ";" 连接，角色另存于 smRoleDTOS。
     */
    public static User parseUser(JSONObject json) throws JSONException {
        User user = new User();
        // getString and getInt throw JSONException when a key is missing, so every scalar field
        // read here is required and one absent key aborts the whole parse.
        user.id = json.getString("id");
        user.username = json.getString("username");
        user.password = json.getString("password");
        user.name = json.getString("name");
        user.cellphone = json.getString("cellphone");
        // Id keys arrive in lowercase (provinceid, cityid and so on) while name keys are
        // camelCase; the keys must be spelled exactly as written here.
        user.provinceId = json.getString("provinceid");
        user.provinceName = json.getString("provinceName");
        user.cityId = json.getString("cityid");
        user.cityName = json.getString("cityName");
        user.countyId = json.getString("countyid");
        user.countyName = json.getString("countyName");
        user.townId = json.getString("townid");
        user.townName = json.getString("townName");
        user.villageId = json.getString("villageid");
        user.villageName = json.getString("villageName");
        // The level is read from regionlevel, not from a userLevel key.
        user.userLevel = json.getInt("regionlevel");
        StringBuilder roles = new StringBuilder();
        user.smRoleDTOS = new ArrayList<SmRoleDTO>();
        // optJSONArray gives null when roles is absent or not an array. The loop guard then skips
        // every pass, leaving an empty list and roles set to "".
        JSONArray array = json.optJSONArray("roles");
        for (int i = 0; array != null && i < array.length(); i++) {
            SmRoleDTO role = new SmRoleDTO();
            // A role without an id gets "" from optString, but a role without a name throws from
            // getString and fails the whole user.
            role.id = array.getJSONObject(i).optString("id");
            role.name = array.getJSONObject(i).getString("name");
            user.smRoleDTOS.add(role);
            // Every name is followed by ';', so roles A and B give "A;B;" with a trailing
            // separator. AppUtil.judgeRole splits on ';' and matches whole items, so that trailing
            // separator does no harm.
            roles.append(role.name).append(';');
        }
        user.roles = roles.toString();
        return user;
    }

    /**
     * 与 getUserLevel 相同。
     */
    public int getRegionLevel() {
        return userLevel;
    }

    /**
     * 本级行政区划代码：按 userLevel 取省、市、区县、乡镇或村的 id。
     */
    public String getRegionId() {
        // With userLevel 3 this returns countyId; a level outside 1 to 5 gives null instead of
        // throwing.
        return ofLevel(provinceId, cityId, countyId, townId, villageId);
    }

    public String getRegionName() {
        // Uses the same level lookup as getRegionId, so userLevel 2 returns cityName.
        return ofLevel(provinceName, cityName, countyName, townName, villageName);
    }

    private String ofLevel(String... values) {
        // Maps level 1..n to index 0..n-1. The range check turns 0, which is the default of an
        // unset level, and any level above the argument count into null.
        return userLevel >= 1 && userLevel <= values.length ? values[userLevel - 1] : null;
    }

    /**
     * 从省到本级的行政区名称连在一起，作为用户地址显示。
     */
    public String getFullName() {
        // The order must stay province to village to match the userLevel numbering used by
        // ofLevel.
        String[] names = {provinceName, cityName, countyName, townName, villageName};
        StringBuilder fullName = new StringBuilder();
        // Stops at the user's own level: level 3 with names A, B and C gives "ABC". Empty names
        // are skipped with no separator in between, and level 0 or below gives "".
        for (int i = 0; i < names.length && i < userLevel; i++) {
            if (!TextUtils.isEmpty(names[i])) {
                fullName.append(names[i]);
            }
        }
        return fullName.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getTownId() {
        return townId;
    }

    public void setTownId(String townId) {
        this.townId = townId;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<SmRoleDTO> getSmRoleDTOS() {
        return smRoleDTOS;
    }

    public void setSmRoleDTOS(List<SmRoleDTO> smRoleDTOS) {
        this.smRoleDTOS = smRoleDTOS;
    }

    public static class SmRoleDTO implements Serializable {

        private String id; // 角色id
        private String name; // 角色名

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
