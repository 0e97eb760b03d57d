/*
 * Drives the crosshair screen through its views and checks three outcomes: settings stored through
 * DataBuilder, intents the app hands the host, and the overlay windows that the started services
 * add. Robolectric records service starts and stops without running them. Tests therefore call
 * startCrosshairService or startPanel to build each service from the next queued start intent, in
 * the order the app sent them. The crosshair and the panel are then found among overlay-type
 * windows. reportRunning fills the running-service list from which the app is expected to tell
 * that a panel is already open.
 */
package gfx.pubgfxpro.gfxtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import io.hamed.floatinglayout.service.FloatingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The crosshair jobs, run from MainActivity as a user runs them. The test does the host's part
 * only: granting or refusing the overlay permission, starting a service from the intent the app
 * sent, running the main looper and reporting which services run.
 */
@RunWith(RobolectricTestRunner.class)
public class CrosshairJobsTest {

    private MainActivity activity;
    /**
     * Reads and writes the same settings store as the app; tests keep using it after re-creating
     * the activity, so the store must outlive any one activity.
     */
    private DataBuilder data;

    @Before
    public void setUp() {
        // Granted before setup, so switching on reaches the services in every test that does not
        // refuse it.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.setupActivity(MainActivity.class);
        data = new DataBuilder(activity);
    }

