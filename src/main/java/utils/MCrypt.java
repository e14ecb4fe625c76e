/*
 * Encrypts text with AES in CBC mode using the fixed key and IV. encrypt fills the last block with
 * spaces because the cipher adds no padding, and returns raw bytes that callers turn into text
 * with bytesToHex. decrypt reverses this: hex to bytes, decrypt, then strip the trailing fill.
 */
package utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC without padding: text is padded with spaces to whole blocks, and the padding is trimmed again
 * after decrypting. Ciphertext travels as hex. The server uses the same key and IV.
 */
public class MCrypt {
    public static final String KEY = "q7Rt2mVx9LpB4nKs";
    public static final String IV = "Hc3Zw8Ye1Ua6Do5F";

    /**
     * Builds a new Cipher for each call, so no cipher state carries over from one message to the
     * next.
     */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        // Rounds the length up to whole 16-byte blocks. A 20-byte text gets (20 + 15) / 16 * 16 =
        // 32 bytes, with 12 spaces after the text.
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(data, 0, padded, 0, data.length);
        return cipher(Cipher.ENCRYPT_MODE).doFinal(padded);
    }

    public byte[] decrypt(String hex) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(hexToBytes(hex.trim()));
        int n = data.length;
        // Strips every trailing space and zero byte. Text that really ends in spaces therefore
        // comes back without them.
        while (n > 0 && (data[n - 1] == ' ' || data[n - 1] == 0)) {
            n--;
        }
        return java.util.Arrays.copyOf(data, n);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes from printing a sign. The byte 0xAB gives
            // "ab", and each byte always gives two lowercase digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        // Each pair of hex digits makes one byte. With an odd length the last digit is dropped.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
