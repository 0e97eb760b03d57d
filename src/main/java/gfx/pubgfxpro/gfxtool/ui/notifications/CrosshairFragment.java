/*
 * Builds the crosshair settings screen and the floating control panel that adjust a crosshair
 * overlay. The eight style tiles, the color picker and the panel's arrow and size buttons all
 * write into DataBuilder keys. Each write that changes a stored value also adds one to the
 * OPERATOR counter. The main switch starts or stops ChService, keeps CROSS_STAT in step and opens
 * the floating panel through FloatingLayout. When drawing over other apps is not yet allowed, the
 * user is sent to the overlay-permission screen first. onResume rebuilds the switch, the control
 * card and the tile highlight from the running-service list and the stored style, and each switch
 * change ends in showRateApp.
 */
package gfx.pubgfxpro.gfxtool.ui.notifications;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import gfx.pubgfxpro.gfxtool.ChService;
import gfx.pubgfxpro.gfxtool.DataBuilder;
import gfx.pubgfxpro.gfxtool.DataPerson;
import gfx.pubgfxpro.gfxtool.R;

import io.hamed.floatinglayout.FloatingLayout;
import io.hamed.floatinglayout.callback.FloatingListener;
import io.hamed.floatinglayout.service.FloatingService;

import top.defaults.colorpicker.ColorPickerView;

/**
 * Views are looked up once in onCreateView. Listeners and onResume then reuse these fields, so
 * onResume relies on onCreateView having already run for the same view.
 */
public class CrosshairFragment extends Fragment {

    /**
     * The eight tappable crosshair tiles. At most one of them shows the shape_back_crosshair
     * background at a time, and its number matches the value stored under CH_STYLE.
     */
    ImageView ch1,ch2,ch3,ch4,ch5,ch6,ch7,ch8;
    SwitchCompat mChSwitch;
    /**
     * Holds the fragment's settings store. It is created in onCreateView from the fragment's
     * context, and the floating panel keeps a separate DataBuilder of its own.
     */
    DataBuilder dataBuilder;
    CardView cardViewControl;
    ColorPickerView colorPickerView;
    /**
     * Holds the panel most recently created by the conveyer button or the switch. The switch-off
     * path and the panel's cancel button both destroy whichever instance is stored here.
     */
    FloatingLayout floatingLayout;
    AppCompatButton crosshairConveyerButton;
    /**
     * Created on each onCreateView and used only by showRateApp.
     */
    private ReviewManager reviewManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The review manager is tied to the hosting activity, so it must exist before any switch
        // click can reach showRateApp.
        reviewManager= ReviewManagerFactory.create(getActivity());
        ch1 = root.findViewById(R.id.crosshairdialog1);
        ch2 = root.findViewById(R.id.crosshairdialog2);
        ch3 = root.findViewById(R.id.crosshairdialog3);
        ch4 = root.findViewById(R.id.crosshairdialog4);
        ch5 = root.findViewById(R.id.crosshairdialog5);
        ch6 = root.findViewById(R.id.crosshairdialog6);
        ch7 = root.findViewById(R.id.crosshairdialog7);
        ch8 = root.findViewById(R.id.crosshairdialog8);
        // The store has to exist before the tile listeners, the color picker and the switch read
        // from it further down.
        dataBuilder=new DataBuilder(getContext());
        cardViewControl=root.findViewById(R.id.card_control);