    @Test
    public void styleTileIsHighlightedStoredAndRestored() {
        view(R.id.crosshairdialog3).performClick();

        assertEquals(R.drawable.shape_back_crosshair, background(R.id.crosshairdialog3));
        assertEquals(R.drawable.null_dr, background(R.id.crosshairdialog1));
        // A stored choice is also expected to set OPERATOR to 1; the shrink test checks the other
        // side, that a refused change leaves OPERATOR as it was.
        assertEquals(3, data.getInteger(DataPerson.CH_STYLE, 1));
        assertEquals(1, data.getInteger(DataPerson.OPERATOR, 0));

        // A fresh activity has only the store to go on, so the highlight must come back from
        // CH_STYLE alone.
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.drawable.shape_back_crosshair, background(R.id.crosshairdialog3));
        assertEquals(R.drawable.null_dr, background(R.id.crosshairdialog1));
    }

    @Test
    public void styleOutsideOneToEightFallsBackToFirstTileAndImage() {
        // 9 is one past the last tile; both the highlight and the drawn image must fall back to
        // style 1 rather than fail.
        data.setInteger(DataPerson.CH_STYLE, 9);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.drawable.shape_back_crosshair, background(R.id.crosshairdialog1));

        view(R.id.ch_mainswitch).performClick();
        startCrosshairService();
        assertEquals(R.drawable.ch1, shadowOf(crosshair().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedColourIsStored() {
        View picker = view(R.id.colorPicker);
        // With the stub picker, the top middle point gives hue 360 * 0.5 = 180 at full value, a
        // cyan, so any stored colour other than the RED default proves the touch reached the
        // store. A picker laid out at zero size would ignore the touch and fail here.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0);

        int colour = data.getInteger(DataPerson.CURRENT_CH_THEME_COLOR_INT, Color.RED);
        assertTrue(colour != Color.RED);
        assertEquals(1, data.getInteger(DataPerson.OPERATOR, 0));
    }

    @Test
    public void switchOnWithPermissionShowsCrosshairCardAndPanel() {
        data.setInteger(DataPerson.CH_STYLE, 4);
        data.setInteger(DataPerson.CURRENT_CH_THEME_COLOR_INT, Color.GREEN);
        // Size 30 must give an 80 px window, and the grow test turns 51 into 101, so the crosshair
        // window is expected to be the stored size plus 50 in both width and height.
        data.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 30);
        data.setInteger(DataPerson.CH_X, 7);
        // Offsets are stored signed and must reach the window unchanged as x and y from a centred
        // gravity.
        data.setInteger(DataPerson.CH_Y, -5);

        view(R.id.ch_mainswitch).performClick();

        assertTrue(data.getBoolean(DataPerson.CROSS_STAT, false));
        assertEquals(View.VISIBLE, view(R.id.card_control).getVisibility());
        // Switching on must queue the crosshair service first and the panel second; the two
        // helpers take the intents in that order.
        ServiceController<ChService> service = startCrosshairService();
        assertNotNull(startPanel().findViewById(R.id.crosshair_size));

        ImageView crosshair = crosshair();
        assertEquals(R.drawable.ch4, shadowOf(crosshair.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), crosshair.getColorFilter());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) crosshair.getLayoutParams();
        assertEquals(80, params.width);
        assertEquals(80, params.height);
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(7, params.x);
        assertEquals(-5, params.y);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.crosshair), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.crosshair_service_dest), notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap target is read from the intent saved in its PendingIntent, which
        // must open MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void switchOnWithoutPermissionAsksForItAndFallsBackOff() {
        // Refused only after setup, so the click itself must see the refusal.
        ShadowSettings.setCanDrawOverlays(false);
        SwitchCompat mainSwitch = view(R.id.ch_mainswitch);
        mainSwitch.performClick();

        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        // The switch must be set back off and CROSS_STAT left false, so a refused permission
        // leaves no half-on state.
        assertFalse(mainSwitch.isChecked());
        assertFalse(data.getBoolean(DataPerson.CROSS_STAT, true));
        assertEquals("Allow on the next screen so that you can show an overlay on the screen.", ShadowToast.getTextOfLatestToast());
        // No service may be started while the permission is missing.
        assertNull(nextStartedService());
    }

    @Test
    public void switchOffStopsServiceRemovesCrosshairAndClosesPanel() {
        view(R.id.ch_mainswitch).performClick();
        ServiceController<ChService> service = startCrosshairService();
        // The panel intent is the one queued after the crosshair service's, since switching on
        // sends both.
        ServiceController<FloatingService> panel = Robolectric.buildService(FloatingService.class, nextStartedService()).create().startCommand(0, 1);
        // Reports both services as running, the state from which the switch-off path is checked.
        reportRunning(ChService.class, FloatingService.class);

        view(R.id.ch_mainswitch).performClick();

        // Stops are expected in this order: the crosshair service, then the panel.
        assertEquals(ChService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertEquals(FloatingService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertFalse(data.getBoolean(DataPerson.CROSS_STAT, true));
        assertEquals(View.GONE, view(R.id.card_control).getVisibility());
        // Stop intents are only recorded; destroying the controllers runs onDestroy, where the
        // crosshair and panel windows must be removed.
        service.destroy();
        panel.destroy();
        assertNull(crosshair());
        assertNull(panel());
    }

    @Test
    public void panelButtonOpensOnePanelOnly() {
        View button = view(R.id.crosshair_conveyer_button);
        button.performClick();
        // With the crosshair off, the panel's intent is the only one queued.
        assertEquals(FloatingService.class.getName(), nextStartedService().getComponent().getClassName());

        // Once FloatingService is reported running, a second click must only show a toast and
        // start nothing.
        reportRunning(FloatingService.class);
        button.performClick();
        assertEquals("I think there is one on the screen.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedService());
    }

    @Test
    public void panelControlsMoveResizeAndRedrawTheCrosshair() {
        view(R.id.ch_mainswitch).performClick();
        startCrosshairService();
        View panel = startPanel();
        ImageView before = crosshair();

        // Each click moves one step: from 0 to 1 on both axes.
        panel.findViewById(R.id.move_right).performClick();
        panel.findViewById(R.id.move_down).performClick();
        assertEquals(1, data.getInteger(DataPerson.CH_X, 0));
        assertEquals(1, data.getInteger(DataPerson.CH_Y, 0));
        // The change shows after the next tick: a new ImageView replaces the old window at x = 1,
        // while a tick with nothing changed keeps the same view.
        idle(50);
        ImageView moved = crosshair();
        assertNotSame(before, moved);
        assertEquals(1, ((WindowManager.LayoutParams) moved.getLayoutParams()).x);
        idle(50);
        assertSame(moved, crosshair());

        View left = panel.findViewById(R.id.move_left);
        // Holding left from x = 1: after 200 ms the value is -9, and each further 50 ms takes 10
        // more (-19). Lifting adds one single-click step (-20).
        touch(left, MotionEvent.ACTION_DOWN, 1, 1);
        idle(200);
        assertEquals(-9, data.getInteger(DataPerson.CH_X, 0));
        idle(50);
        assertEquals(-19, data.getInteger(DataPerson.CH_X, 0));
        touch(left, MotionEvent.ACTION_UP, 1, 1);
        idle(200);
        assertEquals(-20, data.getInteger(DataPerson.CH_X, 0));
        View right = panel.findViewById(R.id.move_right);
        // A hold that ends in CANCEL gets the repeated steps but not the single step: -20 + 10 =
        // -10.
        touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        idle(200);
        touch(right, MotionEvent.ACTION_CANCEL, 1, 1);
        idle(200);
        assertEquals(-10, data.getInteger(DataPerson.CH_X, 0));

        panel.findViewById(R.id.move_center).performClick();
        // The default 9 makes sure a stored 0 is read, not a missing key.
        assertEquals(0, data.getInteger(DataPerson.CH_X, 9));
        assertEquals(0, data.getInteger(DataPerson.CH_Y, 9));

        TextView size = panel.findViewById(R.id.crosshair_size);
        // The size starts from 50, since nothing stored it before, so one grow shows 51 and the
        // window becomes 101 px after a tick.
        panel.findViewById(R.id.crosshair_grow).performClick();
        assertEquals("51", size.getText().toString());
        idle(50);
        assertEquals(101, crosshair().getLayoutParams().width);

        // Cancel must stop the panel service.
        panel.findViewById(R.id.cancel_bttn).performClick();
        assertEquals(FloatingService.class.getName(), nextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shrinkStopsAtZeroAndTurnsTheSizeRed() {
        // Starting at 1, one shrink reaches 0 and the text stays white; the next shrink is
        // refused.
        data.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 1);
        view(R.id.crosshair_conveyer_button).performClick();
        View panel = startPanel();
        TextView size = panel.findViewById(R.id.crosshair_size);
        View shrink = panel.findViewById(R.id.crosshair_shrink);

        shrink.performClick();
        assertEquals("0", size.getText().toString());
        assertEquals(Color.WHITE, size.getCurrentTextColor());
        // Taken after the allowed shrink, so that the refused one can be checked against it.
        int operator = data.getInteger(DataPerson.OPERATOR, 0);

        shrink.performClick();
        assertEquals(0, data.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH, 50));
        assertEquals(operator, data.getInteger(DataPerson.OPERATOR, 0));
        // A refused shrink marks the size red instead of storing a change.
        assertEquals(Color.RED, size.getCurrentTextColor());
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Resource id the background drawable was created from, which tells the highlight drawable
     * from the plain one.
     */
    private int background(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Advances the paused main looper's clock, running the ticks and repeat callbacks posted
     * within that time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends one single-pointer event whose down time and event time are both now; ACTION_DOWN and
     * ACTION_UP start and end the holds in the move tests.
     */
    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Each call takes the next intent off the queue, so calls must come in the order the app sent
     * the intents.
     */
    private Intent nextStartedService() {
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    private Intent nextStoppedService() {
        return shadowOf(activity.getApplication()).getNextStoppedService();
    }

    /** Host's part: runs ChService from the intent the app sent, then lets it tick once. */
    private ServiceController<ChService> startCrosshairService() {
        Intent sent = nextStartedService();
        assertEquals(ChService.class.getName(), sent.getComponent().getClassName());
        ServiceController<ChService> service = Robolectric.buildService(ChService.class, sent).create().startCommand(0, 1);
        idle(50);
        return service;
    }

    /** Host's part: runs FloatingService from the intent the app sent; returns the panel shown. */
    private View startPanel() {
        Intent sent = nextStartedService();
        assertEquals(FloatingService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(FloatingService.class, sent).create().startCommand(0, 1);
        return panel();
    }

    private void reportRunning(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(activity, service);
            running.add(info);
        }
        // Replaces the shadow's whole list, so services left out of one call count as not running.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /**
     * Only overlay-type windows count, so the activity's own windows never match the crosshair or
     * panel searches.
     */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * The first overlay that is an ImageView; the panel is told apart instead by holding move_up.
     */
    private ImageView crosshair() {
        for (View view : overlays()) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
        }
        return null;
    }

    private View panel() {
        for (View view : overlays()) {
            if (view.findViewById(R.id.move_up) != null) {
                return view;
            }
        }
        return null;
    }
}
