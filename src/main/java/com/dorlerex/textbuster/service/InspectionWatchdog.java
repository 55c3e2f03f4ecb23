/*
 * A background service that, from its creation and every 30 seconds after, checks whether the
 * service class named by Config.WATCHDOG_INSPECTOR_NAME is among the running services. If it is
 * not running, the watchdog starts it by explicit package and class name. The Timer created in
 * onCreate runs these checks on its own thread and is cancelled in onDestroy. Binding is not
 * supported.
 */
package com.dorlerex.textbuster.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorlerex.textbuster.Config;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionWatchdog extends Service {

    @SuppressWarnings("unused")
    private static final String TAG = InspectionWatchdog.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(TAG);
    /**
     * Period of the inspection timer in milliseconds: 30 * 1000 = 30000, so a stopped target is
     * restarted about 30 seconds later at most.
     */
    private static final int INSPECTION_PERIOD = 30 * 1000;

    private Timer timer;

    @Override
    public void onCreate() {
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                inspectWatchdogService();
            }
        };

        // A delay of 0 runs the first inspection at once; fixed-rate scheduling then aims at every
        // 30000 ms counted from that start.
        timer.scheduleAtFixedRate(timerTask, 0, INSPECTION_PERIOD);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void inspectWatchdogService () {
        // Only the class name is compared, so a running service with this class name in any
        // package counts as found.
        if (!isServiceRunning(Config.WATCHDOG_INSPECTOR_NAME)) {
            LOG.debug("Starting WatchdogService");

            Intent startIntent = new Intent();
            startIntent.setClassName(Config.WATCHDOG_PACKAGE_NAME,
                    Config.WATCHDOG_INSPECTOR_NAME);
            startService(startIntent);
        }
    }

    private boolean isServiceRunning (String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for every running service, so no cap can hide the
        // target.
        final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        boolean isServiceFound = false;

        for (RunningServiceInfo service : services) {
            if (serviceClassName.equals(service.service.getClassName())){
                isServiceFound = true;
                break;
            }
        }

        return isServiceFound;
    }
}
