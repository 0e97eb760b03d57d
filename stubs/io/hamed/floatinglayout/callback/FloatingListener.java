/*
 * Stand-in for the floatinglayout library's listener (no registry here serves it): told when the
 * floating view is shown and when it is removed.
 */
package io.hamed.floatinglayout.callback;

import android.view.View;

public interface FloatingListener {

    void onCreateListener(View view);

    void onCloseListener();
}
