/*
 * Stand-in for the takt library's ticker (no registry here serves it).
 */
package jp.wasabeef.takt;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Ticker: once played, calls the listener's heartbeat on the main thread every interval ms, with
 * the seconds since the tick before, until finish(). Seat, color, size and alpha describe a meter
 * that hide() hides, so no meter view is drawn.
 */
public class Takt {

    private static Takt playing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 250;
    private Audience audience;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Passes the seconds since the previous tick, whereas Takt's listener is given a
            // frames-per-second reading.
            audience.heartbeat((now - lastTick) / 1000.0);
            lastTick = now;
            handler.postDelayed(this, interval);
        }
    };

    public static Takt stock(Application application) {
        return new Takt();
    }

    /**
     * Ignored here; Takt places its on-screen meter by the seat.
     */
    public Takt seat(Seat seat) {
        return this;
    }

    public Takt interval(int ms) {
        interval = ms;
        return this;
    }

    public Takt color(int color) {
        return this;
    }

    public Takt size(float size) {
        return this;
    }

    public Takt alpha(float alpha) {
        return this;
    }

    public Takt hide() {
        return this;
    }

    public Takt listener(Audience audience) {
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
