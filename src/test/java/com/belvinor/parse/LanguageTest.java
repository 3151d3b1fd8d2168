/*
 * Reads a Language from JSON with Jackson, writes it to a Parcel, rewinds the Parcel and rebuilds
 * a copy through CREATOR, checking that the three given texts come back and that an absent key
 * stays null.
 */
package com.belvinor.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void orderTextsReadFromTheServerSurviveTheTripBetweenScreens() throws Exception {
        Language language = new ObjectMapper().readValue(
                "{\"CANCELED\":\"Cancelled\",\"label_address\":\"Address\",\"label_status\":\"Status\"}",
                Language.class);

        Parcel parcel = Parcel.obtain();
        language.writeToParcel(parcel, 0);
        // Rewinds to the start, so createFromParcel reads from the first written value instead of
        // past the end of the data.
        parcel.setDataPosition(0);
        Language copy = Language.CREATOR.createFromParcel(parcel);

        assertEquals("Cancelled", copy.getCANCELED());
        assertEquals("Address", copy.getLabel_address());
        assertEquals("Status", copy.getLabel_status());
        assertNull(copy.getLabel_items());
    }
}
