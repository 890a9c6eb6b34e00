package com.brirolor.board.util;

public class MqttHexUtils {

    /**
     * Each byte becomes two uppercase hex digits, e.g. {0x01, 0xAB} gives "01AB".
     */
    public static String getHexStringByBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The inverse of getHexStringByBytes; either case is accepted. Throws
     * IllegalArgumentException for an odd length or a character that is not a hex digit.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex string: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) (hi * 16 + lo);
        }
        return bytes;
    }
}
