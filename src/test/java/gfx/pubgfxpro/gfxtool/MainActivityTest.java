/*
 * Checks the two screens MainActivity swaps into its container: the crosshair fragment shown at
 * launch, with its tiles, colour picker and switch, and the graphics fragment reached from its nav
 * button. Robolectric runs the fragment transaction when the main looper idles. The graphics
 * screen's resume throws there, and the test expects that exception while still finding the
 * graphics fragment in place with its view inflated.
 */
package gfx.pubgfxpro.gfxtool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import gfx.pubgfxpro.gfxtool.ui.home.GfxFragment;
import gfx.pubgfxpro.gfxtool.ui.notifications.CrosshairFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheCrosshairScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CrosshairFragment);
        // crosshairdialog8 is the last of the eight style tiles.
        assertNotNull(activity.findViewById(R.id.crosshairdialog8));
        assertNotNull(activity.findViewById(R.id.colorPicker));
        assertNotNull(activity.findViewById(R.id.ch_mainswitch));
    }

    @Test
    public void graphicsScreenIsReachedAndStopsAtItsHiddenStrings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.nav_graphics).performClick();
        // Setting.decodeString's tables are empty (hidden on purpose), so onResume cannot go on.
        assertThrows(StringIndexOutOfBoundsException.class, () -> shadowOf(Looper.getMainLooper()).idle());

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof GfxFragment);
        assertNotNull(shown.getView().findViewById(R.id.accept));
    }
}
