/*
 * String scrambling and byte XOR helpers. encode reverses the string and remaps each digit and
 * ASCII letter by subtracting it from a constant chosen for its range; other characters pass
 * through. xorBytes XORs part of a byte array in place with a repeating key, using getKey when no
 * key is given, so a second call with the same key restores the bytes.
 */
package com.lanrovan.util;

/**
 * 数据加解密算法.
 */
public abstract class TextCodec {

    public static String encode(String plainText) {
        String encodeText = "";
        // Null and empty input both give an empty string.
        if (plainText != null && plainText.length() > 0) {
            StringBuffer buffer = new StringBuffer(plainText.length());
            for (int i = 0; i < plainText.length(); i++) {
                if (plainText.charAt(i) >= '0' && plainText.charAt(i) <= '9') {
                    // Inserting at index 0 reverses the order: "A1" becomes "8Z", because 'i' -
                    // '1' is '8' and 155 - 'A' is 'Z'.
                    buffer.insert(0, (char) ('i' - plainText.charAt(i)));

                } else if (plainText.charAt(i) >= 'a'
                        && plainText.charAt(i) <= 'z') {
                    buffer.insert(0, (char) ('Û' - plainText.charAt(i)));
                } else if (plainText.charAt(i) >= 'A'
                        && plainText.charAt(i) <= 'Z') {
                    buffer.insert(0, (char) (155 - plainText.charAt(i)));
                } else {
                    buffer.insert(0, plainText.charAt(i));
                }
            }
            encodeText = buffer.toString();
        } else {
            encodeText = "";
        }

        return encodeText;
    }

    public static byte[] getKey() {
        // Builds a new array on each call, using the platform default charset.
        byte[] key = "XOR_KEY_PLACEHOLDER".getBytes();

        return key;
    }

    public static byte[] xorBytes(byte[] value, int offset, int count,
                                  byte[] key) {

        // A null array, a count of zero or less, or an offset past the end returns the array
        // unchanged.
        if (value == null || count <= 0 || offset >= value.length) {
            return value;
        }

        if (key == null) {
            key = getKey();
        }

        // Clamps to the bytes left after offset: length 10, offset 8 and count 5 process 2 bytes.
        int length = Math.min(count, value.length - offset);
        for (int i = 0, k = 0; i < length; i++, k++) {
            // The key index wraps, so position offset + i uses key byte i modulo the key length.
            if (k >= key.length)
                k = 0;

            // Modifies the caller's array in place; the return value is that same array.
            value[offset + i] ^= key[k];
        }

        return value;
    }

}
