/*
 * Converts between strings, char arrays and byte arrays through a Charset whose name comes from
 * decrypt. Each public converter maps null input to null and empty input to an empty array, and
 * encodes anything else. Encoded buffers are turned into exact-length arrays by the private
 * ByteBuffer overload. fromBytes decodes through toChars. Every call also updates the static
 * counters stateA and stateB, which are shared by all methods without locking.
 */
package com.talradex.internal;

import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public final class SConfig {
    private static char keyA = '\u6630';
    private static char keyC = '\ue6ee';
    private static char keyD = '\u2789';
    private static int stateA = 0;
    private static char keyB = '\u8328';
    private static int stateB = 1;


    public static byte[] toBytes(String value) {
        stateA = (stateB + 65) % 128;
        if ((stateB + 65) % 2 == 0) {
            if (value == null) {
                return null;
            }
        } else {
            int i4 = 75 / 0;
            if (value == null) {
                return null;
            }
        }
        if (!value.isEmpty()) {
            return toBytes(Charset.forName(decrypt("", 4 - TextUtils.indexOf("", '0', 0)).intern()).encode(value));
        }
        stateA = (stateB + 103) % 128;
        return new byte[0];
    }

    private static char[] toChars(byte... bytes) {
        // A null array yields ')', which differs from '4', so null is returned; any non-null array
        // yields '4' and falls through.
        if ((bytes == null ? ')' : '4') != '4') {
            stateA = (stateB + 41) % 128;
            return null;
        }
        // An empty array yields 'A', which differs from 'M', so an empty char array is returned
        // without touching the Charset.
        if ((bytes.length == 0 ? 'A' : 'M') != 'M') {
            stateB = (stateA + 95) % 128;
            return new char[0];
        }
        // AndroidCharacter.getMirror('0') returns '0' (48) because the digit has no mirror, so 48
        // - 43 = 5 characters of the decrypted name are kept.
        CharBuffer decode = Charset.forName(decrypt("", AndroidCharacter.getMirror('0') - 43).intern()).decode(ByteBuffer.wrap(bytes));
        // The CharBuffer's remaining length is used so the array holds exactly the decoded
        // characters and nothing more.
        char[] chars = new char[decode.length()];
        decode.get(chars);
        stateA = (stateB + 101) % 128;
        return chars;
    }

    public static byte[] toBytes(char... chars) {
        byte[] bytes;
        if ((chars == null ? '6' : ' ') != ' ') {
            stateA = (stateB + 55) % 128;
            return null;
        } else if ((chars.length == 0 ? '_' : ')') != ')') {
            stateB = (stateA + 43) % 128;
            return new byte[0];
        } else {
            float maxVolume = AudioTrack.getMaxVolume();
            // The kept length is 6 minus the sign of the maximum volume, so a positive maximum
            // such as 1.0 gives 5.
            bytes = toBytes(Charset.forName(decrypt("", 6 - (maxVolume > 0.0f ? 1 : (maxVolume == 0.0f ? 0 : -1))).intern()).encode(CharBuffer.wrap(chars)));
            stateA = (stateB + 61) % 128;
            return bytes;
        }
    }

    public static String fromBytes(byte... bytes) {
        char[] result;
        stateB = (stateA + 1) % 128;
        char[] chars = toChars(bytes);
        if (!(chars != null)) {
            stateA = (stateB + 65) % 128;
            stateA = (stateB + 9) % 128;
            if ((stateB + 9) % 2 == 0) {
                return null;
            }
            throw null;
        }
        result = chars;
        return new String(result);
    }

    private static byte[] toBytes(ByteBuffer byteBuffer) {
        stateA = (stateB + 3) % 128;
        // Charset.encode returns a buffer positioned at 0, and its limit can be smaller than its
        // capacity, so copying limit bytes drops the unused tail.
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        stateA = (stateB + 69) % 128;
        return bytes;
    }

    // Decrypts the string two chars at a time with a TEA-style cipher.
    private static String decrypt(String str, int length) {
        char[] encrypted = str != null ? str.toCharArray() : null;
        // DecryptState.index is static shared state, so the lock keeps concurrent calls from
        // interleaving their pair positions.
        synchronized (DecryptState.lock) {
            char[] decrypted = new char[encrypted.length];
            DecryptState.index = 0;
            char[] pair = new char[2];
            // The input must have an even length, because each step reads index and index + 1.
            while (DecryptState.index < encrypted.length) {
                pair[0] = encrypted[DecryptState.index];
                pair[1] = encrypted[DecryptState.index + 1];
                int sum = 58224;
                // There are 16 rounds, and sum falls by 40503 each round while the char casts keep
                // every half at 16 bits.
                for (int round = 0; round < 16; round++) {
                    pair[1] = (char) (pair[1] - ((((pair[0] << 4) + keyD) ^ (pair[0] + sum)) ^ ((pair[0] >>> 5) + keyC)));
                    pair[0] = (char) (pair[0] - ((((pair[1] << 4) + keyB) ^ (pair[1] + sum)) ^ ((pair[1] >>> 5) + keyA)));
                    sum -= 40503;
                }
                decrypted[DecryptState.index] = pair[0];
                decrypted[DecryptState.index + 1] = pair[1];
                DecryptState.index += 2;
            }
            // Only the first length characters are returned, so length must not exceed the
            // decrypted array size.
            return new String(decrypted, 0, length);
        }
    }
}
