/*
 * An activity that runs only the base creation step and never sets a content view.
 */
package com.motorola.settings;

import android.app.Activity;
import android.os.Bundle;

public class HardwareVersionPreference extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

}
