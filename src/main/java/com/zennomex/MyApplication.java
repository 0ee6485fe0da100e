/*
 * Sets up process-wide state and third-party SDKs once, when the application starts. onCreate
 * initializes Frontia and publishes this instance and its base context through static fields. It
 * then runs config, Umeng analytics, and speech and crash-report setup, in that order. The static
 * cart, search history and flags filled by initConfigs are shared with any code that reads them
 * after startup.
 */
package com.zennomex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.frontia.FrontiaApplication;
import com.zennomex.util.NetworkUtils;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BrowseHistoryBean;
import com.evralin.bean.BuyCart;
import com.evralin.bean.SearchHistory;
import com.evralin.beanManger.ManagerCenter;

public class MyApplication extends Application {

    public static boolean flag = false;

    /**
     * Set once in initConfigs from the manualDownloadImage preference, and true when that key is
     * absent.
     */
    public static boolean isManualDownloadImage;
    public static boolean isMobileConnected;
    public static BuyCart buyCart;
    public static SearchHistory searchHistory;
    public static BrowseHistoryBean browseHistory;

    public static Context context;
    public static MyApplication Instance;

    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(getApplicationContext());
        Instance = this;
        context = getBaseContext();
        initConfigs();
        initUmeng();
        initiflytek();
    }

    private void initConfigs() {
        buyCart = BuyCart.shareCart(getApplicationContext());
        searchHistory = new SearchHistory(getApplicationContext());
        isManualDownloadImage = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("manualDownloadImage", true);
        isMobileConnected = NetworkUtils.isMobileConnected(this);
        // Hands the application context to the shared ManagerCenter, which the activities use for
        // account and market requests.
        ManagerCenter.getManagerCenter().setContext(getApplicationContext());
    }

    private void initUmeng() {
        MobclickAgent.setDefaultReportPolicy(this, 1);
        // Automatic activity duration tracking is off; the activities report their own pauses and
        // resumes to MobclickAgent.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Finds this process's name by matching its pid in the running process list, and returns null
     * when no entry has that pid.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }




    private void initiflytek() {
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

}
