package com.belrinix.membership.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one toast on screen at a time: making a new one cancels the one made before, so repeated
 * taps do not queue up the same message.
 */
public class SingleToast {

    private static Toast current;

    @SuppressLint("ShowToast")
    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context.getApplicationContext(), text, duration);
        return current;
    }
}
