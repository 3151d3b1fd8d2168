/*
 * Calls ALCUtils' static helpers directly and compares each result with an exact expected value,
 * including the fallbacks for missing, blank or malformed input.
 */
package com.belvinor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.belvinor.BelviNorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: resources found by name, theme colours read and written as the
 * server and the HTML templates use them, prices and distances formatted.
 */
@RunWith(RobolectricTestRunner.class)
public class ALCUtilsTest {

	@Test
	public void resourcesAreFoundByTypeAndName() {
		int id = ALCUtils.getResourceId("string", "app_name");
		// An existing resource has a non-zero id; an unknown name gives 0 rather than throwing.
		assertNotEquals(0, id);
		assertEquals(BelviNorApplication.getAppContext().getString(id), ALCUtils.getApplicationName());
		assertEquals(0, ALCUtils.getResourceId("string", "no_such_string"));
		// The server address is the api_server_url resource, ending with "/" as callers append "v2/...".
		String server = BelviNorApplication.getAppContext()
				.getString(ALCUtils.getResourceId("string", "api_server_url"));
		assertEquals(server, ALCSettings.API_SERVER_URL);
		assertTrue(server.endsWith("/"));
	}

	@Test
	public void themeColoursAreParsedAndWrittenBack() {
		assertEquals(0xFFFF8800, ALCUtils.getColorInt("#FF8800"));
		// Surrounding spaces and a missing "#" are accepted; six hex digits give an opaque colour
		// with alpha FF.
		assertEquals(0xFFFF8800, ALCUtils.getColorInt(" ff8800 "));
		// Eight digits keep the given alpha, here 80.
		assertEquals(0x80FF8800, ALCUtils.getColorInt("#80FF8800"));
		// Three digits double each digit: F80 becomes FF8800.
		assertEquals(0xFFFF8800, ALCUtils.getColorInt("#F80"));
		// A null or unparsable string falls back to black.
		assertEquals(Color.BLACK, ALCUtils.getColorInt(null));
		assertEquals(Color.BLACK, ALCUtils.getColorInt("not a colour"));

		// The written string drops the alpha: 0x80FF8800 gives "#FF8800".
		assertEquals("#FF8800", ALCUtils.getColorString(0x80FF8800));
		// The alpha is given as a two-digit hex string and put first.
		assertEquals("#99FF8800", ALCUtils.getColorStringWithAlpha(0xFFFF8800, "99"));
		// The expected value equals each channel times 0.8, rounded: FF (255) gives CC (204), 88
		// (136) gives 6D (109), and 0 stays 0.
		assertEquals(0xFFCC6D00, ALCUtils.makeColorDarker(0xFFFF8800));
		// Light colours get darker, dark ones lighter.
		assertEquals(0xFF808080, ALCUtils.invertColorBrightness(Color.WHITE, 0.5f));
		// With 0.5, both white and black land on the same mid-gray, 0x80 in every channel.
		assertEquals(0xFF808080, ALCUtils.invertColorBrightness(Color.BLACK, 0.5f));
	}

	@Test
	public void pricesAndDistancesAreFormatted() {
		// The result is padded to the given number of decimals.
		assertEquals("12.50", ALCUtils.decimalFormattedString(2, 12.5));
		// 2.345 rounds up to "2.35", and with 0 decimals 12.5 rounds up to "13".
		assertEquals("2.35", ALCUtils.decimalFormattedString(2, 2.345));
		assertEquals("13", ALCUtils.decimalFormattedString(0, 12.5));
		assertEquals(12.5, ALCUtils.getDecimalValue("12.50"), 0);
		// Thousands separators are accepted, and an empty string gives 0.
		assertEquals(1200.0, ALCUtils.getDecimalValue("1,200.00"), 0);
		assertEquals(0.0, ALCUtils.getDecimalValue(""), 0);
		// 2.345 to one decimal gives 2.3, and 0.9999 carries over to 1.0.
		assertEquals(2.3, ALCUtils.roundOfTODecimal(2.345, 1), 0);
		assertEquals(1.0, ALCUtils.roundOfTODecimal(0.9999, 1), 0);
		// Normalised versions compare part by part as numbers, so 1.10 ranks above 1.9.
		assertTrue(ALCUtils.normalisedVersion("1.10").compareTo(ALCUtils.normalisedVersion("1.9")) > 0);
	}
}
