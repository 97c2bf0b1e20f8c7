/*
 * Static helpers used across the app: dp and pixel conversion, network, storage and foreground
 * checks, device and app identifiers, contact import, input validation by regular expression,
 * version comparison and role labels. Each method stands alone and keeps no state. Methods that
 * need system services take a Context, while getAppAndDeviceInfo reads ApplicationEx directly.
 * checkSystemSize is the one helper that acts on its own result: it warns the user and opens
 * DataCleanActivity when free space is low.
 */
package com.zenritro.hezz2.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenritro.hezz2.base.AppRole;
import com.zenritro.hezz2.base.ApplicationEx;
import com.zenritro.hezz2.base.Config;
import com.zenritro.hezz2.business.my.DataCleanActivity;
import com.zenritro.hezz2.entity.ContactMember;
import com.zenritro.hezz2.entity.User;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Multiplies by screen density and adds 0.5 before the int cast, which rounds positive values
     * to the nearest pixel: 11dp at density 1.5 gives 16.5 + 0.5 = 17px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 17px at density 1.5 is 11.33 + 0.5, cast to 11dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 检查当前网络状态
     * @param context
     * @return true 网络畅通， false 网络不通
     */
    public static boolean checkNetworkInfo(Context context) {

        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 当前活动网络
        NetworkInfo mobNetInfo = conManager
                .getActiveNetworkInfo();
        // wifi
        NetworkInfo wifiNetInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when both NetworkInfo objects are non-null and at least one of them reports
        // connected.
        return (mobNetInfo != null && wifiNetInfo != null)
                && (mobNetInfo.isConnected() || wifiNetInfo
                .isConnected());
    }



    /**
     * 得到手机通讯录联系人信息
     * @param context
     * @return
     */
    public static ArrayList<ContactMember> getPhoneContacts(Context context) {
        // Adds one entry per phone row that has a number, so a contact with two numbers appears
        // twice. Names come from column 0 and numbers from column 1, so Config.PHONES_PROJECTION
        // must list the name first and the number second. A null cursor yields an empty list.
        ArrayList<ContactMember> contactList = new ArrayList<>();
        // 得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(Phone.CONTENT_URI,
                Config.PHONES_PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 取得电话号码
                String phoneNumber = cursor.getString(1);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = getSimplePhoneNum(phoneNumber);
                    // 取得联系人名字
                    String contactName = cursor.getString(0);
                    ContactMember member = new ContactMember();
                    member.setName(contactName);
                    member.setNumber(phoneNumber);
                    contactList.add(member);
                }
            }
            cursor.close();
        }
        return contactList;
    }

    /**
     * 去掉电话号码空格、+86、-
     * @param phoneNum
     * @return 处理过后的电话号码
     */
    public static String getSimplePhoneNum(String phoneNum) {
        // Removes every space, then every +86, then every dash: +86 138-0000-0000 becomes
        // 13800000000. The contains checks only skip needless string copies.
        if (phoneNum.contains(" ")) {
            phoneNum = phoneNum.replace(" ", "");
        }
        if (phoneNum.contains("+86")) {
            phoneNum = phoneNum.replace("+86", "");
        }
        if (phoneNum.contains("-")) {
            phoneNum = phoneNum.replace("-", "");
        }
        return phoneNum;
    }

    /**
     * 获取手机IMEI
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Can return null, for example on a device without telephony.
        return tm.getDeviceId();
    }

    /**
     * 获取IMSI
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    /**
     * 判断SD卡是否存在
     * @return
     */
    public static boolean checkSDCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     *
     * @return 获取设备型号
     */
    public static String getDeviceModel() {
        String model = android.os.Build.MODEL;
        if (model == null) return "";
        return model;
    }

    /**
     * 获取应用来源、版本及加密后的设备标识
     */
    public static final HashMap<String, String> getAppAndDeviceInfo() {

        // Initial capacity 8 covers the three keys source, version and uuid.
        HashMap<String, String> param_map = new HashMap<>(8);
        ApplicationEx app = ApplicationEx.getInstance();
        PackageManager packageManager = app.getPackageManager();

        PackageInfo packInfo;
        // All steps share one try block, so a failure keeps the keys already added. A missing key
        // file leaves source and version without uuid, and a failed package lookup leaves the map
        // empty.
        try {
            packInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
            //应用来源
            param_map.put("source", "Android");
            //版本
            param_map.put("version", packInfo.versionName);

            //获取设备UUID
            String android_id = Settings.Secure.getString(app.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            AssetManager assetManager = app.getAssets();
            InputStream inputStream = assetManager.open("rsa_public_key.pem");
            PublicKey key = RSAUtils.readKey(inputStream);
            // uuid holds the Android ID encrypted with the public key read from
            // assets/rsa_public_key.pem, not the raw ID.
            String uuid = RSAUtils.encrypt(key, android_id);
            param_map.put("uuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param_map;
    }

    public static String getSDKVersion() {
        return android.os.Build.VERSION.SDK;
    }

    /**
     * Parses the SDK string and returns 0 if it is not a number.
     */
    public static int getSDKVersionInt() {
        int version = 0;
        try {
            version = Integer.parseInt(android.os.Build.VERSION.SDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获得当前应用的版本名
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays an empty string when the package lookup fails.
        String versionName = "";
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 隐藏软键盘
     * @param context
     * @param v
     */
    public static void hideSoftKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so v must be attached to a window. HIDE_NOT_ALWAYS leaves
        // the keyboard up if it was shown with a forced request.
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }


    /**
     * 判断当前程序是否在前台
     *
     * @param context
     * @return
     */
    public static boolean isSelfActivityOnTop(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task and returns true when that task's top activity belongs to
        // this package. An empty list gives false.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.size() > 0) {
            ComponentName topActivity = list.get(0).topActivity;
            String packageNameTop = topActivity.getPackageName();
            String packageNameSelf = context.getPackageName();
            return packageNameSelf.equals(packageNameTop);
        }
        return false;
    }

    public static void checkSystemSize(Context context) {
        String romSize = CleanDataUtil.getRomAvailableSize(context);
        // 判断内存
        boolean lack = !(romSize.contains("GB") || (romSize.contains("MB") && Double
                .parseDouble(romSize.substring(0, romSize.indexOf("M"))) >= 100));
        if (lack) { // 小于100M提示
            Toast.makeText(context, "内存不足，请先清理内存！", Toast.LENGTH_LONG)
                    .show();
            Intent intent = new Intent(context, DataCleanActivity.class);
            // The context may not be an activity, so a new-task flag is set before starting
            // DataCleanActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 手机号码验证
     *
     */
    public static boolean isMobileNO(String mobileNumber) {
        boolean flag = false;
        // Matches the whole string: eleven digits starting with 1. So 13800000000 passes, while
        // +8613800000000 and 1380000000 fail.
        String regex = "^1[0-9]\\d{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobileNumber);
        flag = m.matches();
        return flag;
    }

    /**
     * 身份证验证，包括老身份证
     *
     * @param iDCard
     * @return
     */
    public static boolean isCard(String iDCard) {
        // 15-digit form: 6-digit region plus a 2-digit year, month and day, and 3 digits. Each
        // group must match one of its non-empty alternatives.
        String regex1 = "^[1-9]\\d{7}((0[1-9])|(1[0-2]))((0[1-9])|(1\\d)|(2\\d)|(3[0-1]))\\d{3}$";
        // 18-digit form: a 6-digit region starting 1-9, a 4-digit year starting 1-9, month 01-12,
        // day 01-31, 3 digits, then a digit or an upper-case X. Only the shape is checked. There
        // is no checksum, and the day is not checked against the month, so a day of 31 in February
        // passes.
        String regex2 = "^[1-9]\\d{5}[1-9]\\d{3}((0[1-9])|(1[0-2]))((0[1-9])|(1\\d)|(2\\d)|(3[0-1]))\\d{3}([0-9]|X)$";
        Pattern pattern1 = Pattern.compile(regex1);
        Pattern pattern2 = Pattern.compile(regex2);
        Matcher matcher1 = pattern1.matcher(iDCard);
        Matcher matcher2 = pattern2.matcher(iDCard);
        return matcher1.matches() || matcher2.matches();
    }

    /**
     * 用于验证姓名是否为2,4个中文字
     * @param str
     * @return
     */
    public static boolean chineseNameTest(String str) {
        // The whole string must be 2 to 4 characters in the range U+4E00 to U+9FA5, so a name with
        // a middle dot or Latin letters fails.
        String regex = "[\\u4e00-\\u9fa5]{2,4}";
        if (str.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 处理结果，相等为0，大于为1，小于为-1
     */
    public static int compareVersion(String version1, String version2) {

        // Compares dot-separated segments as numbers, not as strings, so 1.10 against 1.9 gives 1.
        // Segments are compared pairwise until one differs. If the shared prefix is equal, the
        // longer version is larger only when one of its remaining segments is above zero, so 1.2.0
        // against 1.2 gives 0. A non-numeric segment throws NumberFormatException.
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int minLength = Math.min(version1Array.length, version2Array.length);
        int diff, i = 0;
        // i keeps its value after the loop: it is the differing index after a break, or minLength
        // otherwise, and the tail scans start from it.
        for (diff=0, i = 0; i < minLength; i++) {
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }

        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        } else {
            for (int j = i; j < version1Array.length; j++) {
                if (Integer.parseInt(version1Array[j]) > 0) {
                    return 1;
                }
            }
            for (int j = i; j < version2Array.length; j++) {
                if (Integer.parseInt(version2Array[j]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Tests each AppRole name as a substring of the roles string and appends its label, followed
     * by a semicolon, in a fixed order. The last semicolon is then dropped, so roles containing
     * the LD and WGY names give 领导;网格员, and no match gives an empty string.
     */
    public static String getUserRoles(User user) {
        StringBuffer userRole = new StringBuffer(128);
        String roles = user.getRoles();
        if (roles.indexOf(AppRole.LD.getName()) > -1) {
            userRole.append("领导;");
        }
        if (roles.indexOf(AppRole.HZ.getName()) > -1) {
            userRole.append("河长;");
        }
        if (roles.indexOf(AppRole.HZZL.getName()) > -1) {
            userRole.append("河长助理;");
        }
        if (roles.indexOf(AppRole.LLY.getName()) > -1) {
            userRole.append("联络员;");
        }
        if (roles.indexOf(AppRole.GZRY.getName()) > -1) {
            userRole.append("工作人员;");
        }
        if (roles.indexOf(AppRole.WGY.getName()) > -1) {
            userRole.append("网格员;");
        }
        if (roles.indexOf(AppRole.ZNRY.getName()) > -1) {
            userRole.append("职能部门;");
        }

        if (userRole.length() > 0) userRole.deleteCharAt(userRole.length() - 1);

        return userRole.toString();
    }

    public static String checkNull(String str){
        // Maps null to an empty string and returns any other value unchanged.
        return str == null ? "" : str;
    }
}
