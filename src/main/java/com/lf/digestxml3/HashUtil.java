/*
 * Computes hex digests: an instance method hashes a string with a hand-written routine over
 * 64-byte blocks, and static methods hash files and directory trees through MessageDigest and
 * CRC32. digestHex drives the instance path in the order reset, update, finish, and transform
 * folds each full 64-byte block into the four-word state. The state, the bit count and the partial
 * block live in fields across those calls, so one digestHex call must finish before another starts
 * on the same instance. The directory methods walk listFiles and map each path to its per-file hex
 * string, dropping files that give null.
 */
package com.lf.digestxml3;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class HashUtil {

	private static final int ROUND1_SHIFT_A = 7;
	private static final int ROUND1_SHIFT_B = 12;
	private static final int ROUND1_SHIFT_C = 17;
	private static final int ROUND1_SHIFT_D = 22;
	private static final int ROUND2_SHIFT_A = 5;
	private static final int ROUND2_SHIFT_B = 9;
	private static final int ROUND2_SHIFT_C = 14;
	private static final int ROUND2_SHIFT_D = 20;
	private static final int ROUND3_SHIFT_A = 4;
	private static final int ROUND3_SHIFT_B = 11;
	private static final int ROUND3_SHIFT_C = 16;
	private static final int ROUND3_SHIFT_D = 23;
	private static final int ROUND4_SHIFT_A = 6;
	private static final int ROUND4_SHIFT_B = 10;
	private static final int ROUND4_SHIFT_C = 15;
	private static final int ROUND4_SHIFT_D = 21;

	/**
	 * finish takes between 1 and 64 bytes from this table: an index of 0 needs 56 bytes and an
	 * index of 56 needs 64.
	 */
	private static final byte PADDING[] = {
			-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Four chaining words; only their low 32 bits reach the output, because longsToBytes writes
	 * four bytes per word.
	 */
	private long[] digestState;

	/**
	 * Message length in bits, split into a low word and a high word; finish writes both as the
	 * trailing 8 bytes.
	 */
	private long[] bitCount;

	/**
	 * Holds the bytes of a block that is not yet full between update calls; the count held is
	 * (bitCount[0] / 8) mod 64.
	 */
	private byte[] buffer;

	private String hexDigest;

	private byte[] digestBytes;

	/**
	 * Each call starts from reset, so results do not depend on earlier calls; the bytes come from
	 * the platform default charset, and a null message throws.
	 */
	public String digestHex(String message) {
		reset();
		update(message.getBytes(), message.getBytes().length);
		finish();
		hexDigest = "";
		// 16 digest bytes, two characters each, give a 32-character uppercase string.
		for (int i = 0; i < 16; i++) {
			hexDigest += toHex(digestBytes[i]);
		}
		return hexDigest;
	}

	/**
	 * The arrays must exist before reset, because reset writes into bitCount and digestState.
	 */
	public HashUtil() {
		bitCount = new long[2];
		digestState = new long[4];
		buffer = new byte[64];
		digestBytes = new byte[16];
		reset();
	}

	private void reset() {
		bitCount[0] = bitCount[1] = 0L;
		digestState[0] = 1732584193L;
		digestState[1] = 4023233417L;
		digestState[2] = 2562383102L;
		digestState[3] = 271733878L;
	}

	private long auxF(long x1, long x2, long x3) {
		// Bitwise choice: where a bit of x1 is set it takes x2's bit, otherwise x3's.
		return x1 & x2 | ~x1 & x3;
	}

	private long auxG(long x1, long x2, long x3) {
		// Bitwise choice keyed on x3: x1's bit where x3 is set, x2's bit where it is clear.
		return x1 & x3 | x2 & ~x3;
	}

	private long auxH(long x1, long x2, long x3) {
		return x1 ^ x2 ^ x3;
	}

	private long auxI(long x1, long x2, long x3) {
		return x2 ^ (x1 | ~x3);
	}

	private long stepF(long value1, long value2, long value3, long value4,
			long word, long shift, long constant) {
		long x1 = value1 + (auxF(value2, value3, value4) + word + constant);
		// The cast to int makes this a 32-bit left rotation; with shift 7 it is (x << 7) | (x >>>
		// 25). value2 is then added in long arithmetic.
		return ((int) x1 << (int) shift | (int) x1 >>> (int) (32L - shift)) + value2;
	}

	private long stepG(long value1, long value2, long value3, long value4,
			long word, long shift, long constant) {
		long x1 = value1 + (auxG(value2, value3, value4) + word + constant);
		return ((int) x1 << (int) shift | (int) x1 >>> (int) (32L - shift)) + value2;
	}

	private long stepH(long value1, long value2, long value3, long value4,
			long word, long shift, long constant) {
		long x1 = value1 + (auxH(value2, value3, value4) + word + constant);
		return ((int) x1 << (int) shift | (int) x1 >>> (int) (32L - shift)) + value2;
	}

	private long stepI(long value1, long value2, long value3, long value4,
			long word, long shift, long constant) {
		long x1 = value1 + (auxI(value2, value3, value4) + word + constant);
		return ((int) x1 << (int) shift | (int) x1 >>> (int) (32L - shift)) + value2;
	}

	/**
	 * Appends length bytes of message; bytes that do not fill a 64-byte block wait in buffer for
	 * the next call or for finish.
	 */
	private void update(byte message[], int length) {
		byte value[] = new byte[64];
		// Bytes already waiting in buffer; after 70 bytes, 560 >>> 3 = 70, and 70 & 0x3f = 6.
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// The high word gets a carry when the sum comes out smaller than the amount added.
		if ((bitCount[0] += length << 3) < length << 3)
			bitCount[1]++;
		bitCount[1] += length >>> 29;
		int partSize = 64 - index;
		int p = 0;
		int inputIndex = 0;
		// Example: index 60 and length 10 give partSize 4, so 4 bytes complete the block and 6
		// bytes are carried over from offset 4.
		if (length >= partSize) {
			copyBytes(buffer, message, index, 0, partSize);
			transform(buffer);
			// The test inputIndex + 63 < length holds only while a whole 64-byte block remains in
			// message.
			for (inputIndex = partSize; (inputIndex + 63) < length; inputIndex += 64) {
				copyBytes(value, message, 0, inputIndex, 64);
				transform(value);
			}

			index = 0;
			p = inputIndex;
		} else {
			p = 0;
		}
		// In the else branch inputIndex is 0, so all length bytes are appended after the index
		// bytes already waiting.
		copyBytes(buffer, message, index, p, length - inputIndex);
	}

	private void finish() {
		byte[] bits = new byte[8];
		// The bit count is captured before padding, because the two update calls below raise it.
		longsToBytes(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Pads so the held bytes reach 56 mod 64, leaving room for the 8 count bytes: index 10
		// takes 46 bytes, and index 60 takes 60 bytes, because 60 + 60 = 120, which is 56 mod 64.
		int paddingLen = index >= 56 ? 120 - index : 56 - index;
		update(PADDING, paddingLen);
		update(bits, 8);
		// By now the last update has filled and transformed a whole block, so digestState is
		// final.
		longsToBytes(digestBytes, digestState, 16);
	}

	private void copyBytes(byte[] to, byte[] from, int tpos, int frompos, int len) {
		for (int i = 0; i < len; i++){
			to[tpos+i] = from[frompos+i];
		}
	}

	private void transform(byte buffer[]) {
		long a = digestState[0], b = digestState[1], c = digestState[2], d = digestState[3];
		long x[] = new long[16];
		bytesToLongs(x, buffer, 64);
		a = stepF(a, b, c, d, x[0], ROUND1_SHIFT_A, 0xd76aa478L);
		d = stepF(d, a, b, c, x[1], ROUND1_SHIFT_B, 0xe8c7b756L);
		c = stepF(c, d, a, b, x[2], ROUND1_SHIFT_C, 0x242070dbL);
		b = stepF(b, c, d, a, x[3], ROUND1_SHIFT_D, 0xc1bdceeeL);
		a = stepF(a, b, c, d, x[4], ROUND1_SHIFT_A, 0xf57c0fafL);
		d = stepF(d, a, b, c, x[5], ROUND1_SHIFT_B, 0x4787c62aL);
		c = stepF(c, d, a, b, x[6], ROUND1_SHIFT_C, 0xa8304613L);
		b = stepF(b, c, d, a, x[7], ROUND1_SHIFT_D, 0xfd469501L);
		a = stepF(a, b, c, d, x[8], ROUND1_SHIFT_A, 0x698098d8L);
		d = stepF(d, a, b, c, x[9], ROUND1_SHIFT_B, 0x8b44f7afL);
		c = stepF(c, d, a, b, x[10], ROUND1_SHIFT_C, 0xffff5bb1L);
		b = stepF(b, c, d, a, x[11], ROUND1_SHIFT_D, 0x895cd7beL);
		a = stepF(a, b, c, d, x[12], ROUND1_SHIFT_A, 0x6b901122L);
		d = stepF(d, a, b, c, x[13], ROUND1_SHIFT_B, 0xfd987193L);
		c = stepF(c, d, a, b, x[14], ROUND1_SHIFT_C, 0xa679438eL);
		b = stepF(b, c, d, a, x[15], ROUND1_SHIFT_D, 0x49b40821L);
		a = stepG(a, b, c, d, x[1], ROUND2_SHIFT_A, 0xf61e2562L);
		d = stepG(d, a, b, c, x[6], ROUND2_SHIFT_B, 0xc040b340L);
		c = stepG(c, d, a, b, x[11], ROUND2_SHIFT_C, 0x265e5a51L);
		b = stepG(b, c, d, a, x[0], ROUND2_SHIFT_D, 0xe9b6c7aaL);
		a = stepG(a, b, c, d, x[5], ROUND2_SHIFT_A, 0xd62f105dL);
		d = stepG(d, a, b, c, x[10], ROUND2_SHIFT_B, 0x2441453L);
		c = stepG(c, d, a, b, x[15], ROUND2_SHIFT_C, 0xd8a1e681L);
		b = stepG(b, c, d, a, x[4], ROUND2_SHIFT_D, 0xe7d3fbc8L);
		a = stepG(a, b, c, d, x[9], ROUND2_SHIFT_A, 0x21e1cde6L);
		d = stepG(d, a, b, c, x[14], ROUND2_SHIFT_B, 0xc33707d6L);
		c = stepG(c, d, a, b, x[3], ROUND2_SHIFT_C, 0xf4d50d87L);
		b = stepG(b, c, d, a, x[8], ROUND2_SHIFT_D, 0x455a14edL);
		a = stepG(a, b, c, d, x[13], ROUND2_SHIFT_A, 0xa9e3e905L);
		d = stepG(d, a, b, c, x[2], ROUND2_SHIFT_B, 0xfcefa3f8L);
		c = stepG(c, d, a, b, x[7], ROUND2_SHIFT_C, 0x676f02d9L);
		b = stepG(b, c, d, a, x[12], ROUND2_SHIFT_D, 0x8d2a4c8aL);
		a = stepH(a, b, c, d, x[5], ROUND3_SHIFT_A, 0xfffa3942L);
		d = stepH(d, a, b, c, x[8], ROUND3_SHIFT_B, 0x8771f681L);
		c = stepH(c, d, a, b, x[11], ROUND3_SHIFT_C, 0x6d9d6122L);
		b = stepH(b, c, d, a, x[14], ROUND3_SHIFT_D, 0xfde5380cL);
		a = stepH(a, b, c, d, x[1], ROUND3_SHIFT_A, 0xa4beea44L);
		d = stepH(d, a, b, c, x[4], ROUND3_SHIFT_B, 0x4bdecfa9L);
		c = stepH(c, d, a, b, x[7], ROUND3_SHIFT_C, 0xf6bb4b60L);
		b = stepH(b, c, d, a, x[10], ROUND3_SHIFT_D, 0xbebfbc70L);
		a = stepH(a, b, c, d, x[13], ROUND3_SHIFT_A, 0x289b7ec6L);
		d = stepH(d, a, b, c, x[0], ROUND3_SHIFT_B, 0xeaa127faL);
		c = stepH(c, d, a, b, x[3], ROUND3_SHIFT_C, 0xd4ef3085L);
		b = stepH(b, c, d, a, x[6], ROUND3_SHIFT_D, 0x4881d05L);
		a = stepH(a, b, c, d, x[9], ROUND3_SHIFT_A, 0xd9d4d039L);
		d = stepH(d, a, b, c, x[12], ROUND3_SHIFT_B, 0xe6db99e5L);
		c = stepH(c, d, a, b, x[15], ROUND3_SHIFT_C, 0x1fa27cf8L);
		b = stepH(b, c, d, a, x[2], ROUND3_SHIFT_D, 0xc4ac5665L);
		a = stepI(a, b, c, d, x[0], ROUND4_SHIFT_A, 0xf4292244L);
		d = stepI(d, a, b, c, x[7], ROUND4_SHIFT_B, 0x432aff97L);
		c = stepI(c, d, a, b, x[14], ROUND4_SHIFT_C, 0xab9423a7L);
		b = stepI(b, c, d, a, x[5], ROUND4_SHIFT_D, 0xfc93a039L);
		a = stepI(a, b, c, d, x[12], ROUND4_SHIFT_A, 0x655b59c3L);
		d = stepI(d, a, b, c, x[3], ROUND4_SHIFT_B, 0x8f0ccc92L);
		c = stepI(c, d, a, b, x[10], ROUND4_SHIFT_C, 0xffeff47dL);
		b = stepI(b, c, d, a, x[1], ROUND4_SHIFT_D, 0x85845dd1L);
		a = stepI(a, b, c, d, x[8], ROUND4_SHIFT_A, 0x6fa87e4fL);
		d = stepI(d, a, b, c, x[15], ROUND4_SHIFT_B, 0xfe2ce6e0L);
		c = stepI(c, d, a, b, x[6], ROUND4_SHIFT_C, 0xa3014314L);
		b = stepI(b, c, d, a, x[13], ROUND4_SHIFT_D, 0x4e0811a1L);
		a = stepI(a, b, c, d, x[4], ROUND4_SHIFT_A, 0xf7537e82L);
		d = stepI(d, a, b, c, x[11], ROUND4_SHIFT_B, 0xbd3af235L);
		c = stepI(c, d, a, b, x[2], ROUND4_SHIFT_C, 0x2ad7d2bbL);
		b = stepI(b, c, d, a, x[9], ROUND4_SHIFT_D, 0xeb86d391L);
		// Adds the block's result to the state from before the block, so every block builds on the
		// one before it.
		digestState[0] = digestState[0] + a;
		digestState[1] = digestState[1] + b;
		digestState[2] = digestState[2] + c;
		digestState[3] = digestState[3] + d;
	}

	/**
	 * Writes s bytes, four per long with the lowest byte first, so src needs at least s/4 entries
	 * and s should be a multiple of 4.
	 */
	private void longsToBytes(byte[] dst, long[] src, int s) {
		int i = 0;
		for (int ind = 0; i < s; ind++) {
			dst[i] = (byte) (int) (src[ind] & 0xffL);
			dst[i + 1] = (byte) (int) (src[ind] >>> 8 & 0xffL);
			dst[i + 2] = (byte) (int) (src[ind] >>> 16 & 0xffL);
			dst[i + 3] = (byte) (int) (src[ind] >>> 24 & 0xffL);
			i += 4;
		}

	}

	/**
	 * Inverse of longsToBytes: l bytes become l/4 words, assembled little-endian from unsigned
	 * bytes.
	 */
	private void bytesToLongs(long[] dst, byte[] src, int l) {
		int j = 0;
		for (int i = 0; j < l; i++) {
			dst[i] = unsignedByte(src[j]) | unsignedByte(src[j + 1]) << 8
					| unsignedByte(src[j + 2]) << 16
					| unsignedByte(src[j + 3]) << 24;
			j += 4;
		}

	}

	public static long unsignedByte(byte b) {
		// Masking undoes sign extension: -128 becomes 128 and -1 becomes 255.
		if (b < 0){
			return (long) (b & 0xff);
		}
		return (long) b;
	}

	public static String toHex(byte b) {
		char hexDigits[] = new char[16];
		hexDigits[0] = '0';
		hexDigits[1] = '1';
		hexDigits[2] = '2';
		hexDigits[3] = '3';
		hexDigits[4] = '4';
		hexDigits[5] = '5';
		hexDigits[6] = '6';
		hexDigits[7] = '7';
		hexDigits[8] = '8';
		hexDigits[9] = '9';
		hexDigits[10] = 'A';
		hexDigits[11] = 'B';
		hexDigits[12] = 'C';
		hexDigits[13] = 'D';
		hexDigits[14] = 'E';
		hexDigits[15] = 'F';
		char hexChars[] = new char[2];
		// b is sign-extended to int before the shift, and & 0xf keeps only the high nibble, so -1
		// gives "FF" and 10 gives "0A".
		hexChars[0] = hexDigits[b >>> 4 & 0xf];
		hexChars[1] = hexDigits[b & 0xf];
		return new String(hexChars);
	}

	/**
	 * Returns null for anything but a regular file, and on any read or algorithm error.
	 */
	public static String md5File(File f) {
		if (!f.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			int len;
			// Reads in 1024-byte chunks and feeds only the len bytes actually read.
			while ((len = in.read(buffer, 0, 1024)) != -1){
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// Signum 1 keeps the value non-negative, and %032X restores leading zero bytes, so 16
		// bytes always give 32 characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	/**
	 * Same contract as md5File.
	 */
	public static String sha1File(File f) {
		if (!f.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		try {
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(f);
			int len;
			while ((len = in.read(buffer, 0, 1024)) != -1){
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// 20 digest bytes give 40 characters, zero-padded the same way.
		return String.format("%040X", bigInt);
	}

	/**
	 * Returns lowercase hex padded to 8 digits, unlike the uppercase MD5 and SHA-1 strings.
	 * There is no isFile check: a missing file or a directory ends in FileNotFoundException and
	 * null.
	 */
	public static String crc32File(File f) {
		FileInputStream fis = null;
		CRC32 crc;
		try {
			fis = new FileInputStream(f);
			crc = new CRC32();
			// Each read passes the byte through crc, so draining the stream one byte at a time is
			// what computes the checksum.
			for (CheckedInputStream cis = new CheckedInputStream(fis, crc); cis.read() != -1;) {
				// do nothing.
			}
			return String.format("%08x", crc.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on both failure paths; fis may still be null if opening failed.
			closeQuietly(fis);
		}
	}

	/**
	 * Accepts null, and prints close failures instead of throwing them.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when dir is not a directory, and an empty map when listFiles gives null.
	 */
	public static Map md5Directory(File dir, boolean containSubDir) {
		if (!dir.isDirectory()){
			return null;
		}
		Map md5 = new HashMap();
		File files[] = dir.listFiles();
		if (files == null){
			return md5;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String hex;
			// When containSubDir is false a subdirectory falls through to md5File, which returns
			// null for it, so it is left out.
			if (f.isDirectory() && containSubDir) {
				md5.putAll(md5Directory(f, containSubDir));
			} else {
				hex = md5File(f);
				if (hex != null) {
					// Keys are the paths as built by listFiles, so nested entries carry their
					// parent's prefix and stay distinct.
					md5.put(f.getPath(), hex);
				}
			}
		}

		return md5;
	}

	public static Map sha1Directory(File dir, boolean containSubDir) {
		if (!dir.isDirectory()){
			return null;
		}
		Map sha1 = new HashMap();
		File files[] = dir.listFiles();
		if (files == null){
			return sha1;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String hex;
			if (f.isDirectory() && containSubDir) {
				// Same walk as md5Directory, with each file hashed by sha1File.
				sha1.putAll(sha1Directory(f, containSubDir));
			} else {
				hex = sha1File(f);
				if (hex != null) {
					sha1.put(f.getPath(), hex);
				}
			}
		}
		return sha1;
	}

	public static Map crc32Directory(File dir, boolean containSubDir) {
		if (!dir.isDirectory()){
			return null;
		}
		Map crc32 = new HashMap();
		File files[] = dir.listFiles();
		if (files == null){
			return crc32;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String hex;
			if (f.isDirectory() && containSubDir) {
				// With containSubDir false, a subdirectory reaches crc32File, fails to open with
				// FileNotFoundException, gives null and is skipped.
				crc32.putAll(crc32Directory(f, containSubDir));
			} else {
				hex = crc32File(f);
				if (hex != null) {
					crc32.put(f.getPath(), hex);
				}
			}
		}

		return crc32;
	}

}
