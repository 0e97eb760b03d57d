/*
 * Hosts one fragment at a time in R.id.container: each nav button builds a fresh fragment and
 * replaces whatever is shown, so neither screen keeps its fragment state when the user switches
 * away and back.
 */
package gfx.pubgfxpro.gfxtool;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import gfx.pubgfxpro.gfxtool.ui.home.GfxFragment;
import gfx.pubgfxpro.gfxtool.ui.notifications.CrosshairFragment;

/**
 * Launcher: opens on the crosshair screen; two buttons switch between it and the graphics screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.nav_crosshair).setOnClickListener(v -> show(new CrosshairFragment()));
        findViewById(R.id.nav_graphics).setOnClickListener(v -> show(new GfxFragment()));
        // On re-creation the fragment manager restores the fragment that was shown, and showing
        // the crosshair screen again here would replace it.
        if (savedInstanceState == null) {
            show(new CrosshairFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
