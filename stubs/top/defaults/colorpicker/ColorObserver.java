/*
 * Stand-in for the colorpicker library's observer (no registry here serves it): gets each colour
 * that ColorPickerView emits.
 */
package top.defaults.colorpicker;

public interface ColorObserver {

    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
