package utils;

/**
 * Stand-in for the reCAPTCHA token check, a sign-in service not available here: no token is valid.
 */
public class TokenVerificationApi {

    public static boolean verifyReCaptchaUserToken(String token, String ipAddress) {
        return false;
    }
}
