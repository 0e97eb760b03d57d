/*
 * Stand-in for the colorpicker library's ColorPickerView (no registry here serves it): a field
 * whose hue runs from left to right and whose brightness falls from top to bottom. The colour
 * under the user's finger is emitted to every subscribed observer.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        this.color = color;
        emit(false);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This stub paints a flat rectangle, with hue across and brightness down. The library's
        // view is a colour wheel with brightness and alpha sliders, so touch positions map to
        // colours differently.
        int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        markerPaint.setColor(color);
        markerPaint.setStyle(Paint.Style.FILL);
        float x = hsv[0] / 360f * getWidth();
        float y = (1f - hsv[2]) * getHeight();
        canvas.drawCircle(x, y, 16, markerPaint);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, 16, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Keeps a scrolling parent from taking over a drag across the field.
        getParent().requestDisallowInterceptTouchEvent(true);
        float hue = 360f * Math.min(1f, Math.max(0f, event.getX() / getWidth()));
        float value = 1f - Math.min(1f, Math.max(0f, event.getY() / getHeight()));
        color = Color.HSVToColor(new float[]{Math.min(hue, 359.9f), 1f, value});
        emit(true);
        return true;
    }

    private void emit(boolean fromUser) {
        invalidate();
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, true);
        }
    }
}
