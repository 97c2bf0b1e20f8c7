/*
 * Sets up process-wide services when the application starts: pull-to-refresh defaults, the image
 * loader, a shared HTTP client with response caching off, a connectivity receiver, the crash
 * handler and the local spatial SQLite database. The database is prepared on a background
 * InitWorker thread. It checks for the T_REACH table and its spatial index table, rebuilds the
 * file if either is missing, then creates the DbUtils and sets initCompleted. getDbUtils blocks on
 * the ApplicationEx.class monitor until that flag is set, so every caller waits for the worker.
 * exit stops location, closes the database, unregisters the receiver, pops activities and ends the
 * process.
 */
package com.zenritro.hezz2.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDexApplication;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.zenritro.hezz2.entity.AdminRegion;
import com.zenritro.hezz2.entity.Daily;
import com.zenritro.hezz2.entity.Event;
import com.zenritro.hezz2.entity.Outfall;
import com.zenritro.hezz2.entity.PatrolRegion;
import com.zenritro.hezz2.entity.PhotoInfo;
import com.zenritro.hezz2.entity.Reach;
import com.zenritro.hezz2.entity.TrailPoint;
import com.zenritro.hezz2.entity.TrailRecord;
import com.zenritro.hezz2.entity.User;
import com.zenritro.hezz2.map.LocationHelper;
import com.zenritro.hezz2.util.AppTimeHelper;
import com.zenritro.hezz2.util.DataHelper;
import com.zenritro.hezz2.util.MathUtil;

import java.io.File;

