/*
 * Checks that a Place survives Base64.encodeObject and decodeToObject with its name, coordinates
 * and set state intact. It also checks that text which cannot be decoded into an object fails with
 * IOException.
 */
package com.welbelia.daynight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welbelia.lunasolcallibrary.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

// L8: the saved place is kept as a Base64 string of the serialized Place
@RunWith(RobolectricTestRunner.class)
public class PlaceEncodingTest {

    @Test
    public void placeRoundTripsThroughBase64() throws Exception {
        Place place = new Place();
        place.setName("Tromsø");
        place.setLatitude(69.6492);
        place.setLongitude(18.9553);

        String encoded = Base64.encodeObject(place);
        // The output uses only the standard Base64 alphabet with trailing '=' padding, with no
        // line breaks or URL-safe characters.
        assertTrue(encoded.matches("[A-Za-z0-9+/]+=*"));
        Place decoded = (Place) Base64.decodeToObject(encoded);

        assertEquals("Tromsø", decoded.getName());
        assertEquals(69.6492, decoded.getLatitude(), 0);
        assertEquals(18.9553, decoded.getLongitude(), 0);
        // isSet is true after decoding because the name and both coordinates were set before
        // encoding.
        assertTrue(decoded.isSet());
    }

    @Test
    public void damagedTextThrowsIOException() {
        // Both a string with characters outside the alphabet and a string made only of Base64
        // characters must fail as IOException, not as some other exception.
        assertThrows(IOException.class, () -> Base64.decodeToObject("not base64!"));
        assertThrows(IOException.class, () -> Base64.decodeToObject("AAAA"));
    }
}
