/*
 * Key names that the service and DataBuilder share for stored settings.
 */
package gfx.pubgfxpro.gfxtool;

public class DataPerson {

    // BOOLEANS
    public static String CROSS_STAT = "CROSS_STAT";

    // INTEGERS
    public static String CURRENT_CR_IMG_SIZE_TH = "CURRENT_CR_IMG_SIZE_TH";
    public static String CH_X = "CH_X";
    public static String CH_Y = "CH_Y";
    public static String CH_STYLE = "CH_STYLE";
    public static String CURRENT_CH_THEME_COLOR_INT = "CURRENT_CH_THEME_COLOR_INT";
    /**
     * Changing this value is what makes a running ChService rebuild its overlay.
     */
    public static String OPERATOR = "OPERATOR";
}
