/*
 * Stand-in for the device's OEM CDMA telephony, which no registry serves: the hardware version
 * comes from a system property, so that a run or a test sets it.
 */
package com.motorola.android.telephony.cdma;

import android.os.SystemProperties;

public class OemCdmaTelephonyManager {

    public static String getHWVersion() {
        return SystemProperties.get("ro.boot.hardware.revision");
    }
}
