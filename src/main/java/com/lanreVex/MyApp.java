/*
 * Application class holding process-wide static state: the app context, offline and auto-sync
 * flags, and the last known coordinates. onCreate installs the crash logger, attaches the context
 * to AppContext and then calls init. init runs only until it succeeds: it sets the notifier and
 * initializes AppContext, and sets the initialized flag only on success. exitApp clears the flag,
 * releases AppContext and kills the process.
 */
package com.lanreVex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.util.CrashLogger;

public class MyApp extends Application {
    public static boolean offline = false;
    public static Context appContext = null;
    public static double latitude;                              // 定位后的纬度
    public static double longitude;                             // 定位后的经度
    private static boolean initialized = false;
    public static boolean autoSync = true;

    /**
     * 初始化应用。
     */
    public static void init(Context context) {
        // Once a call has succeeded, later calls do nothing.
        if (initialized) {
            return;
        }
        appContext = context;

        AppContext app = AppContext.getInstance();
        app.setNotifier(new PasswordResetNotifier());

        if (app.init(MyApp.appContext)) {
            Log.i("MyApp", "Application inited!");
            // The flag is set only on success, so a failed init is retried on the next call.
            initialized = true;
        }
        else {
            Log.e("MyApp", "Application init failed!");
        }
    }

    /**
     * 是否已定位
     */
    public static boolean hasLocation() {
        // A coordinate of exactly 0 on either axis counts as no location, so a point on the
        // equator or prime meridian reads as unknown.
        return !(latitude == 0 || longitude == 0);
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        Log.i("MyApp", "Application exited!");
        initialized = false;
        AppContext.release();
        // Killing the process ends execution, so nothing placed after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 应用是否已完成初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate() {
        // The crash logger is installed first, ahead of the remaining startup work.
        CrashLogger.getInstance().install(getApplicationContext());
        appContext = getApplicationContext();
        AppContext.getInstance().attachContext(appContext);
        Log.i("MyApp", "Application onCreate!");
        init(appContext);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        Log.i("MyApp", "Application terminated!");
        super.onTerminate();
    }
}
