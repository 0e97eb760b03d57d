/*
 * Stand-in for the floatinglayout library's service (no registry here serves it): holds the
 * layout that the last FloatingLayout.create() asked for in a window over other apps, hands the
 * inflated view to its listener, and removes it when the service stops.
 */
package io.hamed.floatinglayout.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import io.hamed.floatinglayout.FloatingLayout;
import io.hamed.floatinglayout.callback.FloatingListener;

public class FloatingService extends Service {

    private static FloatingLayout requested;
    private FloatingListener floatingListener;
    private View view;

    public static void show(FloatingLayout floatingLayout) {
        requested = floatingLayout;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (view == null && requested != null) {
            floatingListener = requested.getFloatingListener();
            view = LayoutInflater.from(this).inflate(requested.getLayoutRes(), null);
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(view, params);
            if (floatingListener != null) {
                floatingListener.onCreateListener(view);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(view);
            view = null;
            if (floatingListener != null) {
                floatingListener.onCloseListener();
            }
        }
        super.onDestroy();
    }
}