public class ApplicationEx extends MultiDexApplication {
    static {
        // Runs once when the class loads, before onCreate, so refresh layouts created later get a
        // ClassicsHeader and a ClassicsFooter with drawable size 20 by default.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {

                return new ClassicsHeader(context);
            }
        });

        //使用默认的尾部（代码全局设置参考）
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Set at the start of onCreate and read through getInstance; it stays null until the
     * application object has been created.
     */
    private static ApplicationEx instance;

    /**
     * Static shared client, built in onCreate with a 30000 ms socket timeout; setHttpUtils
     * replaces it for any caller that reads it afterward.
     */
    private static HttpUtils httpUtils;
    /**
     * Assigned by InitWorker, or by getDbUtils if still null after waiting; closed in exit.
     */
    private DbUtils dbUtils;
    private User loginUser;

    /**
     * Written under the ApplicationEx.class monitor by InitWorker, which then notifies waiters so
     * getDbUtils can return.
     */
    private boolean initCompleted = false;

    /**
     * Written by checkNetworkState at startup and again on each connectivity broadcast.
     */
    private boolean isConnected = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCreate() {
        super.onCreate();

        instance = this;
        initImageLoader(getApplicationContext());
        File dbpath = getDatabasePath("hzz.sqlite");
        // Starts database preparation off the main thread; onCreate does not wait for it, so the
        // waiting happens later inside getDbUtils.
        new InitWorker(dbpath).start();
        // Turns off the library's shared response cache for GET and POST, so responses are not
        // served from that cache.
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);
        httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(30000);
        // Seeds isConnected before the receiver is registered, so the flag has a value even before
        // any change broadcast arrives.
        checkNetworkState();

        networkStateReceiver = new NetworkStateReceiver();
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        CrashHandler.getInstance().init(this);

        // On API 24 and up, installs a VM policy from an empty builder, replacing whatever VM
        // policy was in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }

    /**
     * Configures the global ImageLoader singleton: disk cache in a hzz2/cache folder from
     * StorageUtils, MD5-hashed file names, one cached size per image in memory, and LIFO order, so
     * the most recently queued image task is processed first.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "hzz2/cache");//缓存文件夹路径

        // 1.创建ImageLoaderConfiguration.Builder对象
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context);
        // 2.给builder对象设置属性
        ImageLoaderConfiguration configuration = builder.threadPriority(Thread.NORM_PRIORITY - 2) // 设置线程的优先级
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1000 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))//设置磁盘缓存
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载和显示的工作队列排序
                .writeDebugLogs()
                // 3.创建配置对象
                .build();// 开始构建
        // 4.将配置好的对象配置给ImageLoader Singleton Pattern
        ImageLoader.getInstance().init(configuration);// 全局初始化此配置

    }

    /**
     * 监测网络
     */
    private void checkNetworkState() {
        // Counts the network as up only when an active network exists and is connected or
        // connecting; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Tears down in order: location tracking stops, the database closes, the receiver is
     * unregistered and all tracked activities are popped. Only then does System.exit(0) end the
     * process, after which nothing further runs.
     */
    public void exit() {
        LocationHelper helper = LocationHelper.get();
        if (helper.isStart()) helper.stop();
        if (dbUtils != null) dbUtils.close();
        unregisterReceiver(networkStateReceiver);
        ActivityManager.getInstance().popAllActivity();
        System.exit(0);
    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    public static HttpUtils getHttpUtils() {
        return httpUtils;
    }

    public static void setHttpUtils(HttpUtils httpUtils) {
        ApplicationEx.httpUtils = httpUtils;
    }

    public User getLoginUser() {
        return loginUser;
    }

    /**
     * Stores the user and immediately persists it through updateLoginUser.
     */
    public void setLoginUser(User user) {
        loginUser = user;
        updateLoginUser();
    }

    public void updateLoginUser() {
        // With a user set, stamps the login time from AppTimeHelper, then writes id, key and
        // online or offline status to the user_data preferences. commit writes synchronously,
        // after which the key goes to DataHelper; a null user does nothing.
        if (loginUser != null) {
            loginUser.setLoginTime(AppTimeHelper.get().nowInMillis());
            SharedPreferences.Editor editor = getSharedPreferences("user_data", MODE_PRIVATE).edit();
            editor.putString("user_id", loginUser.getId());
            editor.putString("user_key", loginUser.getKey());
            editor.putString("user_status", loginUser.isOnline() ? "online" : "offline");
            editor.commit();
            DataHelper.initKey(loginUser.getKey());
        }
    }

    public DbUtils getDbUtils() {
        // Waits on the class monitor until InitWorker sets initCompleted; wait releases the lock
        // so the worker can enter its own synchronized block. On interrupt it restores the
        // interrupt flag and stops waiting, then creates DbUtils itself if none exists yet.
        synchronized (ApplicationEx.class) {
            while (!initCompleted) {
                try {
                    ApplicationEx.class.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (dbUtils == null) {
                dbUtils = DbUtils.create(createDaoConfig(
                        getDatabasePath("hzz.sqlite").getParent(), "hzz.sqlite"));
            }
            return dbUtils;
        }
    }

    /**
     * Builds the xUtils DAO config for the given folder and file name at database version 8, with
     * DbUpgradeListener registered for version changes.
     */
    private DbUtils.DaoConfig createDaoConfig(String dir, String name) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbDir(dir);
        config.setDbName(name);
        config.setDbVersion(8);
        config.setDbUpgradeListener(new DbUpgradeListener());
        return config;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isInitCompleted() {
        return initCompleted;
    }

    private NetworkStateReceiver networkStateReceiver;

    /**
     * On each connectivity change, recomputes isConnected and re-sends it as the
     * com.zenritro.hezz2.networkstatechange broadcast, with the boolean under the __flag__ extra.
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetworkState();
            Intent i = new Intent("com.zenritro.hezz2.networkstatechange");
            i.putExtra("__flag__", isConnected);
            sendBroadcast(i);
        }
    }

    /**
     * Decides whether the existing database file is usable, rebuilds it if not, and then publishes
     * DbUtils and the completion flag under the class lock.
     */
    class InitWorker extends Thread {

        File dbFile;

        public InitWorker(File file) {
            this.dbFile = file;
        }

        public void run() {
            File dir = dbFile.getParentFile();
            // mkdir creates only the immediate parent folder, not missing ancestors.
            if (!dir.exists()) dir.mkdir();
            boolean createDb = !dbFile.exists();
            // Holding the class monitor for the whole check and build keeps getDbUtils callers
            // waiting until the tables exist.
            synchronized (ApplicationEx.class) {
                SpatialDb db;
                if (!createDb) {
                    db = new SpatialDb(dbFile);
                    // A file that exists but cannot be opened is treated like a missing one and
                    // rebuilt.
                    createDb = !db.openDatabase();
                    if (!createDb) {
                        try {
                            // The file is kept only if both T_REACH and its spatial index table
                            // idx_T_REACH_geometry exist, matched case-insensitively; a null or
                            // zero count for either forces a rebuild.
                            Object obj = db.execScalar("SELECT count(*) FROM sqlite_master where type='table' and UPPER(name)=UPPER('T_REACH')");
                            if (obj == null || MathUtil.toInteger(obj) == 0) {
                                createDb = true;
                            } else {
                                // 空间索引表
                                obj = db.execScalar("SELECT count(*) FROM sqlite_master where type='table' and UPPER(name)=UPPER('idx_T_REACH_geometry')");
                                if (obj == null || MathUtil.toInteger(obj) == 0) {
                                    createDb = true;
                                }
                            }
                        } finally {
                            // Closes the checking connection in every outcome; DbUtils later opens
                            // its own.
                            db.closeDatabase();
                        }
                    }
                }
                if (createDb) {
                    if (dbFile.exists()) {
                        // A rebuild discards all local data in the old file.
                        dbFile.delete(); //删除原有的数据库
                    }
                    // 清空"记住密码"的缓存
                    getSharedPreferences("user_data", MODE_PRIVATE).edit().clear().commit();

                    db = new SpatialDb(dbFile);
                    // 创建数据库
                    boolean retry = true;
                    // Tries createDatabase up to three times, stopping at the first success; for
                    // example, failure, failure, success makes three calls.
                    for (int i = 0; i < 3 && retry; ++i) {
                        retry = !db.createDatabase();
                    }
                    // If opening fails, no tables are created, yet DbUtils is still built and
                    // initCompleted still set below.
                    if (db.openDatabase()) {
                        try {
                            // Each CREATE TABLE statement is generated by xUtils from the entity
                            // class's mapping.
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(AdminRegion.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(com.zenritro.hezz2.entity.EventType.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(TrailRecord.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(Event.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(TrailPoint.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(Daily.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(Reach.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(PhotoInfo.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(PatrolRegion.class));
                            db.execNonQuery(SqlInfoBuilder.buildCreateTableSql(Outfall.class));

                            // Adds a 2D LINESTRING geometry column with SRID 4326 to T_REACH, then
                            // builds its spatial index; these are the objects the startup check
                            // looks for on the next launch. T_REACH must already exist, so these
                            // calls follow the entity tables.
                            db.execNonQuery("select AddGeometryColumn('%q','geometry',%q,'%q','xy');", new String[]{"T_REACH", "4326", "LINESTRING"});
                            db.execNonQuery("select CreateSpatialIndex('%q','geometry');", new String[]{"T_REACH"});
                        } finally {
                            db.closeDatabase();
                        }
                    }
                }
                // Runs whether or not a rebuild happened; notifyAll wakes every thread blocked in
                // getDbUtils.
                DbUtils.DaoConfig config = createDaoConfig(dbFile.getParent(), "hzz.sqlite");
                instance.dbUtils = DbUtils.create(config);
                initCompleted = true;
                ApplicationEx.class.notifyAll();
            }
        }
    }

    /**
     * Android calls onTerminate only in emulated processes, so on devices exit is reached through
     * direct calls.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        System.out.println("Application exit...");
        exit();
    }
}
