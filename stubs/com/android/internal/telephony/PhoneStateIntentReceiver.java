/*
 * Stand-in for the platform's PhoneStateIntentReceiver, which android-all no longer has: it hands
 * each phone state broadcast to a handler as the message code it was given.
 */
package com.android.internal.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;

public class PhoneStateIntentReceiver extends BroadcastReceiver {
    private final Context mContext;
    private final Handler mTarget;
    private int mPhoneCallStateWhat;

    public PhoneStateIntentReceiver(Context context, Handler target) {
        mContext = context;
        mTarget = target;
    }

    public void notifyPhoneCallState(int what) {
        mPhoneCallStateWhat = what;
    }

    public void registerIntent() {
        mContext.registerReceiver(this,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void unregisterIntent() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sends on every broadcast, with code 0 if unset; the platform class sent only once
        // notifyPhoneCallState was called.
        mTarget.sendEmptyMessage(mPhoneCallStateWhat);
    }
}
