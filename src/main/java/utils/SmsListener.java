/*
 * Callback that receives the text of an incoming SMS.
 */
package utils;

public interface SmsListener {
    void messageReceived(String messageText);
}
