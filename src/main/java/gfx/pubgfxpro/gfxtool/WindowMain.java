package gfx.pubgfxpro.gfxtool;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import jp.wasabeef.takt.Audience;
import jp.wasabeef.takt.Seat;

/**
 * Ticker: once played, calls the listener's heartbeat on the main thread every interval ms, with
 * the seconds since the tick before, until finish(). Seat, color, size and alpha describe a meter
 * that hide() hides, so no meter view is drawn.
 */
public class WindowMain {

    private static WindowMain playing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 250;
    private Audience audience;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            audience.heartbeat((now - lastTick) / 1000.0);
            lastTick = now;
            handler.postDelayed(this, interval);
        }
    };

    public static WindowMain stock(Application application) {
        return new WindowMain();
    }

    public WindowMain seat(Seat seat) {
        return this;
    }

    public WindowMain interval(int ms) {
        interval = ms;
        return this;
    }

    public WindowMain color(int color) {
        return this;
    }

    public WindowMain size(float size) {
        return this;
    }

    public WindowMain alpha(float alpha) {
        return this;
    }

    public WindowMain hide() {
        return this;
    }

    public WindowMain listener(Audience audience) {
        this.audience = audience;
        return this;
    }

    public void play() {
        finish();
        playing = this;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, interval);
    }

    public static void finish() {
        if (playing != null) {
            playing.handler.removeCallbacks(playing.tick);
            playing = null;
        }
    }
}
