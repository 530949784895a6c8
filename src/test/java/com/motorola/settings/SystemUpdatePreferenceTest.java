/*
 * Drives the system update preference screen by changing phone state through Robolectric shadows,
 * system properties and PhoneFactory's static fields. Each test then checks the entries, whether
 * updateFirmware is enabled, and what each click starts. Most tests launch a fresh activity after
 * each change, so they check the state read at creation. One test keeps a single activity and
 * updates it through the call state broadcast and pause and resume. Static telephony state
 * outlives a test, so restoreDevice resets it after each one.
 */
package com.motorola.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.PreferenceScreen;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shadow covers every test here, and eachClickStartsItsAction needs it because its service
 * intents carry only an action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemUpdatePreferenceTest.TargetContextImpl.class)
public class SystemUpdatePreferenceTest {

    /** Refuses implicit service intents only from target 21 on, as the platform does. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class TargetContextImpl extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Above KITKAT (19) the parent's check runs; at or below it the check is skipped
            // entirely.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                    > Build.VERSION_CODES.KITKAT) {
                super.validateServiceIntent(service);
            }
        }
    }

    /**
     * Roaming, call state and service state are set on this shadow, while the phone type goes on
     * the shadow of TelephonyManager.getDefault().
     */
    private final ShadowTelephonyManager telephony = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));

    /** TelephonyManager.getDefault() and PhoneFactory keep their state from test to test. */
    @After
    public void restoreDevice() {
        // GSM is the starting type the tests assume: with it, roaming alone leaves updateFirmware
        // enabled at creation.
        shadowOf(TelephonyManager.getDefault()).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Clearing both fields keeps the mock phone of firmwareFollowsCallStateWhileInFront out of
        // later tests.
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", null);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", false);
    }

    private static boolean firmwareEnabled(SystemUpdatePreference activity) {
        return activity.getPreferenceScreen().findPreference("updateFirmware").isEnabled();
    }

    /**
     * Each call builds a new activity, so it reads the phone state as it stands at that moment.
     */
    private static SystemUpdatePreference launch() {
        return Robolectric.buildActivity(SystemUpdatePreference.class).setup().get();
    }

    /**
     * The broadcast carries no extras; idling the main looper runs the receiver and the handler
     * message it posts before the caller asserts.
     */
    private static void broadcastCallState() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsFourEntriesAndDropsUnlockWhenNotLteOnCdma() {
        assertEquals(4, launch().getPreferenceScreen().getPreferenceCount());

        // Setting the property to "0" removes UICCUnlock, which takes the count from four to
        // three.
        SystemProperties.set("telephony.lteOnCdmaDevice", "0");
        PreferenceScreen screen = launch().getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertNull(screen.findPreference("UICCUnlock"));
    }

    @Test
    public void creationDisablesFirmwareOnCdmaInEcbCallOrRoaming() {
        // Each launch changes one condition from the one before: GSM roaming gives enabled, CDMA
        // roaming disabled, CDMA alone enabled, and then an off-hook call or emergency callback
        // mode each give disabled.
        telephony.setIsNetworkRoaming(true);
        assertTrue(firmwareEnabled(launch()));

        shadowOf(TelephonyManager.getDefault()).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertFalse(firmwareEnabled(launch()));

        telephony.setIsNetworkRoaming(false);
        assertTrue(firmwareEnabled(launch()));

        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(firmwareEnabled(launch()));

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        SystemProperties.set("ril.cdma.inecmmode", "true");
        assertFalse(firmwareEnabled(launch()));
    }

    @Test
    public void firmwareFollowsCallStateWhileInFront() {
        // The mock becomes PhoneFactory's default phone, and its getState is what a call state
        // broadcast makes the activity read.
        Phone phone = mock(Phone.class);
        when(phone.getState()).thenReturn(PhoneConstants.State.IDLE);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", phone);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", true);
        shadowOf(TelephonyManager.getDefault()).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        SystemProperties.set("ril.cdma.inecmmode", "true");
        ActivityController<SystemUpdatePreference> controller =
                Robolectric.buildActivity(SystemUpdatePreference.class).setup();
        SystemUpdatePreference activity = controller.get();
        assertFalse(firmwareEnabled(activity));

        // The change shows only after the broadcast, so the handler rereads the emergency callback
        // property as well as the phone state.
        SystemProperties.set("ril.cdma.inecmmode", "false");
        broadcastCallState();
        assertTrue(firmwareEnabled(activity));

        when(phone.getState()).thenReturn(PhoneConstants.State.OFFHOOK);
        broadcastCallState();
        assertFalse(firmwareEnabled(activity));

        // While paused, a broadcast leaves the entry disabled even with the phone idle; resume
        // then re-evaluates it to enabled.
        controller.pause();
        when(phone.getState()).thenReturn(PhoneConstants.State.IDLE);
        broadcastCallState();
        assertFalse(firmwareEnabled(activity));

        controller.resume();
        assertTrue(firmwareEnabled(activity));
    }

    @Test
    public void roamingReportedToTheListenerDisablesFirmware() {
        SystemUpdatePreference activity = launch();
        assertTrue(firmwareEnabled(activity));

        // Reported through the listener, roaming disables updateFirmware with the phone type still
        // GSM, unlike at creation.
        ServiceState roaming = new ServiceState();
        roaming.setRoaming(true);
        telephony.setServiceState(roaming);
        assertFalse(firmwareEnabled(activity));
    }

    @Test
    public void eachClickStartsItsAction() {
        SystemUpdatePreference activity = launch();
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Every click must return true; services are read back in order because
        // getNextStartedService removes what it returns.
        assertTrue(activity.onPreferenceTreeClick(screen, screen.findPreference("updateFirmware")));
        assertEquals("android.settings.SYSTEM_UPDATE_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        String[][] services = { { "updateProfile", "cidc" }, { "updatePRL", "ciprl" },
                { "UICCUnlock", "uicc_unlock" } };
        for (String[] service : services) {
            assertTrue(activity.onPreferenceTreeClick(screen, screen.findPreference(service[0])));
            assertEquals("com.motorola.android.intent.action.omadm.sprint." + service[1],
                    shadowOf(activity).getNextStartedService().getAction());
        }
    }
}
