/*
 * Queries the deviceinfo_prefprovider authority through the application's content resolver and
 * checks two things: hardware_version follows the ro.boot.hardware.revision property, and any
 * other key falls through to the base provider's null.
 */
package com.motorola.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsDynamicPrefsProviderTest {

    private static String query(String key) {
        Uri uri = Uri.parse("content://com.motorola.settings.deviceinfo_prefprovider/" + key);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null)) {
            // Assumes one row: a null cursor throws at moveToFirst, and an empty one throws at
            // getString.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void answersHardwareVersionFromTheDeviceAndLeavesOtherKeysToTheBase() {
        SystemProperties.set("ro.boot.hardware.revision", "P3A");
        assertEquals("P3A", query("hardware_version"));
        // A null here is a row holding null, not a failed query, since a missing row would throw
        // inside query.
        assertNull(query("serial_number"));
    }
}
