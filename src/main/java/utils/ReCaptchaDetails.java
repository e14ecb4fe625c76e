/*
 * Holds a reCAPTCHA check result as three values that are set once in the constructor and only
 * read afterwards.
 */
package utils;

/**
 * Outcome of a reCAPTCHA check.
 */
public class ReCaptchaDetails {
    private final boolean valid;
    private final boolean networkError;
    private final String tokenResult;

    public ReCaptchaDetails(boolean valid, boolean networkError, String tokenResult) {
        this.valid = valid;
        this.networkError = networkError;
        this.tokenResult = tokenResult;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public String getTokenResult() {
        return tokenResult;
    }
}
