package com.garvivex.renie.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void textRoundTripsWithItsPasswordAndAWrongOneGivesNothing() {
        String encrypted = DataManager.encrypt("{\"title\":\"Bank\"}", "1234");
        assertNotEquals(encrypted, DataManager.encrypt("{\"title\":\"Bank\"}", "1234"));
        assertEquals("{\"title\":\"Bank\"}", DataManager.decrypt(encrypted, "1234"));
        assertEquals("", DataManager.decrypt(encrypted, "9999"));
        assertEquals("", DataManager.decrypt(encrypted, null));
    }
}
