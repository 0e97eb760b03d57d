package gfx.pubgfxpro.gfxtool.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import gfx.pubgfxpro.gfxtool.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GfxFragment extends Fragment {

    /**
     * Boxed Boolean. It must be set before Accept is clicked, because comparing it with true
     * unboxes it.
     */
    public Boolean platformSelected;
    private Boolean controlsSelected;
    private SharedPreferences sharedPrefs;

    public String configFileSuffix;
    public String extraFileSuffix;
    public String initFileSuffix;

    private ReviewManager reviewManager;

    /**
     * 0 writes the config files on Accept. 1 launches the platform's package and finishes the
     * activity.
     */
    public int launchMode = 0;
    /**
     * 1 to 6 identify the platform buttons in order: playgoogle, china, kr, vn, lite, beta.
     */
    public int platformId = 1;

    public AppCompatButton acceptButton;

    public Spinner spinnerGraph;
    private Spinner spinnerFPS;
    public Spinner spinnerMSAA;
    public Spinner spinnerBL;
    public Spinner spinnerRE;
    public Spinner spinnerShadow;
    public Spinner spinnerPresets;
    public Spinner spinnerStyles;
    public Spinner spinnerControls;
    public Spinner spinnerGPU;

    public RadioButton playgoogle;
    public RadioButton china;
    public RadioButton kr;
    public RadioButton vn;
    public RadioButton lite;
    public RadioButton beta;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any exception while finding views or attaching listeners is caught and printed. Setup stops
     * at that point, leaving later fields null.
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        reviewManager = ReviewManagerFactory.create(getActivity());

        try {
            // Mode 0 is Context.MODE_PRIVATE.
            sharedPrefs = getActivity().getSharedPreferences(Setting.decodeString(15), 0);

            acceptButton = root.findViewById(R.id.accept);
            // Disabled while the views are wired, then enabled once listeners are being attached.
            acceptButton.setEnabled(false);

            spinnerGraph = root.findViewById(R.id.spinnerGraphics);
            spinnerFPS = root.findViewById(R.id.spinnerFps);
            spinnerMSAA = root.findViewById(R.id.spinnerMSAA);
            spinnerBL = root.findViewById(R.id.spinnerBl);
            spinnerRE = root.findViewById(R.id.spinnerRe);
            spinnerShadow = root.findViewById(R.id.spinnerShadows);
            spinnerPresets = root.findViewById(R.id.spinnerPresets);
            spinnerStyles = root.findViewById(R.id.spinnerStyles);
            spinnerControls = root.findViewById(R.id.spinnerControls);
            spinnerGPU = root.findViewById(R.id.spinnerGPU);

            playgoogle = root.findViewById(R.id.google_play);
            china = root.findViewById(R.id.china);
            kr = root.findViewById(R.id.kr);
            vn = root.findViewById(R.id.vn);
            lite = root.findViewById(R.id.lite);
            beta = root.findViewById(R.id.beta);

            platformSelected = false;

            controlsSelected = false;

            acceptButton.setEnabled(true);

            acceptButton.setOnClickListener(new AcceptClickListener());

            spinnerPresets.setOnItemSelectedListener(new PresetSelectedListener());

            playgoogle.setOnClickListener(new PlayGoogleClickListener());
            china.setOnClickListener(new ChinaClickListener());
            kr.setOnClickListener(new KrClickListener());
            vn.setOnClickListener(new VnClickListener());
            lite.setOnClickListener(new LiteClickListener());
            beta.setOnClickListener(new BetaClickListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class AcceptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String launchId = Setting.decodeString(2);
            // platformSelected only becomes true in a platform button listener. That same listener
            // also sets the file suffixes, so every write below runs with a chosen platform's
            // paths.
            if (platformSelected != true)
                Toast.makeText(getActivity(), Setting.decodeString(10), Toast.LENGTH_SHORT).show();
            else if (launchMode == 1) {
                if (platformId == 2)
                    launchId = Setting.decodeString(3);
                if (platformId == 3)
                    launchId = Setting.decodeString(4);
                if (platformId == 4)
                    launchId = Setting.decodeString(5);
                if (platformId == 5)
                    launchId = Setting.decodeString(6);
                if (platformId == 6)
                    launchId = Setting.decodeString(7);
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(launchId);
                // getLaunchIntentForPackage returns null when the package is not installed.
                // Nothing is launched then, but the activity is still finished.
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                getActivity().finish();
            } else {
                // Every platform except 5 gets the full set of writes. Platform 5 (lite) only gets
                // the FPS write, matching its listener, which disables every other spinner.
                if(platformId == 1 || platformId == 2 || platformId == 3 || platformId == 4 || platformId == 6) {
                    try {
                        // Order matters. updateControlsFlag must run before writeFpsSettings,
                        // which reads controlsSelected. updatePresetLabel resets the shadow
                        // selection for presets 0 and 1 before writeShadowSettings reads it. It
                        // also rewrites the header and tail of the file before the key-by-key
                        // replacements.
                        updateControlsFlag();
                        updatePresetLabel();
                        writeFpsSettings();
                        writeGraphicsSettings();
                        writeShadowSettings();
                        writeMsaaSettings();
                        writeStyleSettings();
                        writeBlurSettings();
                        writeReflectionSettings();
                    } catch (Exception e) {}
                } else {
                    try {
                        writeFpsSettings();
                    } catch (Exception e) {}
                }
            }
        }
    }


    /**
     * Chooses a header label from the preset position and the platform group, then rewrites the
     * config file's header and tail with it. Platforms 1, 3 and 4 use a decoded string. Platform 6
     * and every other id use string resources.
     */
    private void updatePresetLabel() {
        String requestedLabel;
        int presetIndex = spinnerPresets.getSelectedItemPosition();
        switch (presetIndex) {
            case 0:
                // Presets 0 and 1 force shadows back to position 0, so writeShadowSettings, which
                // runs later, leaves the shadow keys untouched.
                spinnerShadow.setSelection(0);
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(20);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623989);
                } else {
                    requestedLabel = getStringOrBlank(getResources(), 2131624051);
                }
                break;
            case 1:
                spinnerShadow.setSelection(0);
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(21);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623987);
                } else {
                    requestedLabel = getStringOrBlank(getResources(), 2131624048);
                }
                break;
            case 2:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(22);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623985);
                } else {
                    requestedLabel = getStringOrBlank(getResources(), 2131624047);
                }
                break;
            case 3:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(23);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623980);
                } else {
                    requestedLabel = getStringOrBlank(getResources(), 2131624040);
                }
                break;
            case 4:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(24);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623981);
                } else {
                    requestedLabel = getStringOrBlank(getResources(), 2131624043);
                }
                break;
            case 5:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(25);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623982);
                } else {
                    // This uses getString directly, unlike the other branches. A missing resource
                    // throws out to the caller's try block and skips the remaining writes.
                    requestedLabel = getResources().getString(2131624044);
                }
                break;
            case 6:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    requestedLabel = Setting.decodeString(26);
                } else if (platformId == 6) {
                    requestedLabel = getStringOrBlank(getResources(), 2131623982);
                } else {
                    requestedLabel = getResources().getString(2131624044);
                }
                break;
            default:
                // Positions beyond 6, or -1 when nothing is selected, leave the config file
                // untouched.
                return;
        }
        writeConfigHeader(requestedLabel);
    }

    // Falls back to a blank label when the string resource cannot be read.
    private String getStringOrBlank(Resources resources, int resId) {
        String label = " ";
        try {
            label = resources.getString(resId);
        } catch (Exception e) {
        }
        return label;
    }

    /**
     * Maps the controls spinner to controlsSelected. Any position other than 0 or 1 keeps the
     * previous value.
     */
    public void updateControlsFlag() {
        int controlsIndex = spinnerControls.getSelectedItemPosition();
        switch (controlsIndex) {
            case 0:
                controlsSelected = false;
                break;
            case 1:
                controlsSelected = true;
                break;
            default:
                return;
        }
    }

    /**
     * Position 0 keeps the file's current shadow values. Position 1 overwrites five keys together.
     * On platform 2 it also overwrites two more keys.
     */
    public void writeShadowSettings() {
        String setting02 = Setting.decodeString(27);
        String setting03 = Setting.decodeString(28);
        String setting04 = Setting.decodeString(29);
        String setting05 = Setting.decodeString(30);
        String setting06 = Setting.decodeString(31);
        String setting12 = Setting.decodeString(32);
        String setting09 = Setting.decodeString(33);

        int shadowIndex = spinnerShadow.getSelectedItemPosition();
        switch (shadowIndex) {
            case 0:
                break;
            case 1:
                String setting13 = Setting.decodeString(34);
                replaceConfigValue(setting02, setting13);
                String setting14 = Setting.decodeString(35);
                replaceConfigValue(setting03, setting14);
                String setting15 = Setting.decodeString(36);
                replaceConfigValue(setting04, setting15);
                String setting16 = Setting.decodeString(37);
                replaceConfigValue(setting05, setting16);
                String setting17 = Setting.decodeString(38);
                replaceConfigValue(setting06, setting17);
                if(platformId == 2) {
                    String setting18 = Setting.decodeString(39);
                    replaceConfigValue(setting12, setting18);
                    String setting19 = Setting.decodeString(40);
                    replaceConfigValue(setting09, setting19);
                }
                break;
            default:
                return;
        }
    }

    /**
     * Sets one key to the value for the chosen graphics position (0 to 5). Other positions leave
     * the key as it is.
     */
    public void writeGraphicsSettings() {
        String setting90 = Setting.decodeString(54);

        int graphicsIndex = spinnerGraph.getSelectedItemPosition();
        switch (graphicsIndex) {
            case 0:
                String setting74 = Setting.decodeString(55);
                replaceConfigValue(setting90, setting74);
                break;
            case 1:
                String setting75 = Setting.decodeString(56);
                replaceConfigValue(setting90, setting75);
                break;
            case 2:
                String setting76 = Setting.decodeString(57);
                replaceConfigValue(setting90, setting76);
                break;
            case 3:
                String setting77 = Setting.decodeString(58);
                replaceConfigValue(setting90, setting77);
                break;
            case 4:
                String setting78 = Setting.decodeString(59);
                replaceConfigValue(setting90, setting78);
                break;
            case 5:
                String setting79 = Setting.decodeString(60);
                replaceConfigValue(setting90, setting79);
                break;
            default:
                return;
        }
    }


    /**
     * Sets one key from the style position (0 to 4). Other positions leave the key as it is.
     */
    public void writeStyleSettings() {
        String setting11 = Setting.decodeString(61);

        int styleIndex = spinnerStyles.getSelectedItemPosition();
        switch (styleIndex) {
            case 0:
                String setting09 = Setting.decodeString(62);
                replaceConfigValue(setting11, setting09);
                break;
            case 1:
                String setting10 = Setting.decodeString(63);
                replaceConfigValue(setting11, setting10);
                break;
            case 2:
                String setting40 = Setting.decodeString(64);
                replaceConfigValue(setting11, setting40);
                break;
            case 3:
                String setting47 = Setting.decodeString(65);
                replaceConfigValue(setting11, setting47);
                break;
            case 4:
                String setting73 = Setting.decodeString(66);
                replaceConfigValue(setting11, setting73);
                break;
            default:
                return;
        }
    }

    /**
     * Sets one key from the blur position (0 to 3). Other positions leave the key as it is.
     */
    public void writeBlurSettings() {
        String setting07 = Setting.decodeString(67);

        int blurIndex = spinnerBL.getSelectedItemPosition();
        switch (blurIndex) {
            case 0:
                String setting18 = Setting.decodeString(68);
                replaceConfigValue(setting07, setting18);
                break;
            case 1:
                String setting15 = Setting.decodeString(69);
                replaceConfigValue(setting07, setting15);
                break;
            case 2:
                String setting23 = Setting.decodeString(70);
                replaceConfigValue(setting07, setting23);
                break;
            case 3:
                String setting41 = Setting.decodeString(71);
                replaceConfigValue(setting07, setting41);
                break;
            default:
                return;
        }
    }

    /**
     * Sets one key from the reflection position (0 to 2). Other positions leave the key as it is.
     */
    public void writeReflectionSettings() {
        String setting97 = Setting.decodeString(88);

        int reflectionIndex = spinnerRE.getSelectedItemPosition();
        switch (reflectionIndex) {
            case 0:
                String setting81 = Setting.decodeString(89);
                replaceConfigValue(setting97, setting81);
                break;
            case 1:
                String setting82 = Setting.decodeString(90);
                replaceConfigValue(setting97, setting82);
                break;
            case 2:
                String setting83 = Setting.decodeString(91);
                replaceConfigValue(setting97, setting83);
                break;
            default:
                return;
        }
    }

    /**
     * The four keys are always written together so they stay consistent for the chosen position (0
     * to 2).
     */
    public void writeMsaaSettings() {
        String setting04 = Setting.decodeString(92);
        String setting05 = Setting.decodeString(93);
        String setting06 = Setting.decodeString(94);
        String setting07 = Setting.decodeString(95);

        int msaaIndex = spinnerMSAA.getSelectedItemPosition();
        switch (msaaIndex) {
            case 0:
                String setting20 = Setting.decodeString(96);
                replaceConfigValue(setting04, setting20);
                String setting21 = Setting.decodeString(97);
                replaceConfigValue(setting05, setting21);
                String setting22 = Setting.decodeString(98);
                replaceConfigValue(setting06, setting22);
                String setting23 = Setting.decodeString(99);
                replaceConfigValue(setting07, setting23);
                break;
            case 1:
                String setting25 = Setting.decodeString(100);
                replaceConfigValue(setting04, setting25);
                String setting26 = Setting.decodeString(101);
                replaceConfigValue(setting05, setting26);
                String setting27 = Setting.decodeString(102);
                replaceConfigValue(setting06, setting27);
                String setting28 = Setting.decodeString(103);
                replaceConfigValue(setting07, setting28);
                break;

            case 2:
                String setting30 = Setting.decodeString(104);
                replaceConfigValue(setting04, setting30);
                String setting31 = Setting.decodeString(105);
                replaceConfigValue(setting05, setting31);
                String setting32 = Setting.decodeString(106);
                replaceConfigValue(setting06, setting32);
                String setting33 = Setting.decodeString(107);
                replaceConfigValue(setting07, setting33);
                break;
            default:
                return;
        }
    }

    /**
     * Writes five keys whose values depend on both the FPS position and the platform. It then
     * copies a label-named asset to the extra file. Position 0, and any position other than 1 to
     * 3, writes nothing.
     */
    private void writeFpsSettings() {
        String setting13 = Setting.decodeString(124);
        String setting14 = Setting.decodeString(125);
        String setting15 = Setting.decodeString(126);
        String setting21 = Setting.decodeString(127);
        String setting22 = Setting.decodeString(128);

        int fpsIndex = spinnerFPS.getSelectedItemPosition();
        String requestedLabel = " ";
        switch (fpsIndex) {
            case 1:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    String setting16 = Setting.decodeString(129);
                    replaceConfigValue(setting22, setting16);
                    String setting17 = Setting.decodeString(130);
                    replaceConfigValue(setting13, setting17);
                    String setting18 = Setting.decodeString(131);
                    replaceConfigValue(setting14, setting18);
                    String setting19 = Setting.decodeString(132);
                    replaceConfigValue(setting15, setting19);
                    String setting30 = Setting.decodeString(133);
                    replaceConfigValue(setting21, setting30);
                    // When controlsSelected is true, the keys are written but the asset copy is
                    // skipped by returning early.
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(134);
                    } else {
                        return;
                    }
                } else if(platformId == 6) {
                    String setting16 = Setting.decodeString(135);
                    replaceConfigValue(setting22, setting16);
                    String setting17 = Setting.decodeString(136);
                    replaceConfigValue(setting13, setting17);
                    String setting18 = Setting.decodeString(137);
                    replaceConfigValue(setting14, setting18);
                    String setting19 = Setting.decodeString(138);
                    replaceConfigValue(setting15, setting19);
                    String setting30 = Setting.decodeString(139);
                    replaceConfigValue(setting21, setting30);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(140);
                    } else {
                        return;
                    }
                } else if (platformId == 2) {
                    String setting17 = Setting.decodeString(141);
                    replaceConfigValue(setting22, setting17);
                    String setting18 = Setting.decodeString(142);
                    replaceConfigValue(setting13, setting18);
                    String setting19 = Setting.decodeString(143);
                    replaceConfigValue(setting14, setting19);
                    String setting20 = Setting.decodeString(144);
                    replaceConfigValue(setting15, setting20);
                    String setting31 = Setting.decodeString(145);
                    replaceConfigValue(setting21, setting31);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(146);
                    } else {
                        return;
                    }
                } else if (platformId == 5) {
                    String setting31 = Setting.decodeString(147);
                    replaceConfigValue(setting22, setting31);
                    String setting32 = Setting.decodeString(148);
                    replaceConfigValue(setting13, setting32);
                    String setting33 = Setting.decodeString(149);
                    replaceConfigValue(setting14, setting33);
                    String setting34 = Setting.decodeString(150);
                    replaceConfigValue(setting15, setting34);
                    String setting35 = Setting.decodeString(151);
                    replaceConfigValue(setting21, setting35);
                    // Platform 5 writes the keys but never copies an asset, for every FPS
                    // position.
                    return;
                } else {
                    // Platform ids outside 1 to 6 write nothing.
                    return;
                }

                break;
            case 2:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    String setting43 = Setting.decodeString(152);
                    replaceConfigValue(setting22, setting43);
                    String setting44 = Setting.decodeString(153);
                    replaceConfigValue(setting13, setting44);
                    String setting45 = Setting.decodeString(154);
                    replaceConfigValue(setting14, setting45);
                    String setting46 = Setting.decodeString(155);
                    replaceConfigValue(setting15, setting46);
                    String setting47 = Setting.decodeString(156);
                    replaceConfigValue(setting21, setting47);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(157);
                    } else {
                        return;
                    }
                } else if(platformId == 6) {
                    String setting43 = Setting.decodeString(158);
                    replaceConfigValue(setting22, setting43);
                    String setting44 = Setting.decodeString(159);
                    replaceConfigValue(setting13, setting44);
                    String setting45 = Setting.decodeString(160);
                    replaceConfigValue(setting14, setting45);
                    String setting46 = Setting.decodeString(161);
                    replaceConfigValue(setting15, setting46);
                    String setting47 = Setting.decodeString(162);
                    replaceConfigValue(setting21, setting47);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(163);
                    } else {
                        return;
                    }
                } else if (platformId == 2) {
                    String setting44 = Setting.decodeString(164);
                    replaceConfigValue(setting22, setting44);
                    String setting45 = Setting.decodeString(165);
                    replaceConfigValue(setting13, setting45);
                    String setting46 = Setting.decodeString(166);
                    replaceConfigValue(setting14, setting46);
                    String setting47 = Setting.decodeString(167);
                    replaceConfigValue(setting15, setting47);
                    String setting54 = Setting.decodeString(168);
                    replaceConfigValue(setting21, setting54);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(169);
                    } else {
                        return;
                    }
                } else if (platformId == 5) {
                    String setting54 = Setting.decodeString(170);
                    replaceConfigValue(setting22, setting54);
                    String setting55 = Setting.decodeString(171);
                    replaceConfigValue(setting13, setting55);
                    String setting56 = Setting.decodeString(172);
                    replaceConfigValue(setting14, setting56);
                    String setting57 = Setting.decodeString(173);
                    replaceConfigValue(setting15, setting57);
                    String setting58 = Setting.decodeString(174);
                    replaceConfigValue(setting21, setting58);
                    return;
                } else {
                    return;
                }
                break;
            case 3:
                if(platformId == 1 || platformId == 3 || platformId == 4) {
                    String setting74 = Setting.decodeString(175);
                    replaceConfigValue(setting22, setting74);
                    String setting75 = Setting.decodeString(176);
                    replaceConfigValue(setting13, setting75);
                    String setting76 = Setting.decodeString(177);
                    replaceConfigValue(setting14, setting76);
                    String setting77 = Setting.decodeString(178);
                    replaceConfigValue(setting15, setting77);
                    String setting78 = Setting.decodeString(179);
                    replaceConfigValue(setting21, setting78);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(180);
                    } else {
                        return;
                    }
                } else if(platformId == 6) {
                    String setting75 = Setting.decodeString(181);
                    replaceConfigValue(setting22, setting75);
                    String setting76 = Setting.decodeString(182);
                    replaceConfigValue(setting13, setting76);
                    String setting77 = Setting.decodeString(183);
                    replaceConfigValue(setting14, setting77);
                    String setting78 = Setting.decodeString(184);
                    replaceConfigValue(setting15, setting78);
                    String setting79 = Setting.decodeString(185);
                    replaceConfigValue(setting21, setting79);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(186);
                    } else {
                        return;
                    }
                } else if (platformId == 2) {
                    String setting76 = Setting.decodeString(187);
                    replaceConfigValue(setting22, setting76);
                    String setting77 = Setting.decodeString(188);
                    replaceConfigValue(setting13, setting77);
                    String setting78 = Setting.decodeString(189);
                    replaceConfigValue(setting14, setting78);
                    String setting79 = Setting.decodeString(190);
                    replaceConfigValue(setting15, setting79);
                    String setting80 = Setting.decodeString(191);
                    replaceConfigValue(setting21, setting80);
                    if(controlsSelected != true) {
                        requestedLabel = Setting.decodeString(192);
                    } else {
                        return;
                    }
                } else if (platformId == 5) {
                    String setting80 = Setting.decodeString(193);
                    replaceConfigValue(setting22, setting80);
                    String setting81 = Setting.decodeString(194);
                    replaceConfigValue(setting13, setting81);
                    String setting82 = Setting.decodeString(195);
                    replaceConfigValue(setting14, setting82);
                    String setting83 = Setting.decodeString(196);
                    replaceConfigValue(setting15, setting83);
                    String setting84 = Setting.decodeString(197);
                    replaceConfigValue(setting21, setting84);
                    return;
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        // Reached only for platforms 1, 2, 3, 4 and 6 with controlsSelected false. requestedLabel
        // is then the asset name picked above.
        copyAssetToExtra(requestedLabel);
    }

    /**
     * Copies the init asset to the platform's init path in 1024-byte chunks. Opening the output
     * stream replaces any existing file. Failures are only printed.
     */
    public void copyInitAsset() {
        try {
            InputStream inputStream = getActivity().getAssets().open(Setting.decodeString(198));
            FileOutputStream fileOutputStream = new FileOutputStream(getInitFilePath());

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presets lock or unlock the shadow and MSAA spinners and overwrite the reflection and blur
     * choices. Any choice the user made there is replaced whenever a preset is selected.
     */
    private class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (spinnerPresets.getSelectedItemPosition()) {
                case 0:
                    // Preset 0 disables shadows and MSAA and also resets them to 0, so locked
                    // spinners cannot hold a stale value.
                    spinnerShadow.setEnabled(false);
                    spinnerShadow.setClickable(false);
                    spinnerMSAA.setEnabled(false);
                    spinnerMSAA.setClickable(false);
                    spinnerStyles.setEnabled(true);
                    spinnerStyles.setClickable(true);
                    spinnerShadow.setSelection(0);
                    spinnerMSAA.setSelection(0);
                    spinnerRE.setSelection(0);
                    spinnerBL.setSelection(0);
                    break;
                case 1:
                    // Preset 1 disables shadows but does not reset them here. updatePresetLabel
                    // sets them to 0 when Accept is pressed.
                    spinnerShadow.setEnabled(false);
                    spinnerShadow.setClickable(false);
                    spinnerMSAA.setEnabled(true);
                    spinnerMSAA.setClickable(true);
                    spinnerStyles.setEnabled(true);
                    spinnerStyles.setClickable(true);
                    spinnerRE.setSelection(1);
                    spinnerBL.setSelection(0);
                    break;
                case 2:
                    spinnerShadow.setEnabled(true);
                    spinnerShadow.setClickable(true);
                    spinnerMSAA.setEnabled(true);
                    spinnerMSAA.setClickable(true);
                    spinnerStyles.setEnabled(true);
                    spinnerStyles.setClickable(true);
                    spinnerRE.setSelection(0);
                    spinnerBL.setSelection(0);
                    break;
                case 3:
                    spinnerShadow.setEnabled(true);
                    spinnerShadow.setClickable(true);
                    spinnerMSAA.setEnabled(true);
                    spinnerMSAA.setClickable(true);
                    spinnerStyles.setEnabled(true);
                    spinnerStyles.setClickable(true);
                    spinnerRE.setSelection(1);
                    spinnerBL.setSelection(0);
                    break;
                // Presets 4 to 6 share the highest reflection and blur positions.
                case 4:
                case 5:
                case 6:
                    spinnerShadow.setEnabled(true);
                    spinnerShadow.setClickable(true);
                    spinnerMSAA.setEnabled(true);
                    spinnerMSAA.setClickable(true);
                    spinnerStyles.setEnabled(true);
                    spinnerStyles.setClickable(true);
                    spinnerRE.setSelection(2);
                    spinnerBL.setSelection(1);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    }

    /**
     * The suffix is set only by a platform listener. Until then it is null, and the concatenation
     * yields a path ending in "null".
     */
    private String getConfigFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + configFileSuffix;
    }

    private String getExtraFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + extraFileSuffix;
    }

    private String getInitFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + initFileSuffix;
    }

    /**
     * Rewrites the value of one key in the platform's config file in place. The key is looked for
     * with a fixed prefix in front of it, and only the first occurrence is used. If the key is
     * absent, the file is not reopened for writing and stays as it was.
     */
    public void replaceConfigValue(String setting, String value) {
        try {
            FileInputStream fileInputStream = new FileInputStream(getConfigFilePath());
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            String fileContents = new String(buffer);


            String oldValue = Setting.decodeString(206) + setting;
            if (fileContents.contains(oldValue)) {

                int startIndex = fileContents.indexOf(oldValue);
                // Window of 80 characters starting at the key, cut short at the end of the file.
                String section = fileContents.substring(startIndex, Math.min(startIndex + 80, fileContents.length()));

                // The last delimiter inside the window marks where the old value ends. If there is
                // none, lastIndexOf gives -1, endIndex becomes startIndex - 1, the substring below
                // throws and nothing is written.
                int delimiterIndex = section.lastIndexOf(Setting.decodeString(207));
                // Example: key found at 500 and last delimiter at offset 42 of the window gives
                // endIndex 542, so characters 500 to 541 are replaced.
                int endIndex = startIndex + delimiterIndex;

                String oldSection = fileContents.substring(startIndex, endIndex);

                String beforeSection = fileContents.substring(0, endIndex);
                String afterSection = fileContents.substring(endIndex);
                // The replacement keeps the key prefix, inserts the new value and ends with its
                // own terminator, since the delimiter found above starts the kept tail.
                String newSection = oldValue + value + Setting.decodeString(208);
                beforeSection = beforeSection.replace(oldSection, newSection);


                // Opening the output stream truncates the file, so it is opened only after the
                // whole content has been read into memory.
                FileOutputStream fileOutputStream = new FileOutputStream(getConfigFilePath());
                fileOutputStream.write((beforeSection + afterSection).getBytes());

                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the named asset over the extra file in 1024-byte chunks. If the asset cannot be
     * opened, the exception is caught before the output file is created.
     */
    public void copyAssetToExtra(String assetFileName) {
        try {
            InputStream inputStream = getActivity().getAssets().open(assetFileName);
            FileOutputStream fileOutputStream = new FileOutputStream(getExtraFilePath());

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the in-app review flow on every platform click. A failed request is ignored, and
     * the launch result is not used.
     */
    public void showRateApp(){
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful() && getActivity() != null) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                });
            }
        });
    }

    /**
     * Each platform listener unchecks the other five buttons itself. It also sets the three file
     * suffixes, copies the init asset to the new init path, sets platformId, and marks a platform
     * as selected.
     */
    private class PlayGoogleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showRateApp();

            playgoogle.setChecked(true);
            china.setChecked(false);
            kr.setChecked(false);
            vn.setChecked(false);
            lite.setChecked(false);
            beta.setChecked(false);

            configFileSuffix = Setting.decodeString(270);
            extraFileSuffix = Setting.decodeString(271);
            initFileSuffix = Setting.decodeString(272);
            copyInitAsset();

            platformId = 1;

            spinnerPresets.setEnabled(true);
            spinnerPresets.setClickable(true);
            spinnerGraph.setEnabled(true);
            spinnerGraph.setClickable(true);
            spinnerStyles.setEnabled(true);
            spinnerStyles.setClickable(true);
            spinnerMSAA.setEnabled(true);
            spinnerMSAA.setClickable(true);
            spinnerShadow.setEnabled(true);
            spinnerShadow.setClickable(true);
            spinnerControls.setEnabled(true);
            spinnerControls.setClickable(true);
            spinnerGPU.setEnabled(true);
            spinnerGPU.setClickable(true);


            platformSelected = true;
        }
    }

    private class ChinaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showRateApp();

            playgoogle.setChecked(false);
            china.setChecked(true);
            kr.setChecked(false);
            vn.setChecked(false);
            lite.setChecked(false);
            beta.setChecked(false);

            configFileSuffix = Setting.decodeString(261);
            extraFileSuffix = Setting.decodeString(262);
            initFileSuffix = Setting.decodeString(263);
            copyInitAsset();

            platformId = 2;

            spinnerPresets.setEnabled(true);
            spinnerPresets.setClickable(true);
            spinnerGraph.setEnabled(true);
            spinnerGraph.setClickable(true);
            spinnerStyles.setEnabled(true);
            spinnerStyles.setClickable(true);
            spinnerMSAA.setEnabled(true);
            spinnerMSAA.setClickable(true);
            spinnerShadow.setEnabled(true);
            spinnerShadow.setClickable(true);
            spinnerControls.setEnabled(true);
            spinnerControls.setClickable(true);
            spinnerGPU.setEnabled(true);
            spinnerGPU.setClickable(true);


            platformSelected = true;
        }
    }

    private class KrClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showRateApp();

            playgoogle.setChecked(false);
            china.setChecked(false);
            kr.setChecked(true);
            vn.setChecked(false);
            lite.setChecked(false);
            beta.setChecked(false);

            configFileSuffix = Setting.decodeString(264);
            extraFileSuffix = Setting.decodeString(265);
            initFileSuffix = Setting.decodeString(266);
            copyInitAsset();

            platformId = 3;

            spinnerPresets.setEnabled(true);
            spinnerPresets.setClickable(true);
            spinnerGraph.setEnabled(true);
            spinnerGraph.setClickable(true);
            spinnerStyles.setEnabled(true);
            spinnerStyles.setClickable(true);
            spinnerMSAA.setEnabled(true);
            spinnerMSAA.setClickable(true);
            spinnerShadow.setEnabled(true);
            spinnerShadow.setClickable(true);
            spinnerControls.setEnabled(true);
            spinnerControls.setClickable(true);
            spinnerGPU.setEnabled(true);
            spinnerGPU.setClickable(true);


            platformSelected = true;
        }
    }

    private class VnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showRateApp();

            playgoogle.setChecked(false);
            china.setChecked(false);
            kr.setChecked(false);
            vn.setChecked(true);
            lite.setChecked(false);
            beta.setChecked(false);

            configFileSuffix = Setting.decodeString(258);
            extraFileSuffix = Setting.decodeString(259);
            initFileSuffix = Setting.decodeString(260);
            copyInitAsset();

            platformId = 4;

            spinnerPresets.setEnabled(true);
            spinnerPresets.setClickable(true);
            spinnerGraph.setEnabled(true);
            spinnerGraph.setClickable(true);
            spinnerStyles.setEnabled(true);
            spinnerStyles.setClickable(true);
            spinnerMSAA.setEnabled(true);
            spinnerMSAA.setClickable(true);
            spinnerShadow.setEnabled(true);
            spinnerShadow.setClickable(true);
            spinnerControls.setEnabled(true);
            spinnerControls.setClickable(true);
            spinnerGPU.setEnabled(true);
            spinnerGPU.setClickable(true);


            platformSelected = true;
        }
    }

    private class LiteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showRateApp();

            playgoogle.setChecked(false);
            china.setChecked(false);
            kr.setChecked(false);
            vn.setChecked(false);
            lite.setChecked(true);
            beta.setChecked(false);

            configFileSuffix = Setting.decodeString(267);
            extraFileSuffix = Setting.decodeString(268);
            initFileSuffix = Setting.decodeString(269);
            copyInitAsset();

            platformId = 5;

            // Lite disables every configurable spinner except FPS, blur and reflection. The Accept
            // path writes only the FPS settings for this platform.
            spinnerPresets.setEnabled(false);
            spinnerPresets.setClickable(false);
            spinnerGraph.setEnabled(false);
            spinnerGraph.setClickable(false);
            spinnerStyles.setEnabled(false);
            spinnerStyles.setClickable(false);
            spinnerMSAA.setEnabled(false);
            spinnerMSAA.setClickable(false);
            spinnerShadow.setEnabled(false);
            spinnerShadow.setClickable(false);
            spinnerControls.setEnabled(false);
            spinnerControls.setClickable(false);
            spinnerGPU.setEnabled(false);
            spinnerGPU.setClickable(false);


            platformSelected = true;
        }
    }

    private class BetaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showRateApp();

            playgoogle.setChecked(false);
            china.setChecked(false);
            kr.setChecked(false);
            vn.setChecked(false);
            lite.setChecked(false);
            beta.setChecked(true);

            configFileSuffix = Setting.decodeString(255);
            extraFileSuffix = Setting.decodeString(256);
            initFileSuffix = Setting.decodeString(257);
            copyInitAsset();

            platformId = 6;

            spinnerPresets.setEnabled(true);
            spinnerPresets.setClickable(true);
            spinnerGraph.setEnabled(true);
            spinnerGraph.setClickable(true);
            spinnerStyles.setEnabled(true);
            spinnerStyles.setClickable(true);
            spinnerMSAA.setEnabled(true);
            spinnerMSAA.setClickable(true);
            spinnerShadow.setEnabled(true);
            spinnerShadow.setClickable(true);
            spinnerControls.setEnabled(true);
            spinnerControls.setClickable(true);
            spinnerGPU.setEnabled(true);
            spinnerGPU.setClickable(true);


            platformSelected = true;
        }
    }

    public void highlightAcceptButton() {
        acceptButton.setBackgroundColor(Color.parseColor("#00e676"));
    }

    /**
     * Rebuilds the config file as the new label, a separator and the text between two markers.
     * Anything before the first marker and from the second marker on is dropped. Only runs when
     * the check marker is present; otherwise the file is left alone.
     */
    public void writeConfigHeader(String newValue) {
        try {
            FileInputStream fileInputStream = new FileInputStream(getConfigFilePath());
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            String fileContents = new String(buffer);

            if (fileContents.contains(Setting.decodeString(199))) {

                int startIndex = fileContents.indexOf(Setting.decodeString(200));
                int endIndex = fileContents.indexOf(Setting.decodeString(201));

                // If either marker is missing, indexOf returns -1 and substring throws. The
                // exception is caught, so the file stays unchanged, but the tail step below still
                // runs.
                String markedSection = fileContents.substring(startIndex, endIndex);

                markedSection.trim();

                FileOutputStream fileOutputStream = new FileOutputStream(getConfigFilePath());
                fileOutputStream.write((newValue + Setting.decodeString(202) + markedSection).getBytes());

                fileOutputStream.close();

            } else {
                fileContents.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs whether or not the header rewrite succeeded, because it sits outside the try block.
        writeConfigTail (newValue);
    }

    /**
     * Rewrites the file as the given value, a separator and everything from the tail marker to the
     * end of the file. It reads the file again, so it sees the result of writeConfigHeader.
     */
    public void writeConfigTail(String tailValue) {
        try {
            FileInputStream fileInputStream = new FileInputStream(getConfigFilePath());
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileInputStream.close();
            String fileContents = new String(buffer);

            if (fileContents.contains(Setting.decodeString(203))) {


                int startIndex = fileContents.indexOf(Setting.decodeString(204));


                // A missing tail marker makes startIndex -1 and substring throw. The exception is
                // caught and the file is left as the header step wrote it.
                String tail = fileContents.substring(startIndex);

                tail.trim();

                FileOutputStream fileOutputStream = new FileOutputStream(getConfigFilePath());
                fileOutputStream.write((tailValue + Setting.decodeString(205) + tail).getBytes());

                fileOutputStream.close();

            } else {
                fileContents.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onError(int requestCode, Throwable error) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the spinners only after a save has happened, detected by the marker key.
        // Missing entries default to position 0.
        if (sharedPrefs.contains(Setting.decodeString(219))) {
            spinnerGraph.setSelection(sharedPrefs.getInt(Setting.decodeString(220), 0));
            spinnerPresets.setSelection(sharedPrefs.getInt(Setting.decodeString(221), 0));
            spinnerFPS.setSelection(sharedPrefs.getInt(Setting.decodeString(222), 0));
            spinnerMSAA.setSelection(sharedPrefs.getInt(Setting.decodeString(223), 0));
            spinnerBL.setSelection(sharedPrefs.getInt(Setting.decodeString(224), 0));
            spinnerRE.setSelection(sharedPrefs.getInt(Setting.decodeString(225), 0));
            spinnerShadow.setSelection(sharedPrefs.getInt(Setting.decodeString(226), 0));
            spinnerStyles.setSelection(sharedPrefs.getInt(Setting.decodeString(227), 0));
            spinnerControls.setSelection(sharedPrefs.getInt(Setting.decodeString(228), 0));
            spinnerGPU.setSelection(sharedPrefs.getInt(Setting.decodeString(229), 0));
        }
    }

    /**
     * Saves every spinner position whenever the fragment pauses, so onResume can restore them.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(Setting.decodeString(209), spinnerGraph.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(210), spinnerPresets.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(211), spinnerFPS.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(212), spinnerMSAA.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(213), spinnerBL.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(214), spinnerRE.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(215), spinnerStyles.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(216), spinnerShadow.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(217), spinnerControls.getSelectedItemPosition());
        editor.putInt(Setting.decodeString(218), spinnerGPU.getSelectedItemPosition());
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
