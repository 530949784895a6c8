/*
 * Shows the carrier_legal layout, and onClick closes the activity, so any view whose click handler
 * calls onClick acts as a dismiss button.
 */
package com.motorola.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CarrierLegalActivity extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.carrier_legal);
    }

    public void onClick(View v) {
        finish();
    }
}