        // Each of the eight tile listeners follows the same pattern. It highlights its own tile,
        // clears the other seven to null_dr, stores its number (1 to 8) under CH_STYLE, and bumps
        // OPERATOR. Tapping tile 3 when OPERATOR is 41 leaves CH_STYLE at 3 and OPERATOR at 42.
        ch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,1);
                // OPERATOR is read with default 0, so the first edit ever stores 1. Repeating the
                // same tile still counts as a change here.
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,2);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,3);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,4);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,5);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,6);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,7);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });
        ch8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
                ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
                dataBuilder.setInteger(DataPerson.CH_STYLE,8);
                dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
            }
        });


        // The picker opens on the last stored color. It falls back to Color.RED when
        // CURRENT_CH_THEME_COLOR_INT has never been written.
        colorPickerView=root.findViewById(R.id.colorPicker);
        colorPickerView.setInitialColor(dataBuilder.getInteger(DataPerson.CURRENT_CH_THEME_COLOR_INT,Color.RED));
        // Every color the picker reports is stored as a packed ARGB int, and OPERATOR goes up once
        // per report. A drag across the wheel can therefore bump the counter many times.
        colorPickerView.subscribe((color, fromUser, shouldPropagate) -> {
            dataBuilder.setInteger(DataPerson.CURRENT_CH_THEME_COLOR_INT,color);
            dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
        });

        // Opens the floating control panel without touching ChService. The panel can be brought
        // back after it was closed, while the crosshair stays on.
        crosshairConveyerButton=root.findViewById(R.id.crosshair_conveyer_button);
        crosshairConveyerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running FloatingService is taken to mean a panel is already on screen, so a
                // second one is never created from here.
                if(isRunning(FloatingService.class)){
                    Toast.makeText(getActivity(),"I think there is one on the screen.",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Overlay permission is only checked at runtime from API 23
                // (Build.VERSION_CODES.M) on. Below that the panel is created directly in the else
                // branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!Settings.canDrawOverlays( getActivity())) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                        // The result of this request is not handled in this class. The user has to
                        // tap again after granting, and onResume resynchronises the switch on
                        // return.
                        startActivityForResult(i, 1212);
                        // mChSwitch is assigned later in onCreateView, but this click can only
                        // happen after onCreateView has returned, so the field is set by then. The
                        // switch and CROSS_STAT are forced off because no overlay can be drawn
                        // yet.
                        dataBuilder.setBoolean(DataPerson.CROSS_STAT,false);
                        mChSwitch.setChecked(false);
                        Toast.makeText(getActivity(),"Allow on the next screen so that you can show an overlay on the screen.",Toast.LENGTH_LONG).show();
                    }else{
                        // The listener is attached before create(), so that onCreateListener can
                        // wire the panel's buttons when the panel view is built.
                        floatingLayout=new FloatingLayout(getActivity(),R.layout.floating_crosshair_conveyer);
                        floatingLayout.setFloatingListener(floatingListener);
                        floatingLayout.create();
                    }
                }else{
                    floatingLayout=new FloatingLayout(getActivity(),R.layout.floating_crosshair_conveyer);
                    floatingLayout.setFloatingListener(floatingListener);
                    floatingLayout.create();
                }
            }
        });

        // On a fresh view, the switch starts from the stored CROSS_STAT. onResume, which runs
        // after onCreateView, then overrides it with whether ChService is actually running.
        mChSwitch=root.findViewById(R.id.ch_mainswitch);
        mChSwitch.setChecked(dataBuilder.getBoolean(DataPerson.CROSS_STAT,false));
        // A click listener is used instead of a checked-change listener, so the programmatic
        // setChecked calls in this class and in onResume do not start or stop the service. By the
        // time onClick runs, isChecked already reports the new state.
        mChSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches below do the same on and off work. The API 23+ branch first
                // confirms overlay permission and, if it is missing, reverts the switch to off
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(!Settings.canDrawOverlays( getActivity())) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(i, 1212);
                        dataBuilder.setBoolean(DataPerson.CROSS_STAT,false);
                        mChSwitch.setChecked(false);
                        Toast.makeText(getActivity(),"Allow on the next screen so that you can show an overlay on the screen.",Toast.LENGTH_LONG).show();
                    }else{
                        // Turning on starts ChService, stores CROSS_STAT true, reveals the control
                        // card and opens the panel if none is showing. Turning off reverses each
                        // of these.
                        if (mChSwitch.isChecked()){
                            getActivity().startService(new Intent(getActivity(), ChService.class));
                            dataBuilder.setBoolean(DataPerson.CROSS_STAT,true);
                            cardViewControl.setVisibility(View.VISIBLE);
                            // This skips creating a second panel when a FloatingService instance
                            // is already listed as running.
                            if(!isRunning(FloatingService.class)){
                                floatingLayout=new FloatingLayout(getActivity(),R.layout.floating_crosshair_conveyer);
                                floatingLayout.setFloatingListener(floatingListener);
                                floatingLayout.create();
                            }
                            // The review prompt is requested after every on or off change, not
                            // only the first one.
                            showRateApp();
                        }else{
                            // stopService on a service that is not running has no effect, so
                            // turning the switch off is fine even if ChService was already stopped
                            // elsewhere.
                            getActivity().stopService(new Intent(getActivity(), ChService.class));
                            dataBuilder.setBoolean(DataPerson.CROSS_STAT,false);
                            cardViewControl.setVisibility(View.GONE);
                            // Only the stored floatingLayout can be destroyed. If the fragment was
                            // recreated while a panel was open, the field is null here and that
                            // panel stays up.
                            if(isRunning(FloatingService.class)){
                                if(floatingLayout!=null){
                                    floatingLayout.destroy();
                                }
                            }
                            showRateApp();
                        }
                    }
                }else{
                    // Pre-API 23 path. Overlay drawing needs no runtime grant here, so the switch
                    // acts immediately.
                    if (mChSwitch.isChecked()){
                        getActivity().startService(new Intent(getActivity(), ChService.class));
                        dataBuilder.setBoolean(DataPerson.CROSS_STAT,true);
                        cardViewControl.setVisibility(View.VISIBLE);
                        if(!isRunning(FloatingService.class)){
                            floatingLayout=new FloatingLayout(getActivity(),R.layout.floating_crosshair_conveyer);
                            floatingLayout.setFloatingListener(floatingListener);
                            floatingLayout.create();
                        }
                        showRateApp();
                    }else{
                        getActivity().stopService(new Intent(getActivity(), ChService.class));
                        dataBuilder.setBoolean(DataPerson.CROSS_STAT,false);
                        cardViewControl.setVisibility(View.GONE);
                        if(isRunning(FloatingService.class)){
                            if(floatingLayout!=null){
                                floatingLayout.destroy();
                            }
                        }
                        showRateApp();
                    }
                }

            }
        });
        return root;
    }

    /**
     * Brings the screen back in line with the actual state each time it becomes visible, for
     * example after returning from the overlay-permission settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The switch follows whether ChService is running, not CROSS_STAT. If the service was
        // stopped outside this screen, the switch shows off even though CROSS_STAT may still be
        // true.
        if(isRunning(ChService.class)){
           mChSwitch.setChecked(true);
            cardViewControl.setVisibility(View.VISIBLE);
        }else{
            mChSwitch.setChecked(false);
            cardViewControl.setVisibility(View.GONE);
        }
        // CH_STYLE is read with default 1, so a store that has never been written highlights tile
        // 1. A stored value outside 1 to 8, for example 9, falls through to the final else, which
        // also highlights tile 1 but leaves the stored 9 unchanged.
        if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==1){
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==2){
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==3){
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==4){
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==5){
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==6){
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==7){
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else if(dataBuilder.getInteger(DataPerson.CH_STYLE,1)==8){
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }else{
            ch1.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_back_crosshair));
            ch2.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch3.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch4.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch5.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch6.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch7.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
            ch8.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.null_dr));
        }
    }

    /**
     * Returns true as soon as one entry in the system's running-service list has the same fully
     * qualified class name as serviceClass. An empty list gives false. Integer.MAX_VALUE asks for
     * the whole list with no size cap.
     */
    private boolean isRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wires up the floating panel each time FloatingLayout builds its view. The panel is a set of
     * arrow, center, grow and shrink buttons that edit CH_X, CH_Y and CURRENT_CR_IMG_SIZE_TH, plus
     * a cancel button.
     */
    private FloatingListener floatingListener = new FloatingListener() {
        // These fields are overwritten on every onCreateListener call, so they always refer to the
        // views of the most recently created panel.
        ImageView center,up,down,left,right,grow,shrink;
        TextView sizeText;
        // Hides the fragment's dataBuilder inside this listener. Every panel handler reads and
        // writes through this instance, built from the panel view's context.
        DataBuilder dataBuilder;

        @Override
        public void onCreateListener(View view) {
            // A new store is made per panel view. The values come from the same keys the fragment
            // uses, so stored settings carry over between panels.
            dataBuilder=new DataBuilder(view.getContext());
            ImageView cancelButton=view.findViewById(R.id.cancel_bttn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel through the fragment's floatingLayout field, meaning the
                    // panel created most recently.
                    floatingLayout.destroy();
                }
            });
            center=view.findViewById(R.id.move_center);
            up=view.findViewById(R.id.move_up);
            down=view.findViewById(R.id.move_down);
            left=view.findViewById(R.id.move_left);
            right=view.findViewById(R.id.move_right);
            grow=view.findViewById(R.id.crosshair_grow);
            shrink=view.findViewById(R.id.crosshair_shrink);
            sizeText=view.findViewById(R.id.crosshair_size);
            // Shows the current size, using the same default of 50 as the grow and shrink
            // handlers, so an empty store reads 50 everywhere.
            sizeText.setText(""+dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50));
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single tap moves the crosshair by one unit. Up lowers CH_Y and down raises
                    // it, and CH_Y starts from 0 if it was never stored.
                    dataBuilder.setInteger(DataPerson.CH_Y,dataBuilder.getInteger(DataPerson.CH_Y,0)-1);
                    dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                }
            });
            // Holding this arrow repeats the move. The first repeat comes 200 ms after ACTION_DOWN
            // and then every 50 ms until ACTION_UP or ACTION_CANCEL. onTouch returns false, so the
            // click listener above still runs on release and adds its single step. Holding for 1 s
            // gives 17 repeats of -10 plus the click's -1, so -171 in total.
            up.setOnTouchListener(new View.OnTouchListener() {

                    private Handler mHandler;

                  @Override public boolean onTouch(View v, MotionEvent event) {
                      switch (event.getAction()) {
                          case MotionEvent.ACTION_DOWN:
                              if (mHandler != null) return true;
                              mHandler = new Handler();
                              mHandler.postDelayed(mAction, 200);
                              break;
                          case MotionEvent.ACTION_UP:
                          case MotionEvent.ACTION_CANCEL:
                              if (mHandler == null) return true;
                              mHandler.removeCallbacks(mAction);
                              mHandler = null;
                              break;
                      }
                      return false;
                  }

                  Runnable mAction=new Runnable() {
                      @Override
                      public void run() {
                          dataBuilder.setInteger(DataPerson.CH_Y,dataBuilder.getInteger(DataPerson.CH_Y,0)-10);
                          dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                         // Re-posting through the field keeps the loop alive only until ACTION_UP
                         // or ACTION_CANCEL clears it.
                         mHandler.postDelayed(this, 50);
                      }
                  };
              });
            down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataBuilder.setInteger(DataPerson.CH_Y,dataBuilder.getInteger(DataPerson.CH_Y,0)+1);
                    dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                }
            });
            // Same press-and-hold scheme as the up arrow, with +10 steps on CH_Y. A second
            // ACTION_DOWN while a handler already exists is consumed and ignored. An ACTION_UP
            // with no handler is also consumed, so no click fires for it.
            down.setOnTouchListener(new View.OnTouchListener() {

                private Handler mHandler;

                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The null check on mHandler marks whether a hold is in progress, so
                            // only one repeat loop per button can run at a time.
                            if (mHandler != null) return true;
                            // new Handler() binds to the looper of the thread that delivers touch
                            // events, so the repeated runnable runs on that same thread and can
                            // update the views.
                            mHandler = new Handler();
                            mHandler.postDelayed(mAction, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Returning false in the normal ACTION_UP path lets the view go on to
                            // its click handling, which adds the single +1 step.
                            if (mHandler == null) return true;
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                            break;
                    }
                    return false;
                }

                Runnable mAction=new Runnable() {
                    @Override
                    public void run() {
                        dataBuilder.setInteger(DataPerson.CH_Y,dataBuilder.getInteger(DataPerson.CH_Y,0)+10);
                        dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                        // Re-posting at 50 ms gives about twenty +10 steps per second while the
                        // button is held.
                        mHandler.postDelayed(this, 50);
                    }
                };
            });
            // The left and right arrows mirror up and down on CH_X. A tap changes CH_X by one, and
            // holding changes it by ten per repeat.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataBuilder.setInteger(DataPerson.CH_X,dataBuilder.getInteger(DataPerson.CH_X,0)-1);
                    dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                }
            });
            left.setOnTouchListener(new View.OnTouchListener() {

                private Handler mHandler;

                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mHandler != null) return true;
                            mHandler = new Handler();
                            mHandler.postDelayed(mAction, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mHandler == null) return true;
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                            break;
                    }
                    return false;
                }

                Runnable mAction=new Runnable() {
                    @Override
                    public void run() {
                        dataBuilder.setInteger(DataPerson.CH_X,dataBuilder.getInteger(DataPerson.CH_X,0)-10);
                        dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                        mHandler.postDelayed(this, 50);
                    }
                };
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataBuilder.setInteger(DataPerson.CH_X,dataBuilder.getInteger(DataPerson.CH_X,0)+1);
                    dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                }
            });
            right.setOnTouchListener(new View.OnTouchListener() {

                private Handler mHandler;

                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mHandler != null) return true;
                            mHandler = new Handler();
                            mHandler.postDelayed(mAction, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mHandler == null) return true;
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                            break;
                    }
                    return false;
                }

                Runnable mAction=new Runnable() {
                    @Override
                    public void run() {
                        dataBuilder.setInteger(DataPerson.CH_X,dataBuilder.getInteger(DataPerson.CH_X,0)+10);
                        dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                        mHandler.postDelayed(this, 50);
                    }
                };
            });
            // Resets both offsets to 0 and bumps OPERATOR, even when the crosshair is already
            // centered.
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataBuilder.setInteger(DataPerson.CH_Y,0);
                    dataBuilder.setInteger(DataPerson.CH_X,0);
                    dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                }
            });
            // A tap grows the stored size by 1 and refreshes the label in white, which clears any
            // red set earlier by shrink at zero.
            grow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataBuilder.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)+1);
                    dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                    sizeText.setText(""+dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50));
                    sizeText.setTextColor(Color.WHITE);
                }
            });
            // Holding grow adds 3 per repeat on top of the click's 1. Starting from 50 and
            // releasing after about 0.42 s gives repeats at 200, 250, 300, 350 and 400 ms, so 50 +
            // 15 + 1 = 66.
            grow.setOnTouchListener(new View.OnTouchListener() {

                private Handler mHandler;

                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mHandler != null) return true;
                            mHandler = new Handler();
                            mHandler.postDelayed(mAction, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mHandler == null) return true;
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                            break;
                    }
                    return false;
                }

                Runnable mAction=new Runnable() {
                    @Override
                    public void run() {
                        dataBuilder.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)+3);
                        dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                        sizeText.setText(""+dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50));
                        sizeText.setTextColor(Color.WHITE);
                        mHandler.postDelayed(this, 50);
                    }
                };
            });

            // Shrinking never takes the size below 0. At 0 or less, the tap stores nothing, leaves
            // OPERATOR alone and turns the label red to show the lower limit.
            shrink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each call to getInteger re-reads the store, so these checks always see the
                    // value left by the previous step.
                    if(dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)>0){
                        if(dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)<=0){
                            dataBuilder.setInteger(DataPerson.OPERATOR,0);
                        }else{
                            dataBuilder.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)-1);
                        }
                        dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                        sizeText.setText(""+dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50));
                        sizeText.setTextColor(Color.WHITE);
                    }else{
                        sizeText.setTextColor(Color.RED);
                    }
                }
            });
            // Holding shrink repeats until release, using the same handler scheme as the other
            // buttons. The repeat loop keeps running even after the size reaches 0 and only turns
            // the label red.
            shrink.setOnTouchListener(new View.OnTouchListener() {

                private Handler mHandler;

                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mHandler != null) return true;
                            mHandler = new Handler();
                            mHandler.postDelayed(mAction, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mHandler == null) return true;
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                            break;
                    }
                    return false;
                }

                // Step size depends on the current value. Above 2 it drops by 3, and at 1 or 2 it
                // drops by 1, so the size stops at exactly 0. From 5 the holds go 5, 2, 1, 0, and
                // further repeats only colour the label red.
                Runnable mAction=new Runnable() {
                    @Override
                    public void run() {
                        if(dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)>0){
                            if(dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)<=0){
                                dataBuilder.setInteger(DataPerson.OPERATOR,0);
                                sizeText.setText(""+dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50));
                            }else{
                                // This case stops a size of 1 or 2 from dropping by 3 and going
                                // negative.
                                if(dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)<=2){
                                    dataBuilder.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)-1);
                                }else{
                                    dataBuilder.setInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50)-3);}
                            }
                            dataBuilder.setInteger(DataPerson.OPERATOR,dataBuilder.getInteger(DataPerson.OPERATOR,0)+1);
                            sizeText.setText(""+dataBuilder.getInteger(DataPerson.CURRENT_CR_IMG_SIZE_TH,50));
                            sizeText.setTextColor(Color.WHITE);
                        }else{
                            sizeText.setTextColor(Color.RED);
                        }
                        mHandler.postDelayed(this, 50);
                    }
                };
            });

        }

        @Override
        public void onCloseListener() {

        }
    };
    /**
     * Asks the Play in-app review API for review info and, if the request succeeds, launches the
     * review flow over the activity. Whether a dialog actually appears is left to the review API,
     * and failures are dropped without any message.
     */
    public void showRateApp() {
        // requestReviewFlow runs asynchronously, and the click that called showRateApp returns
        // before this task completes.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // The callback arrives later than the click that started it, so the flow is launched
            // only while the fragment is still attached to its activity.
            if (task.isSuccessful() && getActivity() != null) {

                ReviewInfo reviewInfo = task.getResult();
                // The completion listener on the flow is empty, because nothing here depends on
                // how the review flow ended.
                Task<Void> flow = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                });

            }
        });
    }
}
