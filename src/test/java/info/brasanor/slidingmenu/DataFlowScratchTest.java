package info.brasanor.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import googlesmslistnerapi.SMSReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import easycom.et.evd.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataFlowScratchTest {
    @Test
    public void signIn() {
        server.StubServer.start();
        server.StubServer.reset();
        ActivitySignin a = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        ((EditText) a.findViewById(R.id.signin_username)).setText("pos1");
        ((EditText) a.findViewById(R.id.password)).setText("pass1");
        a.findViewById(R.id.btn_proceed).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        DatabaseHandler db = new DatabaseHandler(a);
        System.out.println("PRINTER " + db.getPrinterMode() + " PIN " + db.getAppPin()[0] + "/" + db.getAppPin()[1] + " VMN " + db.getVmn());
        // returning user forwards by itself
        ActivitySignin b = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        assertTrue(started(b, MainActivity.class));
        db.LogoutApp();
        ActivitySignin c = Robolectric.buildActivity(ActivitySignin.class).setup().get();
        assertFalse(started(c, MainActivity.class));
    }

    static boolean started(android.app.Activity a, Class<?> k) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            System.out.println("STARTED " + i);
            if (i.getComponent() != null && i.getComponent().getClassName().equals(k.getName())) return true;
        }
        return false;
    }

    @Test
    public void smsReceiver() {
        final String[] got = new String[1];
        SMSReceiver r = new SMSReceiver();
        r.setOTPListener(new SMSReceiver.OTPReceiveListener() {
            public void onOTPReceived(String otp) { got[0] = otp; }
            public void onOTPTimeOut() { got[0] = "timeout"; }
            public void onOTPReceivedError(String error) { got[0] = "err"; }
        });
        Bundle b = new Bundle();
        b.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        b.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "abcd hash");
        r.onReceive(RuntimeEnvironment.getApplication(), new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(b));
        assertEquals("abcd hash", got[0]);
    }
}
