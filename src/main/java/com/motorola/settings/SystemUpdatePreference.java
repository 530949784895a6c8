/*
 * Shows a screen of update entries and enables the firmware entry only while the phone is idle
 * and, on CDMA phones, not in emergency callback mode, in a call or roaming. onCreate finds the
 * four entries, removes the UICC unlock entry unless the device reports LTE on CDMA, and sets up a
 * call-state receiver whose messages reach mHandler and re-run updateFirmwareUpdatesPref. onResume
 * and onPause register and release that receiver and a service-state listener that disables the
 * firmware entry while roaming. Clicks start the system update activity or update services by
 * intent action.
 */
package com.motorola.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.PhoneStateIntentReceiver;

public class SystemUpdatePreference extends PreferenceActivity {
    private static final String TAG = "SystemUpdatePreference";

    // Message code delivered by PhoneStateIntentReceiver on call state changes
    private static final int EVENT_PHONE_STATE_CHANGED = 3;

    /**
     * These keys must match those in the system_update_preference resource; a key that is not
     * found leaves its field null.
     */
    private static String FIRMWARE_KEY = "updateFirmware";
    private static String PROFILE_KEY = "updateProfile";
    private static String PRL_KEY = "updatePRL";
    private static String UNLOCK_KEY = "UICCUnlock";

    private Preference pref_firmware;
    private Preference pref_profile;
    private Preference pref_prl;
    private Preference pref_unlock;

    private BroadcastReceiver mUpdateReceiver = null;
    /**
     * Stays null if PhoneFactory throws, and then updateFirmwareUpdatesPref changes nothing.
     */
    private Phone mPhone = null;
    private Context mContext = null;
    private PhoneStateIntentReceiver mPhoneStateReceiver = null;
    private PhoneStateListener mPhoneStateListener = null;
    private TelephonyManager mTelephonyManager = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = getApplicationContext();
        PreferenceScreen prefSet;

        addPreferencesFromResource(R.layout.system_update_preference);
        prefSet = getPreferenceScreen();
        if (prefSet != null) {
            pref_firmware = prefSet.findPreference(FIRMWARE_KEY);
            pref_profile = prefSet.findPreference(PROFILE_KEY);
            pref_prl = prefSet.findPreference(PRL_KEY);
            pref_unlock = prefSet.findPreference(UNLOCK_KEY);
        }

        if ((!allowFirmwareUpdate()) && (pref_firmware != null)) {
            Log.d(TAG, "firmware update is not allowed");
            pref_firmware.setEnabled(false);
        }

        // A RuntimeException here is logged and leaves mPhone null instead of ending onCreate.
        try {
           mPhone = PhoneFactory.getDefaultPhone();
        }catch (RuntimeException ex) {
           Log.e(TAG, ex.toString());
        }

        // A missing property defaults to LTE_ON_CDMA_TRUE, so the unlock entry is removed only
        // when the property reads LTE_ON_CDMA_FALSE.
        int lteOnCdma = SystemProperties.getInt("telephony.lteOnCdmaDevice",
                PhoneConstants.LTE_ON_CDMA_TRUE);

        if (lteOnCdma == PhoneConstants.LTE_ON_CDMA_FALSE) {
            if (prefSet != null && pref_unlock != null) {
                prefSet.removePreference(pref_unlock);
            }
        }

        // Watch for the phone state changes on this device
        mPhoneStateReceiver = new PhoneStateIntentReceiver(mContext, mHandler);
        // Call state changes arrive on mHandler as EVENT_PHONE_STATE_CHANGED, but only after
        // onResume calls registerIntent.
        mPhoneStateReceiver.notifyPhoneCallState(EVENT_PHONE_STATE_CHANGED);

