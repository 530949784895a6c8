/*
 * Supplies preference values under a fixed content authority. The hardware_version key is answered
 * with the CDMA telephony manager's hardware version string, and every other key falls back to the
 * base provider.
 */
package com.motorola.settings;

import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager;
import com.motorola.extensions.DynamicPreferenceDataProvider;

public class SettingsDynamicPrefsProvider extends DynamicPreferenceDataProvider {
    private static final String AUTHORITY = "com.motorola.settings.deviceinfo_prefprovider";

    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    protected String getString(String key) {
        if ("hardware_version".equals(key)) {
            return OemCdmaTelephonyManager.getHWVersion();
        } else {
            return super.getString(key);
        }
    }
}
