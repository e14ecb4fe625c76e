/*
 * Turns SMS Retriever broadcasts into calls on an OTPReceiveListener set through setOTPListener. A
 * retrieved message goes to onOTPReceived, a timeout goes to onOTPTimeOut, and any other status
 * goes to onOTPReceivedError.
 */
package googlesmslistnerapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast and hands the message text to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {
    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action are dropped, and so are broadcasts that arrive before a
        // listener is set.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || otpListener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A missing status is handled as success; the full message text is passed on, so any code
        // in it has to be picked out by the listener.
        if (status == null || status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            otpListener.onOTPReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpListener.onOTPTimeOut();
        } else {
            otpListener.onOTPReceivedError(status.getStatusMessage());
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();

        void onOTPReceivedError(String error);
    }
}
