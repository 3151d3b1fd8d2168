/*
 * Starts CaptureActivity in QR mode with Robolectric and hands handleFrame a synthetic camera
 * frame built by frameWith. A frame holding a readable code must end the activity with the code's
 * text as its result; a blank frame must leave it running.
 */
package com.belvinor.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * The frame size used both for building frames and for the arguments to handleFrame.
	 */
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;

	private CaptureActivity startScanner() {
		Intent intent = new Intent().putExtra("scan_mode", "QR_CODE_MODE")
				.putExtra("tab_type", "tab_type_qrscanner");
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	/** An NV21 camera frame: the code drawn dark on light in the middle, grey chroma. */
	public static byte[] frameWith(String text) throws Exception {
		// NV21 layout: 320 × 240 = 76800 luma bytes, followed by half as many chroma bytes, giving
		// 115200 in all.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// All luma bytes start light at 200, then the chroma part is set to 128, the neutral
		// value, so the frame has no colour.
		Arrays.fill(frame, (byte) 200);
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		if (text != null) {
			// With a 200 × 200 code, left = (320 − 200) / 2 = 60 and top = (240 − 200) / 2 = 20,
			// which centres it.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			int left = (WIDTH - code.getWidth()) / 2;
			int top = (HEIGHT - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// Only the luma plane is written: dark modules become 20 and light ones 230.
					frame[(top + y) * WIDTH + left + x] = (byte) (code.get(x, y) ? 20 : 230);
				}
			}
		}
		return frame;
	}

	@Test
	public void aFrameWithACodeEndsTheScanWithItsText() throws Exception {
		CaptureActivity scanner = startScanner();

		assertTrue(scanner.handleFrame(frameWith("STAMP-4711"), WIDTH, HEIGHT));

		assertTrue(scanner.isFinishing());
		// A found code sets result code 1 and puts the text in the QR_RESULT extra.
		assertEquals(1, shadowOf(scanner).getResultCode());
		assertEquals("STAMP-4711", shadowOf(scanner).getResultIntent().getStringExtra("QR_RESULT"));
	}

	@Test
	public void aFrameWithoutACodeKeepsScanning() throws Exception {
		CaptureActivity scanner = startScanner();

		assertFalse(scanner.handleFrame(frameWith(null), WIDTH, HEIGHT));

		assertFalse(scanner.isFinishing());
	}
}