        // This sets the state again from the call state and allowFirmwareUpdate.
        updateFirmwareUpdatesPref();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPhoneStateReceiver.registerIntent();
        // Refreshing here catches call or roaming changes made while paused, when neither the
        // receiver nor the listener was registered.
        updateFirmwareUpdatesPref();
        registerForPhoneStateIntents();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both are released here because onResume registers them again and makes a new listener
        // each time.
        mPhoneStateReceiver.unregisterIntent();
        unRegisterPhoneStateIntents();
    }

    /**
     * Created on the activity's main thread, so messages are handled there and the preference is
     * changed on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_PHONE_STATE_CHANGED:
                updateFirmwareUpdatesPref();
                break;
            }
        }
    };

    /**
     * The firmware entry is enabled only while the phone is idle and allowFirmwareUpdate
     * allows it. Ringing or an active call disables it.
     */
    private void updateFirmwareUpdatesPref() {
        // Example: a CDMA phone that is idle but roaming gets IDLE from getState, yet
        // allowFirmwareUpdate returns false, so the entry is disabled.
        if (mPhone != null && pref_firmware != null) {
           if (mPhone.getState() == PhoneConstants.State.IDLE && allowFirmwareUpdate()) {
              pref_firmware.setEnabled(true);
           }
           else {
              pref_firmware.setEnabled(false);
           }
        }
    }

    /**
     * Entries are matched by reference against those found in onCreate; true is returned for every
     * preference and super is never called.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
          if (pref_firmware == preference) {
               Intent intent = new Intent("android.settings.SYSTEM_UPDATE_SETTINGS");
               startActivity(intent);
          } else if (pref_profile == preference) {
               Intent intent = new Intent("com.motorola.android.intent.action.omadm.sprint.cidc");
               startService(intent);
          } else if (pref_prl == preference) {
               Intent intent = new Intent("com.motorola.android.intent.action.omadm.sprint.ciprl");
               startService(intent);
          } else if (pref_unlock == preference) {
               Intent intent = new Intent("com.motorola.android.intent.action.omadm.sprint.uicc_unlock");
               if (intent != null) {
                   startService(intent);
               } else {
                   Log.d(TAG, "can't new SprintClientIntent.ACTION_UICC_UNLOCK");
               }
          }
          return true;
    }

    /**
     * Only CDMA phones are restricted; for any other phone type this returns true whatever the
     * call or roaming state.
     */
    private boolean allowFirmwareUpdate() {
        int phoneType = TelephonyManager.getDefault().getPhoneType();
        if ( PhoneConstants.PHONE_TYPE_CDMA == phoneType) {
          if ((isECBOn()) || (isInPhoneCall()) || (isNetworkRoaming())) {
              return false;
          }
        }

        return true;
    }

    private boolean isECBOn(){
        // The flag is read as false when the property is absent.
        return SystemProperties.getBoolean("ril.cdma.inecmmode", false);
    }

    /**
     * Any state other than idle, ringing included, counts as a call; without the service this
     * reports false.
     */
    private boolean isInPhoneCall() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(
            Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } else {
            return false;
        }
    }

    /**
     * A missing telephony service counts as not roaming.
     */
    private boolean isNetworkRoaming() {
       boolean bRoaming = false;
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(
            Context.TELEPHONY_SERVICE);
        if (telephony != null && telephony.isNetworkRoaming()) {
            Log.i(TAG, "!! Phone in Roaming !!");
            bRoaming = true;
        }
        else {
            Log.i(TAG, "!! Phone not in roaming !!");
        }
        return bRoaming;
    }

    void registerForPhoneStateIntents() {
        // This listener only disables the entry; it is enabled again only through
        // updateFirmwareUpdatesPref.
        mPhoneStateListener = new PhoneStateListener() {
            public void onServiceStateChanged(ServiceState serviceState) {
                if (serviceState.getRoaming()) {
                    Log.i(TAG,"is roaming");
                    pref_firmware.setEnabled(false);
                }
            }
        };
        mTelephonyManager = (TelephonyManager)this.getSystemService(
            Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    void unRegisterPhoneStateIntents() {
        // Needs registerForPhoneStateIntents to have run first, since it uses the manager and
        // listener set there.
        mTelephonyManager.listen(mPhoneStateListener,
            PhoneStateListener.LISTEN_NONE);
    }

}
