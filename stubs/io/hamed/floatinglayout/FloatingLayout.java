/*
 * Stand-in for the floatinglayout library's FloatingLayout (no registry here serves it): only the
 * members this app calls. create() has FloatingService show the layout in a window over other
 * apps; destroy() has it removed.
 */
package io.hamed.floatinglayout;

import android.content.Context;
import android.content.Intent;

import io.hamed.floatinglayout.callback.FloatingListener;
import io.hamed.floatinglayout.service.FloatingService;

public class FloatingLayout {

    private final Context context;
    private final int layoutRes;
    private FloatingListener floatingListener;

    public FloatingLayout(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setFloatingListener(FloatingListener floatingListener) {
        this.floatingListener = floatingListener;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public FloatingListener getFloatingListener() {
        return floatingListener;
    }

    public void create() {
        FloatingService.show(this);
        context.startService(new Intent(context, FloatingService.class));
    }

    public void destroy() {
        context.stopService(new Intent(context, FloatingService.class));
    }
}
