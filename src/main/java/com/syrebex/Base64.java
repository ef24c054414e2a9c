/*
 * Converts bytes to standard Base64 text with '=' padding and back again. Encoding uses one
 * alphabet array and decoding uses a 256-entry reverse table, and decoding skips characters
 * outside the alphabet.
 */
package com.syrebex;

import java.util.Arrays;

@SuppressWarnings("hiding")
public final class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	/**
	 * Maps a character code to its 6-bit value, or to -1 for a character that is skipped; '=' maps
	 * to 0, so padding adds zero bits.
	 */
	private static final int[] DECODE_TABLE = new int[256];
	static {
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, n = ALPHABET.length; i < n; i++)
			DECODE_TABLE[ALPHABET[i]] = i;
		DECODE_TABLE['='] = 0;
	}

	public static final String encode(byte[] bytes) {
		int len = bytes != null ? bytes.length : 0;
		if (len == 0)
			return "";
		int len_trio = (len / 3) * 3;
		// Gives four output characters for each started group of three bytes: 4 input bytes give
		// (3/3+1)*4 = 8 characters.
		char[] chars = new char[0 + ((len - 1) / 3 + 1) << 2];
		int char_pos = 0;
		int i;
		for (i = 0; i < len_trio;) {
			int i0 = bytes[i++] & 0xff;
			int i1 = bytes[i++] & 0xff;
			int i2 = bytes[i++] & 0xff;
			int trio = (i0 << 16) | (i1 << 8) | i2;
			chars[char_pos++] = ALPHABET[(trio >>> 18) & 0x3f];
			chars[char_pos++] = ALPHABET[(trio >>> 12) & 0x3f];
			chars[char_pos++] = ALPHABET[(trio >>> 6) & 0x3f];
			chars[char_pos++] = ALPHABET[trio & 0x3f];
		}
		int rem = len - len_trio;
		// Example: one byte 'M' (77) gives trio 77<<10 = 78848; 78848>>12 = 19 is 'T',
		// (78848>>>6)&63 = 16 is 'Q', and two '=' follow, giving "TQ==".
		if (rem > 0) {
			// remaining 1 or 2 bytes from end of bytes
			int i0 = bytes[i++] & 0xff;
			int i1 = (rem == 2) ? bytes[i] & 0xff : 0;
			int trio = (i0 << 10) | (i1 << 2);
			chars[chars.length - 4] = ALPHABET[(trio >> 12)];
			chars[chars.length - 3] = ALPHABET[(trio >>> 6) & 0x3f];
			chars[chars.length - 2] = (rem == 2) ? ALPHABET[trio & 0x3f] : '=';
			chars[chars.length - 1] = '=';
		}
		return new String(chars);
	}

	public static final byte[] decode(String string) {
		int len = string != null ? string.length() : 0;
		if (len == 0)
			return new byte[0];
		int num_invalid = 0;
		for (int i = 0; i < len; i++)
			if (DECODE_TABLE[string.charAt(i)] < 0)
				num_invalid++;
		// Only alphabet and '=' characters are counted, and they must form whole four-character
		// groups; otherwise null is returned.
		if ((len - num_invalid) % 4 != 0) {
			return null;
		}
		int count_pad = 0;
		// Walks back from the end while the table value is zero or below, counting the '=' it
		// passes; the walk stops before index 0.
		for (int i = len; i > 1 && DECODE_TABLE[string.charAt(--i)] <= 0;)
			if (string.charAt(i) == '=')
				count_pad++;
		// Example: "TQ==" has 4 counted characters, 4*6>>3 = 3, and subtracting 2 padding
		// characters gives 1 byte.
		int out_len = ((len - num_invalid) * 6 >> 3) - count_pad;
		byte[] out = new byte[out_len];
		for (int out_pos = 0, pos = 0; out_pos < out_len;) {
			int four_chars = 0;
			// Packs the next four counted characters into a 24-bit group, the first one in the top
			// bits; for a skipped character, i-- undoes the loop's i++.
			for (int i = 0; i < 4; i++)
				if (DECODE_TABLE[string.charAt(pos++)] >= 0)
					four_chars |= DECODE_TABLE[string.charAt(pos - 1)] << (18 - i * 6);
				else
					i--;
			out[out_pos++] = (byte) (four_chars >> 16);
			// The out_len checks drop the bytes that come only from padding in the last group.
			if (out_pos < out_len) {
				out[out_pos++] = (byte) (four_chars >> 8);
				if (out_pos < out_len)
					out[out_pos++] = (byte) four_chars;
			}
		}
		return out;
	}
}
