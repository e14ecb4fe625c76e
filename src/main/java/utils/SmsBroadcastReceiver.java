/*
 * Passes the full text of each received SMS to the one listener bound through bindListener.
 * Broadcasts with any other action, or arriving while no listener is bound, are ignored.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the text of each received SMS to the bound listener.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance, including ones the system creates, reports to the
     * listener bound last.
     */
    private static SmsListener mListener;

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()) || mListener == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // A long SMS arrives in several parts. Joining their bodies in order gives the listener
        // the whole message as one string.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(sms.getMessageBody());
        }
        mListener.messageReceived(text.toString());
    }
}
