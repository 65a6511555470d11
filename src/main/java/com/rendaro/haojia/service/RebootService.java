/*
 * Restarts the app. restartApp starts this service and then exits the app, and the service waits
 * on a Handler before launching the package's launch intent and stopping itself.
 */
package com.rendaro.haojia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.rendaro.haojia.MyApplication;

/**
 * 自定义应用重启Service
 */
public class RebootService extends Service {

    public RebootService() {
    }

    /**
     * The service start is requested before exitApp, because the relaunch is driven entirely by
     * this service.
     */
    public static void restartApp(){
        MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(), RebootService.class));
        MyApplication.exitApp();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // new Handler() binds to the calling thread's looper, which is the main thread inside
        // onStartCommand.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //start activity
                Intent intent = getPackageManager().
                        getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
                // stopSelf runs only after the launch, so the service lives just long enough to
                // perform it.
                stopSelf();
            }
        }, 1500);//1.5秒后重启应用

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
