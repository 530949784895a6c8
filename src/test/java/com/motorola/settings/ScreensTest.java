/*
 * Checks two simple screens under Robolectric. The carrier legal screen must show its string
 * resource and finish when carrier_legal_ok is clicked, and the hardware version screen must start
 * with an empty content view. setup() takes each activity through creation, start and resume
 * before any check.
 */
package com.motorola.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void carrierLegalShowsItsTextAndClosesOnItsButton() {
        CarrierLegalActivity activity =
                Robolectric.buildActivity(CarrierLegalActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.carrier_legal_text);
        assertEquals(activity.getString(R.string.carrier_legal_text), text.getText().toString());
        // Checked before the click, so the later isFinishing result comes from the button.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.carrier_legal_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hardwareVersionStartsBlank() {
        HardwareVersionPreference activity =
                Robolectric.buildActivity(HardwareVersionPreference.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount());
    }
}
