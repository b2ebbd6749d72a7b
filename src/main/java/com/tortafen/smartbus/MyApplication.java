/*
 * Makes the application a ViewModelStoreOwner, so app-scoped view models live as long as the
 * application object. On create it stores itself in appContext and starts a self-rescheduling
 * main-thread tick that writes Utility's current time into GlobalViewModel each second.
 * setSerialPort hands DeviceDispatcher the same GlobalViewModel and SerialPortViewModel, then
 * connects every serial entity the dispatcher lists.
 */
package com.tortafen.smartbus;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.tortafen.smartbus.common.Utility;
import com.tortafen.smartbus.data.SerialPortEntity;
import com.tortafen.smartbus.serialport.DeviceDispatcher;
import com.tortafen.smartbus.serialport.SerialPortViewModel;
import com.tortafen.smartbus.viewmodel.GlobalViewModel;

/**
 * The app: owner of the app-wide ViewModels, holder of the static context, the clock tick and
 * the USB serial hand-over.
 */
public class MyApplication extends Application implements ViewModelStoreOwner {
    /**
     * Null until onCreate runs; getAppContext returns whatever is stored here.
     */
    public static Context appContext;

    /**
     * Because this store lives with the application, each ViewModelProvider(this) gets the same
     * GlobalViewModel instance.
     */
    private final ViewModelStore mViewModelStore = new ViewModelStore();
    /**
     * Bound to the main looper so the tick runs on the main thread, where LiveData.setValue must
     * be called.
     */
    private final Handler mClockHandler = new Handler(Looper.getMainLooper());
    private final Runnable mClockTick = new Runnable() {
        @Override
        public void run() {
            new ViewModelProvider(MyApplication.this).get(GlobalViewModel.class)
                    .getMTimeLiveEvent().setValue(Utility.INSTANCE.getCurTimeTest2());
            // Reposting from inside run makes the tick repeat about every second after onCreate's
            // first direct call.
            mClockHandler.postDelayed(this, 1000);
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        mClockTick.run();
    }

    /** Opens the attached USB serial devices and hands them to their helpers. */
    public void setSerialPort() {
        ViewModelProvider provider = new ViewModelProvider(this);
        DeviceDispatcher.INSTANCE.init(this);
        DeviceDispatcher.INSTANCE.setViewModel(provider.get(GlobalViewModel.class),
                provider.get(SerialPortViewModel.class));
        // The ticket machine (a port with no known device) and the route display (route_lihow)
        // are posted to SerialPortViewModel by the dispatcher once open.
        for (SerialPortEntity entity : DeviceDispatcher.INSTANCE.getSerialPortEntity()) {
            DeviceDispatcher.INSTANCE.connectSerialDevice(entity);
        }
    }
}
