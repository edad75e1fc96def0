/*
 * Produces hex digests of strings and files, and maps from file path to digest for whole
 * directories. hashString runs a self-contained block routine: reset loads the four state words,
 * update feeds bytes through a 64-byte carry buffer into processBlock one full block at a time,
 * and finish pads, appends the bit count and writes the state out as 16 bytes. That routine keeps
 * its state in instance fields, so each hash must go reset, update, finish in that order. The
 * static file methods instead stream through MessageDigest or CRC32, and the directory methods
 * walk listFiles and collect results into a HashMap.
 */
package com.lf.util13;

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

public class FileDigest {
	/**
	 * Returns 32 uppercase hex characters, two per digest byte, for the string's bytes in the
	 * platform default charset; reset at the start lets one instance be reused for successive
	 * strings.
	 */
	public String hashString(String message) {
		reset();
		update(message.getBytes(), message.getBytes().length);
		finish();
		// Cleared first because the field still holds the previous call's result.
		hexDigest = "";
		for (int i = 0; i < 16; ++i)
			hexDigest += toHex(digest[i]);

		return hexDigest;
	}

	/**
	 * Allocates four chaining words held in longs, a two-word bit counter (low word first), the
	 * 64-byte carry buffer and the 16 output bytes.
	 */
	public FileDigest() {
		state = new long[4];
		bitCount = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * buffer is not cleared; once bitCount is zero, update starts writing at index 0 and
	 * overwrites any leftover bytes.
	 */
	private void reset() {
		bitCount[0] = bitCount[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * Only the low 32 bits of these results matter: each step casts its sum to int before
	 * rotating, encodeLongs masks out bytes, and the low 32 bits of a long sum depend only on the
	 * operands' low 32 bits.
	 */
	private long funcF(long x, long y, long z) {
		return x & y | ~x & z;
	}

	private long funcG(long x, long y, long z) {
		return x & z | y & ~z;
	}

	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/**
	 * Adds the mix, the message word and the constant to a, rotates the low 32 bits left by s,
	 * then adds b; example: s = 7 turns a low word of 0x80000001 into 0x000000C0 before b is
	 * added.
	 */
	private long stepF(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcF(b, c, d) + x + ac;
		return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	private long stepG(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcG(b, c, d) + x + ac;
		return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	private long stepH(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcH(b, c, d) + x + ac;
		return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	private long stepI(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcI(b, c, d) + x + ac;
		return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
	}

	/**
	 * index is the number of bytes already waiting in buffer, taken from the bit count mod 64
	 * bytes; if the input reaches the end of the buffer, the first partLen bytes complete it, each
	 * further whole 64-byte chunk is processed straight from input, and the tail is copied into
	 * buffer. Example: 10 bytes buffered and length 150 gives partLen 54, one direct block from
	 * bytes 54 to 117, and 32 bytes left buffered at index 0.
	 */
	private void update(byte input[], int length) {
		byte block[] = new byte[64];
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// The bit count is kept as two words, low then high; finish writes both out as the 8-byte
		// length trailer.
		if ((bitCount[0] += length << 3) < (long) (length << 3))
			++bitCount[1];
		bitCount[1] += length >>> 29;
		int partLen = 64 - index;
		int i;
		if (length >= partLen) {
			copyBytes(buffer, input, index, 0, partLen);
			processBlock(buffer);
			for (i = partLen; i + 63 < length; i += 64) {
				copyBytes(block, input, 0, i, 64);
				processBlock(block);
			}

			index = 0;
		} else {
			i = 0;
		}
		copyBytes(buffer, input, index, i, length - i);
	}

	/**
	 * The count is encoded before padding because the padding's own update calls raise bitCount.
	 * Padding brings the byte count to 56 mod 64, so the 8-byte trailer ends a block; example: 3
	 * bytes gives padLen 53, 100 bytes gives index 36 and padLen 20, and 60 bytes gives padLen 60,
	 * spilling into one extra block.
	 */
	private void finish() {
		byte bits[] = new byte[8];
		encodeLongs(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		int padLen = index < 56 ? 56 - index : 120 - index;
		update(PADDING, padLen);
		update(bits, 8);
		encodeLongs(digest, state, 16);
	}

	private void copyBytes(byte dest[], byte src[], int destPos, int srcPos, int len) {
		for (int i = 0; i < len; i++)
			dest[destPos + i] = src[srcPos + i];

	}

	/**
	 * Decodes the block into sixteen little-endian words, runs four rounds of sixteen steps on
	 * working copies of the state, rotating which of a, d, c, b is updated. Each round reads the
	 * words in its own order: round 2 starts at x[1] stepping by 5, round 3 at x[5] stepping by 3,
	 * round 4 at x[0] stepping by 7, all mod 16.
	 */
	private void processBlock(byte block[]) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		decodeBytes(x, block, 64);
		a = stepF(a, b, c, d, x[0], ROUND1_SHIFT_0, 0xd76aa478L);
		d = stepF(d, a, b, c, x[1], ROUND1_SHIFT_1, 0xe8c7b756L);
		c = stepF(c, d, a, b, x[2], ROUND1_SHIFT_2, 0x242070dbL);
		b = stepF(b, c, d, a, x[3], ROUND1_SHIFT_3, 0xc1bdceeeL);
		a = stepF(a, b, c, d, x[4], ROUND1_SHIFT_0, 0xf57c0fafL);
		d = stepF(d, a, b, c, x[5], ROUND1_SHIFT_1, 0x4787c62aL);
		c = stepF(c, d, a, b, x[6], ROUND1_SHIFT_2, 0xa8304613L);
		b = stepF(b, c, d, a, x[7], ROUND1_SHIFT_3, 0xfd469501L);
		a = stepF(a, b, c, d, x[8], ROUND1_SHIFT_0, 0x698098d8L);
		d = stepF(d, a, b, c, x[9], ROUND1_SHIFT_1, 0x8b44f7afL);
		c = stepF(c, d, a, b, x[10], ROUND1_SHIFT_2, 0xffff5bb1L);
		b = stepF(b, c, d, a, x[11], ROUND1_SHIFT_3, 0x895cd7beL);
		a = stepF(a, b, c, d, x[12], ROUND1_SHIFT_0, 0x6b901122L);
		d = stepF(d, a, b, c, x[13], ROUND1_SHIFT_1, 0xfd987193L);
		c = stepF(c, d, a, b, x[14], ROUND1_SHIFT_2, 0xa679438eL);
		b = stepF(b, c, d, a, x[15], ROUND1_SHIFT_3, 0x49b40821L);
		a = stepG(a, b, c, d, x[1], ROUND2_SHIFT_0, 0xf61e2562L);
		d = stepG(d, a, b, c, x[6], ROUND2_SHIFT_1, 0xc040b340L);
		c = stepG(c, d, a, b, x[11], ROUND2_SHIFT_2, 0x265e5a51L);
		b = stepG(b, c, d, a, x[0], ROUND2_SHIFT_3, 0xe9b6c7aaL);
		a = stepG(a, b, c, d, x[5], ROUND2_SHIFT_0, 0xd62f105dL);
		d = stepG(d, a, b, c, x[10], ROUND2_SHIFT_1, 0x2441453L);
		c = stepG(c, d, a, b, x[15], ROUND2_SHIFT_2, 0xd8a1e681L);
		b = stepG(b, c, d, a, x[4], ROUND2_SHIFT_3, 0xe7d3fbc8L);
		a = stepG(a, b, c, d, x[9], ROUND2_SHIFT_0, 0x21e1cde6L);
		d = stepG(d, a, b, c, x[14], ROUND2_SHIFT_1, 0xc33707d6L);
		c = stepG(c, d, a, b, x[3], ROUND2_SHIFT_2, 0xf4d50d87L);
		b = stepG(b, c, d, a, x[8], ROUND2_SHIFT_3, 0x455a14edL);
		a = stepG(a, b, c, d, x[13], ROUND2_SHIFT_0, 0xa9e3e905L);
		d = stepG(d, a, b, c, x[2], ROUND2_SHIFT_1, 0xfcefa3f8L);
		c = stepG(c, d, a, b, x[7], ROUND2_SHIFT_2, 0x676f02d9L);
		b = stepG(b, c, d, a, x[12], ROUND2_SHIFT_3, 0x8d2a4c8aL);
		a = stepH(a, b, c, d, x[5], ROUND3_SHIFT_0, 0xfffa3942L);
		d = stepH(d, a, b, c, x[8], ROUND3_SHIFT_1, 0x8771f681L);
		c = stepH(c, d, a, b, x[11], ROUND3_SHIFT_2, 0x6d9d6122L);
		b = stepH(b, c, d, a, x[14], ROUND3_SHIFT_3, 0xfde5380cL);
		a = stepH(a, b, c, d, x[1], ROUND3_SHIFT_0, 0xa4beea44L);
		d = stepH(d, a, b, c, x[4], ROUND3_SHIFT_1, 0x4bdecfa9L);
		c = stepH(c, d, a, b, x[7], ROUND3_SHIFT_2, 0xf6bb4b60L);
		b = stepH(b, c, d, a, x[10], ROUND3_SHIFT_3, 0xbebfbc70L);
		a = stepH(a, b, c, d, x[13], ROUND3_SHIFT_0, 0x289b7ec6L);
		d = stepH(d, a, b, c, x[0], ROUND3_SHIFT_1, 0xeaa127faL);
		c = stepH(c, d, a, b, x[3], ROUND3_SHIFT_2, 0xd4ef3085L);
		b = stepH(b, c, d, a, x[6], ROUND3_SHIFT_3, 0x4881d05L);
		a = stepH(a, b, c, d, x[9], ROUND3_SHIFT_0, 0xd9d4d039L);
		d = stepH(d, a, b, c, x[12], ROUND3_SHIFT_1, 0xe6db99e5L);
		c = stepH(c, d, a, b, x[15], ROUND3_SHIFT_2, 0x1fa27cf8L);
		b = stepH(b, c, d, a, x[2], ROUND3_SHIFT_3, 0xc4ac5665L);
		a = stepI(a, b, c, d, x[0], ROUND4_SHIFT_0, 0xf4292244L);
		d = stepI(d, a, b, c, x[7], ROUND4_SHIFT_1, 0x432aff97L);
		c = stepI(c, d, a, b, x[14], ROUND4_SHIFT_2, 0xab9423a7L);
		b = stepI(b, c, d, a, x[5], ROUND4_SHIFT_3, 0xfc93a039L);
		a = stepI(a, b, c, d, x[12], ROUND4_SHIFT_0, 0x655b59c3L);
		d = stepI(d, a, b, c, x[3], ROUND4_SHIFT_1, 0x8f0ccc92L);
		c = stepI(c, d, a, b, x[10], ROUND4_SHIFT_2, 0xffeff47dL);
		b = stepI(b, c, d, a, x[1], ROUND4_SHIFT_3, 0x85845dd1L);
		a = stepI(a, b, c, d, x[8], ROUND4_SHIFT_0, 0x6fa87e4fL);
		d = stepI(d, a, b, c, x[15], ROUND4_SHIFT_1, 0xfe2ce6e0L);
		c = stepI(c, d, a, b, x[6], ROUND4_SHIFT_2, 0xa3014314L);
		b = stepI(b, c, d, a, x[13], ROUND4_SHIFT_3, 0x4e0811a1L);
		a = stepI(a, b, c, d, x[4], ROUND4_SHIFT_0, 0xf7537e82L);
		d = stepI(d, a, b, c, x[11], ROUND4_SHIFT_1, 0xbd3af235L);
		c = stepI(c, d, a, b, x[2], ROUND4_SHIFT_2, 0x2ad7d2bbL);
		b = stepI(b, c, d, a, x[9], ROUND4_SHIFT_3, 0xeb86d391L);
		// Adding the working values back into the saved state chains each block into the next.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes the low 32 bits of each long as four bytes, least significant first; len counts
	 * output bytes, so 16 takes four words and 8 takes two.
	 */
	private void encodeLongs(byte output[], long input[], int len) {
		for (int j = 0, k = 0; j < len; ++k) {
			output[j] = (byte) (int) (input[k] & 255L);
			output[j + 1] = (byte) (int) ((input[k] >>> 8) & 255L);
			output[j + 2] = (byte) (int) ((input[k] >>> 16) & 255L);
			output[j + 3] = (byte) (int) ((input[k] >>> 24) & 255L);
			j += 4;
		}

	}

	/**
	 * Inverse of encodeLongs: bytes 0x01, 0x02, 0x03, 0x04 become the word 0x04030201.
	 */
	private void decodeBytes(long output[], byte input[], int len) {
		for (int j = 0, k = 0; j < len; ++k) {
			output[k] = unsignedByte(input[j]) | unsignedByte(input[j + 1]) << 8 | unsignedByte(input[j + 2]) << 16 | unsignedByte(input[j + 3]) << 24;
			j += 4;
		}

	}

	/**
	 * Maps -128..-1 to 128..255; example: -1 gives 128 + 127 = 255.
	 */
	public static long unsignedByte(byte b) {
		if (b < 0)
			return 128 + (b & 127);
		else
			return b;
	}

	/**
	 * The high nibble is masked after the shift, which sign-extends negative bytes, so -1 still
	 * gives "FF".
	 */
	public static String toHex(byte b) {
		char digits[] = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
			'A', 'B', 'C', 'D', 'E', 'F'
		};
		char chars[] = new char[2];
		chars[0] = digits[b >>> 4 & 0xf];
		chars[1] = digits[b & 0xf];
		return new String(chars);
	}

	/**
	 * Returns null for anything that is not a regular file or when reading fails. BigInteger with
	 * signum 1 reads the digest bytes as unsigned, and %032X restores the leading zeros it would
	 * drop.
	 */
	public static String md5File(File file) {
		if (!file.isFile())
			return null;
		MessageDigest md = null;
		FileInputStream in = null;
		byte buf[] = new byte[1024];
		try {
			md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			int read;
			while ((read = in.read(buf, 0, 1024)) != -1) {
				md.update(buf, 0, read);
			}
			// Closed here on success; on failure the catch releases the stream through
			// closeQuietly.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		return String.format("%032X", new BigInteger(1, md.digest()));
	}

	/**
	 * Same rules as md5File.
	 */
	public static String sha1File(File file) {
		if (!file.isFile())
			return null;
		MessageDigest md = null;
		FileInputStream in = null;
		byte buf[] = new byte[1024];
		try {
			md = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			int read;
			while ((read = in.read(buf, 0, 1024)) != -1) {
				md.update(buf, 0, read);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// The 20-byte digest needs 40 digits, hence %040X.
		return String.format("%040X", new BigInteger(1, md.digest()));
	}

	/**
	 * No isFile check: a missing path or a directory makes the FileInputStream constructor throw
	 * FileNotFoundException, so those cases return null after a printed stack trace, and finally
	 * closes the stream on every path.
	 */
	public static String crc32File(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream checkedIn = new CheckedInputStream(in, crc32);
			// Each read passes the byte through crc32; the empty body is intended since only that
			// side effect matters.
			while (checkedIn.read() != -1)
				;
			// Lowercase and padded. Example: a value of 0x0000ABCD gives "0000abcd".
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return null;
	}

	/**
	 * Tolerates null and swallows IOException, so it can run from catch and finally paths.
	 */
	private static void closeQuietly(FileInputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null when dir is not a directory and an empty map when listFiles returns null. Keys
	 * come from File.getPath, built on dir's path, so they are relative if dir was; files that
	 * fail to hash are left out. With recursive false, a subdirectory goes to md5File, which
	 * returns null for it, so it is skipped.
	 */
	public static Map<String, String> md5Directory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		File[] files = dir.listFiles();
		if (files == null)
			return resultMap;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && recursive) {
				// Each subtree has its own path prefix, so merging its map overwrites no entry.
				resultMap.putAll(FileDigest.md5Directory(files[i], recursive));
			} else {
				String fileMd5 = md5File(files[i]);
				if (fileMd5 != null) {
					resultMap.put(files[i].getPath(), fileMd5);
				}
			}
		}
		return resultMap;
	}

	/**
	 * Same walk as md5Directory, hashing each file with sha1File.
	 */
	public static Map<String, String> sha1Directory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		File[] files = dir.listFiles();
		if (files == null)
			return resultMap;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && recursive) {
				resultMap.putAll(FileDigest.sha1Directory(files[i], recursive));
			} else {
				String fileSha1 = sha1File(files[i]);
				if (fileSha1 != null) {
					resultMap.put(files[i].getPath(), fileSha1);
				}
			}
		}
		return resultMap;
	}

	/**
	 * Same walk; with recursive false a subdirectory reaches crc32File, whose stream fails to
	 * open, so it is skipped after a printed stack trace.
	 */
	public static Map<String, String> crc32Directory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		File[] files = dir.listFiles();
		if (files == null)
			return resultMap;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && recursive) {
				resultMap.putAll(FileDigest.crc32Directory(files[i], recursive));
			} else {
				String fileCrc32 = crc32File(files[i]);
				if (fileCrc32 != null) {
					resultMap.put(files[i].getPath(), fileCrc32);
				}
			}
		}
		return resultMap;
	}

	private long state[];
	private long bitCount[];
	private byte buffer[];
	private byte digest[];
	/**
	 * Holds the last string hashString returned.
	 */
	private String hexDigest;
	/**
	 * Rotation amounts, four per round, used in turn by step position within the round.
	 */
	private static final int ROUND1_SHIFT_0 = 7;
	private static final int ROUND1_SHIFT_1 = 12;
	private static final int ROUND1_SHIFT_2 = 17;
	private static final int ROUND1_SHIFT_3 = 22;
	private static final int ROUND2_SHIFT_0 = 5;
	private static final int ROUND2_SHIFT_1 = 9;
	private static final int ROUND2_SHIFT_2 = 14;
	private static final int ROUND2_SHIFT_3 = 20;
	private static final int ROUND3_SHIFT_0 = 4;
	private static final int ROUND3_SHIFT_1 = 11;
	private static final int ROUND3_SHIFT_2 = 16;
	private static final int ROUND3_SHIFT_3 = 23;
	private static final int ROUND4_SHIFT_0 = 6;
	private static final int ROUND4_SHIFT_1 = 10;
	private static final int ROUND4_SHIFT_2 = 15;
	private static final int ROUND4_SHIFT_3 = 21;
	/**
	 * Padding source for finish: a -128 byte then zeros, 64 bytes long so any padLen from 1 to 64
	 * fits.
	 */
	private static final byte PADDING[] = {
		-128, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0
	};
}
