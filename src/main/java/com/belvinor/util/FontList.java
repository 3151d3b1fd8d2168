/*
 * Builds a lookup table from font names to raw resource ids of bundled font files, so text styling
 * can find a font file by name. The constructor fills the whole table at once, calling ALCUtils
 * for every entry, so each new instance repeats all of those lookups. getTTFFontFile reads the
 * table and falls back to the Helvetica entry when a name is missing, empty or unknown. The table
 * is a public field, so callers can read or change it directly.
 */
package com.belvinor.util;

import android.text.TextUtils;

import java.util.Hashtable;

public class FontList {

	/**
	 * Keys are case-sensitive font names with weight and style suffixes; values are the ids
	 * ALCUtils returns for "raw" resources. The Hashtable synchronizes each call but rejects null
	 * keys.
	 */
	public Hashtable<String, Integer> mBelviNorFontTable = null;

	public FontList() {
		
		// Filled here and nowhere else in this class; a key put twice would keep only its last id.
		mBelviNorFontTable = new Hashtable<String, Integer>();

		// font file mapping
		mBelviNorFontTable.put("AmericanTypewriter",
				ALCUtils.getResourceId("raw", "amrtypen"));
		// Each weight or style is a separate key pointing to its own file, so "AmericanTypewriter"
		// and "AmericanTypewriter-Bold" resolve independently.
		mBelviNorFontTable.put("AmericanTypewriter-Bold",
				ALCUtils.getResourceId("raw", "american_typewriter_bold_bt"));
		mBelviNorFontTable.put("ArialRoundedMTBold",
				ALCUtils.getResourceId("raw", "arlrdbd"));
		mBelviNorFontTable.put("BodoniSvtyTwoITCTT-Book",
				ALCUtils.getResourceId("raw", "bodoni_svtytwo_sc_itc_tt_book"));
		mBelviNorFontTable.put(
				"BodoniSvtyTwoITCTT-Bold",
				ALCUtils.getResourceId("raw", "bodoni_svtytwo_os_itc_tt_bold"));
		mBelviNorFontTable.put("Cochin",
				ALCUtils.getResourceId("raw", "cochin_lt"));
		mBelviNorFontTable.put("Cochin-Bold",
				ALCUtils.getResourceId("raw", "cochin_lt_bold"));
		mBelviNorFontTable.put("Copperplate-Bold",
				ALCUtils.getResourceId("raw", "copperplate_bold"));
		mBelviNorFontTable.put("Courier",
				ALCUtils.getResourceId("raw", "courier_normal_regular"));
		mBelviNorFontTable.put("Courier-Bold",
				ALCUtils.getResourceId("raw", "courier_bold_regular"));
		mBelviNorFontTable.put("Georgia",
				ALCUtils.getResourceId("raw", "georgia"));
		mBelviNorFontTable.put("Georgia-Bold",
				ALCUtils.getResourceId("raw", "georgiab"));
		// getTTFFontFile unboxes this entry unconditionally, so it must remain in the table.
		mBelviNorFontTable.put("Helvetica",
				ALCUtils.getResourceId("raw", "helvetica"));
		mBelviNorFontTable.put("Helvetica-Bold",
				ALCUtils.getResourceId("raw", "helvetica_bold"));
		mBelviNorFontTable.put("MarkerFelt-Thin",
				ALCUtils.getResourceId("raw", "maft"));
		mBelviNorFontTable.put("Optima-Bold",
				ALCUtils.getResourceId("raw", "optima_bold"));
		mBelviNorFontTable.put("OpenSans-Bold",
				ALCUtils.getResourceId("raw", "opensans_bold"));
		mBelviNorFontTable.put("OpenSans-BoldItalic",
				ALCUtils.getResourceId("raw", "opensans_bolditalic"));
		mBelviNorFontTable.put("OpenSans-ExtraBold",
				ALCUtils.getResourceId("raw", "opensans_extrabold"));
		mBelviNorFontTable.put("OpenSans-ExtraBoldItalic",
				ALCUtils.getResourceId("raw", "opensans_extrabolditalic"));
		
		// The OpenSans family covers every weight and italic pairing as separate keys; a name such
		// as "OpenSans-Medium" is not listed and would get the Helvetica fallback.
		mBelviNorFontTable.put("OpenSans-Italic",
				ALCUtils.getResourceId("raw", "opensans_italic"));
		mBelviNorFontTable.put("OpenSans-Light",
				ALCUtils.getResourceId("raw", "opensans_light"));
		mBelviNorFontTable.put("OpenSans-LightItalic",
				ALCUtils.getResourceId("raw", "opensans_lightitalic"));
		mBelviNorFontTable.put("OpenSans-Regular",
				ALCUtils.getResourceId("raw", "opensans_regular"));
		mBelviNorFontTable.put("OpenSans-Semibold",
				ALCUtils.getResourceId("raw", "opensans_semibold"));
		mBelviNorFontTable.put("OpenSans-SemiboldItalic",
				ALCUtils.getResourceId("raw", "opensans_semibolditalic"));
		mBelviNorFontTable.put("Arial-BoldItalicMT",
				ALCUtils.getResourceId("raw", "opensans_semibolditalic"));
		
		mBelviNorFontTable.put("Arial-BoldMT",
				ALCUtils.getResourceId("raw", "arial_boldmt"));
		mBelviNorFontTable.put("Arial-ItalicMT",
				ALCUtils.getResourceId("raw", "arial_italicmt"));
		mBelviNorFontTable.put("ArialMT",
				ALCUtils.getResourceId("raw", "arialmt"));
		mBelviNorFontTable.put("ChalkboardSE-Bold",
				ALCUtils.getResourceId("raw", "chalkboardse_bold"));
		mBelviNorFontTable.put("Cochin-BoldItalic",
				ALCUtils.getResourceId("raw", "cochin_bolditalic"));
		mBelviNorFontTable.put("Copperplate",
				ALCUtils.getResourceId("raw", "copperplate"));
		mBelviNorFontTable.put("Didot-Bold",
				ALCUtils.getResourceId("raw", "didot_bold"));
		mBelviNorFontTable.put("Didot",
				ALCUtils.getResourceId("raw", "didot"));
		mBelviNorFontTable.put("Futura-CondensedExtraBold",
				ALCUtils.getResourceId("raw", "futura_condensedextrabold"));
		mBelviNorFontTable.put("Futura-CondensedMedium",
				ALCUtils.getResourceId("raw", "futura_condensedmedium"));
		mBelviNorFontTable.put("Futura-Medium",
				ALCUtils.getResourceId("raw", "futura_medium"));
		mBelviNorFontTable.put("Futura-MediumItalic",
				ALCUtils.getResourceId("raw", "futura_mediumitalic"));
		mBelviNorFontTable.put("GillSans-Bold",
				ALCUtils.getResourceId("raw", "gillsans_bold"));
		mBelviNorFontTable.put("GillSans-BoldItalic",
				ALCUtils.getResourceId("raw", "gillsans_bolditalic"));
		mBelviNorFontTable.put("GillSans-Italic",
				ALCUtils.getResourceId("raw", "gillsans_italic"));
		mBelviNorFontTable.put("GillSans-Light",
				ALCUtils.getResourceId("raw", "gillsans_light"));
		mBelviNorFontTable.put("GillSans-LightItalic",
				ALCUtils.getResourceId("raw", "gillsans_lightitalic"));
		mBelviNorFontTable.put("GillSans",
				ALCUtils.getResourceId("raw", "gillsans"));
		// HelveticaNeue variants are distinct from the plain Helvetica keys above; the fallback
		// uses plain "Helvetica", never "HelveticaNeue".
		mBelviNorFontTable.put("HelveticaNeue-Bold",
				ALCUtils.getResourceId("raw", "helveticaneue_bold"));
		mBelviNorFontTable.put("HelveticaNeue-BoldItalic",
				ALCUtils.getResourceId("raw", "helveticaneue_bolditalic"));
		mBelviNorFontTable.put("HelveticaNeue-CondensedBlack",
				ALCUtils.getResourceId("raw", "helveticaneue_condensedblack"));
		mBelviNorFontTable.put("HelveticaNeue-CondensedBold",
				ALCUtils.getResourceId("raw", "helveticaneue_condensedbold"));
		mBelviNorFontTable.put("HelveticaNeue-Italic",
				ALCUtils.getResourceId("raw", "helveticaneue_italic"));
		mBelviNorFontTable.put("HelveticaNeue-Light",
				ALCUtils.getResourceId("raw", "helveticaneue_light"));
		mBelviNorFontTable.put("HelveticaNeue-LightItalic",
				ALCUtils.getResourceId("raw", "helveticaneue_lightitalic"));
		mBelviNorFontTable.put("HelveticaNeue-Medium",
				ALCUtils.getResourceId("raw", "helveticaneue_medium"));
		mBelviNorFontTable.put("HelveticaNeue-UltraLight",
				ALCUtils.getResourceId("raw", "helveticaneue_ultralight"));
		mBelviNorFontTable.put("HelveticaNeue-UltraLightItalic",
				ALCUtils.getResourceId("raw",
						"helveticaneue_ultralightitalic"));
		// A family's base name is its own key, separate from its suffixed variants.
		mBelviNorFontTable.put("HelveticaNeue",
				ALCUtils.getResourceId("raw", "helveticaneue"));
		mBelviNorFontTable.put("MarkerFelt-Wide",
				ALCUtils.getResourceId("raw", "markerfelt_wide"));
		mBelviNorFontTable.put("Noteworthy-Bold",
				ALCUtils.getResourceId("raw", "noteworthy_bold"));
		mBelviNorFontTable.put("Palatino-Bold",
				ALCUtils.getResourceId("raw", "palatino_bold"));
		mBelviNorFontTable.put("Palatino-BoldItalic",
				ALCUtils.getResourceId("raw", "palatino_bolditalic"));
		mBelviNorFontTable.put("TimesNewRomanPS-BoldMT",
				ALCUtils.getResourceId("raw", "timesnewromanps_boldmt"));
		mBelviNorFontTable.put("TimesNewRomanPSMT",
				ALCUtils.getResourceId("raw", "timesnewromanpsmt"));
		mBelviNorFontTable.put("Verdana-Bold",
				ALCUtils.getResourceId("raw", "verdana_bold"));
		// Any name not entered up to this point is unknown to the table, and getTTFFontFile
		// returns the Helvetica id for it.
		mBelviNorFontTable.put("Verdana",
				ALCUtils.getResourceId("raw", "verdana"));
	}

	/**
	 * Returns font file id, falling back to Helvetica for unknown names.
	 */
	public int getTTFFontFile(String pFontName) {

		// Starts from the Helvetica id, unboxed to int; if that key were missing, get would return
		// null and the unboxing would throw a NullPointerException.
		int font = mBelviNorFontTable.get("Helvetica");

		// The emptiness check must run first because Hashtable.containsKey throws on null;
		// matching is exact, so "helvetica-bold" misses and falls back to Helvetica.
		if (!TextUtils.isEmpty(pFontName)
				&& mBelviNorFontTable.containsKey(pFontName)) {
			font = mBelviNorFontTable.get(pFontName);
		}
		return font;
	}
}
