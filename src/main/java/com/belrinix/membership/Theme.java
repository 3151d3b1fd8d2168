package com.belrinix.membership;

import android.graphics.Color;

import java.util.Map;

/**
 * Colours of the member screens, given by the app through PuttiMember.getMemberView(). A key
 * missing from the map keeps the colour it had (the defaults below on the first call).
 */
public class Theme {

    /**
     * Keys of the map given to initTheme(), named as the fields they set, each with a colour as an
     * int (0xAARRGGBB).
     */
    public static final String KEY_HEADER_BG = "HEADER_BG";
    public static final String KEY_HEADER_FONT = "HEADER_FONT";
    public static final String KEY_MENU_HEADER_BG = "MENU_HEADER_BG";

    private static Theme instance;

    /**
     * Background of the member screens.
     */
    public int HEADER_BG = Color.WHITE;
    /**
     * Text, hints, underlines and icons on the member screens.
     */
    public int HEADER_FONT = Color.BLACK;
    /**
     * Header of the options drawer on the sign-up screen.
     */
    public int MENU_HEADER_BG = Color.LTGRAY;

    private Theme() {
    }

    public static Theme getInstance() {
        if (instance == null) {
            instance = new Theme();
        }
        return instance;
    }

    public void initTheme(Map<String, Integer> theme) {
        if (theme == null) {
            return;
        }
        HEADER_BG = colour(theme, KEY_HEADER_BG, HEADER_BG);
        HEADER_FONT = colour(theme, KEY_HEADER_FONT, HEADER_FONT);
        MENU_HEADER_BG = colour(theme, KEY_MENU_HEADER_BG, MENU_HEADER_BG);
    }

    private static int colour(Map<String, Integer> theme, String key, int current) {
        Integer value = theme.get(key);
        return (value != null) ? value : current;
    }
}
