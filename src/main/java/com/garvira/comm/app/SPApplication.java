/*
 * Application base class that installs MultiDex while the base context attaches. On creation it
 * stores the application context in a static field and registers the shared lifecycle handler.
 */
package com.garvira.comm.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class SPApplication extends Application {

    private static Context appContext;

    public static String OEM_NAME = "";

    @Override
    public void onCreate() {
        super.onCreate();
        SPApplication.spInitApp(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Any failure is swallowed so startup continues.
            MultiDex.install(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Public so an app with its own Application class can run the same setup; a null argument does
     * nothing.
     */
    public static void spInitApp(Application application) {
        if (application != null) {
            SPApplication.appContext = application.getApplicationContext();
            SPAppLifecycleHandler.registerToApplication(application);
        }
    }

    /**
     * Returns null until spInitApp or setAppContext has run.
     */
    public static Context appContext() {
        return SPApplication.appContext;
    }

    public static void setAppContext(Context appContext) {
        if (appContext != null) {
            SPApplication.appContext = appContext.getApplicationContext();
        }
    }

    public static String getPkgName(Context context) {
        String pkgName = "";
        if (context != null) {
            pkgName = context.getPackageName();
        }
        return pkgName;
    }
}
