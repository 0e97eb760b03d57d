/*
 * Keeps a crosshair image floating over every app as a system overlay window, run as a foreground
 * service so it keeps going in the background. onCreate reads settings through DataBuilder using
 * DataPerson keys and starts a repeating Takt heartbeat. The first tick builds and adds the
 * overlay, and later ticks rebuild it only when the stored OPERATOR value differs from the one
 * last seen. onStartCommand posts the notification the foreground service needs, and onDestroy
 * stops the ticks before removing the view and clearing CROSS_STAT.
 */
package gfx.pubgfxpro.gfxtool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import jp.wasabeef.takt.Audience;
import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

public class ChService extends Service {

    /**
     * The overlay view currently attached through windowManager; every rebuild replaces it with a
     * new ImageView.
     */
    private ImageView chiv;
    private WindowManager windowManager;
    private static final String NOTIFICATION_Service_CHANNEL_ID = "serv_id_10001";
    /**
     * OPERATOR value at the last build; a different stored value on a later tick means the overlay
     * must be redrawn.
     */
    int lastOperator = 0;
    /**
     * 0 until the first tick has added the overlay, then 1; nothing here sets it back to 0.
     */
    int overlayAdded = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        final DataBuilder dataBuilder = new DataBuilder(ChService.this);
        lastOperator = dataBuilder.getInteger(DataPerson.OPERATOR, 0);
        // Takt's frame listener is used only as a repeating tick. hide() is called so Takt's own
        // readout is not shown, while heartbeat keeps firing.
        Takt.stock(getApplication()).seat(Seat.BOTTOM_RIGHT).interval(50).color(Color.WHITE).size(14).alpha(0.5f).hide().listener(new Audience() {
            @Override
            public void heartbeat(double timeFrameInSecond) {
                if (overlayAdded == 0) {
                    if (windowManager != null) {
                        try {
                            // removeView throws if chiv is not attached, so the exception is
                            // ignored and the rebuild continues; on the very first tick
                            // windowManager is still null and this is skipped.
                            windowManager.removeView(chiv);
                        } catch (Exception e) {

                        }
                    }
                    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    chiv = new ImageView(getApplicationContext());
                    // Styles 1 to 8 map to ch1 to ch8; any other stored value, such as 0 or 9,
                    // falls through to ch1.
                    if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 1) {
                        chiv.setImageResource(R.drawable.ch1);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 2) {
                        chiv.setImageResource(R.drawable.ch2);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 3) {
                        chiv.setImageResource(R.drawable.ch3);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 4) {
                        chiv.setImageResource(R.drawable.ch4);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 5) {
                        chiv.setImageResource(R.drawable.ch5);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 6) {
                        chiv.setImageResource(R.drawable.ch6);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 7) {
                        chiv.setImageResource(R.drawable.ch7);
                    } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 8) {
                        chiv.setImageResource(R.drawable.ch8);
                    } else {
                        chiv.setImageResource(R.drawable.ch1); // DEFAULT
                    }
                    // Tints the drawable with the stored ARGB colour int, or red if none is saved.
                    chiv.setColorFilter(dataBuilder.getInteger(DataPerson.CURRENT_CH_THEME_COLOR_INT, Color.RED));
                    WindowManager.LayoutParams params;
                    // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and older
                    // releases take TYPE_SYSTEM_ERROR; both need the draw-over-apps permission or
                    // addView throws. Width and height are the stored size plus 50, e.g. the
                    // default 50 gives a 100 by 100 px square and 30 gives 80.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        //noinspection ResourceType
                        params = new WindowManager.LayoutParams((dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), (dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
                    } else {
                        //noinspection deprecation
                        params = new WindowManager.LayoutParams((dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), (dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
                    }

                    params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                    // Not focusable and not touchable, so key and touch input pass through to the
                    // app underneath.
                    params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                    // With CENTER gravity, x and y are offsets from the screen centre; CH_X = CH_Y
                    // = 0 puts the crosshair dead centre, and CH_X = -20 moves it 20 px left.
                    params.gravity = Gravity.CENTER;
                    params.x = dataBuilder.getInteger(DataPerson.CH_X, 0);
                    params.y = dataBuilder.getInteger(DataPerson.CH_Y, 0);
                    windowManager.addView(chiv, params);
                    // Marks the first build done, so later ticks only watch OPERATOR.
                    overlayAdded = 1;
                } else {
                    // Check change on OPERATOR
                    if (lastOperator != dataBuilder.getInteger(DataPerson.OPERATOR, 0)) {
                        // Stored first so the next tick compares against the new value and does
                        // not rebuild again. Changes to style, colour, size or position appear
                        // only once OPERATOR changes too.
                        lastOperator = dataBuilder.getInteger(DataPerson.OPERATOR, 0);
                        if (windowManager != null) {
                            try {
                                windowManager.removeView(chiv);
                            } catch (Exception e) {

                            }
                        }
                        // Same build as the first tick, with every setting read afresh.
                        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        chiv = new ImageView(getApplicationContext());
                        if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 1) {
                            chiv.setImageResource(R.drawable.ch1);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 2) {
                            chiv.setImageResource(R.drawable.ch2);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 3) {
                            chiv.setImageResource(R.drawable.ch3);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 4) {
                            chiv.setImageResource(R.drawable.ch4);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 5) {
                            chiv.setImageResource(R.drawable.ch5);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 6) {
                            chiv.setImageResource(R.drawable.ch6);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 7) {
                            chiv.setImageResource(R.drawable.ch7);
                        } else if (dataBuilder.getInteger(DataPerson.CH_STYLE, 1) == 8) {
                            chiv.setImageResource(R.drawable.ch8);
                        } else {
                            chiv.setImageResource(R.drawable.ch1); // DEFAULT
                        }
                        chiv.setColorFilter(dataBuilder.getInteger(DataPerson.CURRENT_CH_THEME_COLOR_INT, Color.RED));
                        WindowManager.LayoutParams params;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            //noinspection ResourceType
                            params = new WindowManager.LayoutParams((dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), (dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
                        } else {
                            //noinspection deprecation
                            params = new WindowManager.LayoutParams((dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), (dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50) + 50), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
                        }

                        params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                        params.gravity = Gravity.CENTER;
                        params.x = dataBuilder.getInteger(DataPerson.CH_X, 0);
                        params.y = dataBuilder.getInteger(DataPerson.CH_Y, 0);
                        // overlayAdded stays 1, so this branch keeps handling later changes.
                        windowManager.addView(chiv, params);
                    }
                }
            }
        }).play();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Ticks stop first, so no heartbeat can re-add the overlay after it is removed below.
        Takt.finish();
        if (windowManager != null) {
            try {
                windowManager.removeView(chiv);
            } catch (Exception e) {

            }
        }
        DataBuilder dataBuilder = new DataBuilder(ChService.this);
        // Records that the crosshair is off once the service ends.
        dataBuilder.setBoolean(DataPerson.CROSS_STAT, false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Intent rchActivity = new Intent(this, MainActivity.class);
        PendingIntent ContentIntent;
        // From Android S a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed
        // there; older releases take 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContentIntent = PendingIntent.getActivity(this, 0, rchActivity, PendingIntent.FLAG_MUTABLE);
        } else {
            ContentIntent = PendingIntent.getActivity(this, 0, rchActivity, 0);
        }
        // Built without a channel and used as is below Android O.
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ch1)
                .setContentIntent(ContentIntent)
                .setColor(Color.parseColor("#F73829"))
                .setContentTitle(getString(R.string.crosshair))
                .setSound(null)
                .setContentText(getString(R.string.crosshair_service_dest))
                .build();
        // From Android O a notification needs a channel, so one is registered and the notification
        // is rebuilt on it. Registering an ID that already exists keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    NOTIFICATION_Service_CHANNEL_ID,
                    "service_crosshair",
                    NotificationManager.IMPORTANCE_HIGH
            );
            serviceChannel.setDescription("GFX Tool - Crosshair");
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
            notification = new Notification.Builder(this, NOTIFICATION_Service_CHANNEL_ID)
                    .setContentTitle(getString(R.string.crosshair))
                    .setContentText(getString(R.string.crosshair_service_dest))
                    .setSmallIcon(R.drawable.ch1)
                    .setColor(Color.parseColor("#FD7200"))
                    .setContentIntent(ContentIntent)
                    .build();
        }
        // Promotes the service to foreground with notification ID 177 so it keeps running.
        // START_STICKY asks the system to restart it with a null intent after it is killed.
        startForeground(177, notification);
        return START_STICKY;
    }
}
