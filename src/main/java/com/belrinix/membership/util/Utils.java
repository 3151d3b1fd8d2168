package com.belrinix.membership.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.belrinix.membership.Settings;

import java.lang.reflect.Field;

public class Utils {

    private static final String TAG = "PuttiMember";

    /**
     * Tints the text cursor of the field. From API 29 the cursor drawable can be set directly;
     * before that it is only reachable through the TextView's private fields, and when those are
     * missing the cursor keeps its own colour.
     */
    public static void setCursorDrawableColor(TextView textView, int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable cursor = textView.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                textView.setTextCursorDrawable(cursor);
            }
            return;
        }
        try {
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            int drawableRes = resField.getInt(textView);
            if (drawableRes == 0) {
                return;
            }

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(textView);

            Drawable drawable = textView.getContext().getResources().getDrawable(drawableRes).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);
            cursorField.set(editor, new Drawable[]{drawable, drawable});
        } catch (Exception e) {
            debugLog("cursor colour not set: " + e);
        }
    }

    /**
     * Logs only in debug mode (PuttiMember.debugMode()).
     */
    public static void debugLog(String message) {
        if (Settings.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
