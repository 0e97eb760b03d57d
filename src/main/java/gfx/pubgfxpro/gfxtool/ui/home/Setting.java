package gfx.pubgfxpro.gfxtool.ui.home;

public class Setting {

    private static final String[] placeholderRows       = {
            "",
            "",
            "",
            "",
            ""
    };
    private static final String[] charBlocks     = {
            ""
    };

}
