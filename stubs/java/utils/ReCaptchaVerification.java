package utils;

import android.content.Context;

/**
 * Stand-in for the reCAPTCHA sign-in service, which is not available here: every check answers "not
 * valid" to the ReCaptchaStatus context.
 */
public class ReCaptchaVerification {

    public interface ReCaptchaStatus {
        void updateReCaptchaStatus(ReCaptchaDetails reCaptchaDetails);
    }

    public ReCaptchaVerification(Context context) {
        if (context instanceof ReCaptchaStatus) {
            ((ReCaptchaStatus) context).updateReCaptchaStatus(new ReCaptchaDetails(false, false, ""));
        }
    }

    public void stopVerification() {
    }
}
