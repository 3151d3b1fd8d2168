package com.belvinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Blurs a picture for the splash background.
 */
public class Blur {

	/** Box blur passes; three passes come close to a Gaussian blur. */
	private static final int PASSES = 3;

	/**
	 * A blurred copy of the bitmap (the source is left as it is). radius is the blur radius in
	 * pixels (1 or more; less returns a plain copy); alpha (0-255) is how much of the blurred
	 * picture shows over black, so values under 255 also darken it. Returns null for a null bitmap.
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius, int alpha) {
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);

		if (radius >= 1 && w > 0 && h > 0) {
			int[] tmp = new int[w * h];
			for (int i = 0; i < PASSES; i++) {
				boxBlur(pixels, tmp, w, h, radius, true);
				boxBlur(tmp, pixels, w, h, radius, false);
			}
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);

		int a = Math.max(0, Math.min(255, alpha));
		if (a == 255) {
			return blurred;
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setAlpha(a);
		canvas.drawBitmap(blurred, 0, 0, paint);
		return result;
	}

	/**
	 * One pass of a moving-average blur along rows (horizontal) or columns, each channel averaged
	 * over the 2 * radius + 1 pixels around it; edges repeat the border pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int window = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			long sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -radius; k <= radius; k++) {
				int p = in[start + clamp(k, length) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xFF;
				sg += (p >> 8) & 0xFF;
				sb += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = (int) ((sa / window) << 24 | (sr / window) << 16
						| (sg / window) << 8 | (sb / window));
				int leaving = in[start + clamp(i - radius, length) * step];
				int entering = in[start + clamp(i + radius + 1, length) * step];
				sa += (entering >>> 24) - (leaving >>> 24);
				sr += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
				sg += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
				sb += (entering & 0xFF) - (leaving & 0xFF);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
