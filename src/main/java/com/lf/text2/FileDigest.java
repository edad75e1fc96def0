/*
 * Computes digests in two ways. An instance method hashes a string with its own four-round
 * compression over 64-byte blocks, and static methods hash files or whole directories with the
 * platform MessageDigest (MD5, SHA1) or with CRC32. For strings, digestString resets the shared
 * state and feeds the bytes through update. update buffers partial blocks and hands each full
 * 64-byte block to transformBlock. finish then pads the data, appends the bit count and writes the
 * four state words into digestBytes. The instance fields carry that state between these calls, so
 * one instance must not be used by two threads at once.
 */
package com.lf.text2;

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

// 用于计算字符串及文件的摘要值，不能用于加密解密功能
public class FileDigest {
	// round 1 is based on the function F(x,y,z) = (x&y) | ((~x)&z)
	private static final int round1ShiftA = 7;
	private static final int round1ShiftB = 12;
	private static final int round1ShiftC = 17;
	private static final int round1ShiftD = 22;
	// round 2 is based on the function G(x,y,z) = (x&z) | (y&(~z))
	private static final int round2ShiftA = 5;
	private static final int round2ShiftB = 9;
	private static final int round2ShiftC = 14;
	private static final int round2ShiftD = 20;
	// round 3 is based on the function H(x,y,z) = x^y^z
	private static final int round3ShiftA = 4;
	private static final int round3ShiftB = 11;
	private static final int round3ShiftC = 16;
	private static final int round3ShiftD = 23;
	// round 4 is based on the function I(x,y,z) = y ^ (x | (~z))
	private static final int round4ShiftA = 6;
	private static final int round4ShiftB = 10;
	private static final int round4ShiftC = 15;
	private static final int round4ShiftD = 21;
	/**
	 * Four chaining words. Only the low 32 bits of each matter, because every rotate casts to int
	 * and longsToBytes keeps just four bytes per word.
	 */
	private long[] digestState;
	/**
	 * Message length in bits, held as two words with the low word first; finish writes each word
	 * as four little-endian bytes.
	 */
	private long[] bitCount;
	/**
	 * Holds the bytes of an incomplete 64-byte block between update calls. Its fill level is not
	 * stored but derived from bitCount.
	 */
	private byte[] buffer;
	/**
	 * A 0x80 byte followed by zeros. finish uses between 1 and 64 bytes of it, so 64 is the length
	 * needed.
	 */
	private static final byte[] padding = { (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Allocates the state arrays once and lets reset fill them; digestString calls reset again, so
	 * one instance can hash many strings in turn.
	 */
	public FileDigest() {
		digestState = new long[4];
		bitCount = new long[2];
		buffer = new byte[64];
		reset();
	}

	/**
	 * buffer is not cleared: with bitCount at zero, update starts writing at index 0, so stale
	 * bytes are overwritten before they are read.
	 */
	private void reset() {
		bitCount[0] = bitCount[1] = 0L;
		digestState[0] = 0x67452301L;
		digestState[1] = 0xefcdab89L;
		digestState[2] = 0x98badcfeL;
		digestState[3] = 0x10325476L;
	}

	private long funcF(long x, long y, long z) {
		return (x & y) | ((~x) & z);
	}

	private long funcG(long x, long y, long z) {
		return (x & z) | (y & (~z));
	}

	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | (~z));
	}

	private long roundStepF(long a, long b, long c, long d, long mj, long s,
			long ti) {
		// Each step returns b + rotl(a + f(b,c,d) + mj + ti, s). Carries above bit 31 do no harm,
		// because the next rotate and the final byte output look only at the low 32 bits.
		long res = funcF(b, c, d);
		res += a + mj + ti;
		// Rotates the low 32 bits left by s: the int cast drops the higher bits and >>> brings the
		// top s bits to the bottom. For s = 7, low word 0x80000001 becomes 0x000000C0, and the int
		// result is then sign-extended back to long.
		res = (int) res << (int) s | (int) res >>> 32L - s;
		return res + b;
	}

	private long roundStepG(long a, long b, long c, long d, long mj, long s,
			long ti) {
		long res = funcG(b, c, d); // Aft = c ^ ((b ^ c) & d)
		res += a + mj + ti;
		res = (int) res << (int) s | (int) res >>> 32L - s;
		return res + b;
	}

	private long roundStepH(long a, long b, long c, long d, long mj, long s,
			long ti) {
		long res = funcH(b, c, d);
		res += a + mj + ti;
		res = (int) res << (int) s | (int) res >>> 32L - s;
		return res + b;
	}

	private long roundStepI(long a, long b, long c, long d, long mj, long s,
			long ti) {
		long res = funcI(b, c, d);
		res += a + mj + ti;
		res = (int) res << (int) s | (int) res >>> 32L - s;
		return res + b;
	}

	private void update(byte[] input, int inputLen) {
		int i;
		int index;
		byte[] block = new byte[64];
		// index is the number of bytes already held in buffer: the byte count (bits >>> 3) modulo
		// 64.
		index = (int) (bitCount[0] >>> 3) & 0x3F;
		// The new bit count is added to the low word, and a sum smaller than the amount added
		// makes the high word take a carry.
		if ((bitCount[0] += (inputLen << 3)) < (inputLen << 3))
			bitCount[1]++; // overflow to 2nd word
		// inputLen >>> 29 is the part of inputLen * 8 that lies above 32 bits.
		bitCount[1] += (inputLen >>> 29); // add # of bits carried
		int partLen = 64 - index; // bytes to fill in buffer
		// Example: with 10 bytes buffered and 100 new, partLen is 54, so the buffer is filled and
		// transformed. The loop starts at i = 54, but 54 + 63 is not below 100, so the remaining
		// 46 bytes go to buffer at index 0.
		if (inputLen >= partLen) {
			copyBytes(buffer, input, index, 0, partLen);
			transformBlock(buffer); // process a 64 byte block
			// Full 64-byte blocks are taken straight from input through block, skipping buffer.
			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(block, input, 0, i, 64);
				transformBlock(block); // process as often as possible
			}
			index = 0;
		} else
			i = 0;
		// Input left after the last full block, or all of it when it did not fill the buffer, is
		// kept for the next call; index plus this length never exceeds 64.
		copyBytes(buffer, input, index, i, inputLen - i); // buffer remaining input
	}

	private void finish() {
		byte[] bits = new byte[8]; // 8 bytes for the 64-bit bit-counter
		// The count is captured before padding because the update calls below advance bitCount.
		longsToBytes(bits, bitCount, 8); // store bit count into bits
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Pads to 56 bytes modulo 64, which leaves room for the 8 count bytes. Index 10 gives 46
		// pad bytes (total 56), index 60 gives 60 (total 120, which is 56 modulo 64), and index 56
		// gives the full 64.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(padding, padLen);
		// The 64-bit number of bits hashed, saved in bits before padding,
		// is appended to make the last block for hashing
		update(bits, 8);
		// After the count the buffer is empty again, and the 16 output bytes are the four state
		// words in little-endian order.
		longsToBytes(digestBytes, digestState, 16);
	}

	// copy a number of bytes from one array to another.
	private void copyBytes(byte[] dest, byte[] src, int destIndex,
			int srcIndex, int len) {
		// No bounds checks: callers must keep destIndex + len within dest and srcIndex + len
		// within src.
		for (int i = 0; i < len; i++)
			dest[destIndex + i] = src[srcIndex + i];
	}

	private void transformBlock(byte[] block) {
		long a, b, c, d;

		// Works on copies of the state and adds them back at the end, so each block's result
		// depends on the state left by the previous one.
		a = digestState[0];
		b = digestState[1];
		c = digestState[2];
		d = digestState[3];

		long[] x = new long[16];
		// Decodes the 64 bytes into 16 little-endian words x[0..15].
		bytesToLongs(x, block, 64);

		// Round 1:
		a = roundStepF(a, b, c, d, x[0], round1ShiftA, 3614090360L);
		// Each step rewrites one word, and the roles rotate a, d, c, b, so every four steps each
		// word is updated once. Round 1 takes the message words in order 0 to 15.
		d = roundStepF(d, a, b, c, x[1], round1ShiftB, 3905402710L);
		c = roundStepF(c, d, a, b, x[2], round1ShiftC, 606105819L);
		b = roundStepF(b, c, d, a, x[3], round1ShiftD, 3250441966L);
		a = roundStepF(a, b, c, d, x[4], round1ShiftA, 4118548399L);
		d = roundStepF(d, a, b, c, x[5], round1ShiftB, 1200080426L);
		c = roundStepF(c, d, a, b, x[6], round1ShiftC, 2821735955L);
		b = roundStepF(b, c, d, a, x[7], round1ShiftD, 4249261313L);
		a = roundStepF(a, b, c, d, x[8], round1ShiftA, 1770035416L);
		d = roundStepF(d, a, b, c, x[9], round1ShiftB, 2336552879L);
		c = roundStepF(c, d, a, b, x[10], round1ShiftC, 4294925233L);
		b = roundStepF(b, c, d, a, x[11], round1ShiftD, 2304563134L);
		a = roundStepF(a, b, c, d, x[12], round1ShiftA, 1804603682L);
		d = roundStepF(d, a, b, c, x[13], round1ShiftB, 4254626195L);
		c = roundStepF(c, d, a, b, x[14], round1ShiftC, 2792965006L);
		b = roundStepF(b, c, d, a, x[15], round1ShiftD, 1236535329L);

		// Round 2:
		a = roundStepG(a, b, c, d, x[1], round2ShiftA, 4129170786L);
		// Round 2 uses message word (1 + 5k) mod 16 at step k: 1, 6, 11, 0, 5 and so on.
		d = roundStepG(d, a, b, c, x[6], round2ShiftB, 3225465664L);
		c = roundStepG(c, d, a, b, x[11], round2ShiftC, 643717713L);
		b = roundStepG(b, c, d, a, x[0], round2ShiftD, 3921069994L);
		a = roundStepG(a, b, c, d, x[5], round2ShiftA, 3593408605L);
		d = roundStepG(d, a, b, c, x[10], round2ShiftB, 38016083L);
		c = roundStepG(c, d, a, b, x[15], round2ShiftC, 3634488961L);
		b = roundStepG(b, c, d, a, x[4], round2ShiftD, 3889429448L);
		a = roundStepG(a, b, c, d, x[9], round2ShiftA, 568446438L);
		d = roundStepG(d, a, b, c, x[14], round2ShiftB, 3275163606L);
		c = roundStepG(c, d, a, b, x[3], round2ShiftC, 4107603335L);
		b = roundStepG(b, c, d, a, x[8], round2ShiftD, 1163531501L);
		a = roundStepG(a, b, c, d, x[13], round2ShiftA, 2850285829L);
		d = roundStepG(d, a, b, c, x[2], round2ShiftB, 4243563512L);
		c = roundStepG(c, d, a, b, x[7], round2ShiftC, 1735328473L);
		b = roundStepG(b, c, d, a, x[12], round2ShiftD, 2368359562L);

		// Round 3:
		a = roundStepH(a, b, c, d, x[5], round3ShiftA, 4294588738L);
		// Round 3 uses message word (5 + 3k) mod 16 at step k: 5, 8, 11, 14, 1 and so on.
		d = roundStepH(d, a, b, c, x[8], round3ShiftB, 2272392833L);
		c = roundStepH(c, d, a, b, x[11], round3ShiftC, 1839030562L);
		b = roundStepH(b, c, d, a, x[14], round3ShiftD, 4259657740L);
		a = roundStepH(a, b, c, d, x[1], round3ShiftA, 2763975236L);
		d = roundStepH(d, a, b, c, x[4], round3ShiftB, 1272893353L);
		c = roundStepH(c, d, a, b, x[7], round3ShiftC, 4139469664L);
		b = roundStepH(b, c, d, a, x[10], round3ShiftD, 3200236656L);
		a = roundStepH(a, b, c, d, x[13], round3ShiftA, 681279174L);
		d = roundStepH(d, a, b, c, x[0], round3ShiftB, 3936430074L);
		c = roundStepH(c, d, a, b, x[3], round3ShiftC, 3572445317L);
		b = roundStepH(b, c, d, a, x[6], round3ShiftD, 76029189L);
		a = roundStepH(a, b, c, d, x[9], round3ShiftA, 3654602809L);
		d = roundStepH(d, a, b, c, x[12], round3ShiftB, 3873151461L);
		c = roundStepH(c, d, a, b, x[15], round3ShiftC, 530742520L);
		b = roundStepH(b, c, d, a, x[2], round3ShiftD, 3299628645L);

		// Round 4:
		a = roundStepI(a, b, c, d, x[0], round4ShiftA, 4096336452L);
		// Round 4 uses message word 7k mod 16 at step k: 0, 7, 14, 5, 12 and so on.
		d = roundStepI(d, a, b, c, x[7], round4ShiftB, 1126891415L);
		c = roundStepI(c, d, a, b, x[14], round4ShiftC, 2878612391L);
		b = roundStepI(b, c, d, a, x[5], round4ShiftD, 4237533241L);
		a = roundStepI(a, b, c, d, x[12], round4ShiftA, 1700485571L);
		d = roundStepI(d, a, b, c, x[3], round4ShiftB, 2399980690L);
		c = roundStepI(c, d, a, b, x[10], round4ShiftC, 4293915773L);
		b = roundStepI(b, c, d, a, x[1], round4ShiftD, 2240044497L);
		a = roundStepI(a, b, c, d, x[8], round4ShiftA, 1873313359L);
		d = roundStepI(d, a, b, c, x[15], round4ShiftB, 4264355552L);
		c = roundStepI(c, d, a, b, x[6], round4ShiftC, 2734768916L);
		b = roundStepI(b, c, d, a, x[13], round4ShiftD, 1309151649L);
		a = roundStepI(a, b, c, d, x[4], round4ShiftA, 4149444226L);
		d = roundStepI(d, a, b, c, x[11], round4ShiftB, 3174756917L);
		c = roundStepI(c, d, a, b, x[2], round4ShiftC, 718787259L);
		b = roundStepI(b, c, d, a, x[9], round4ShiftD, 3951481745L);

		// Adding rather than replacing chains the blocks together. Overflow past 32 bits stays in
		// the long but is dropped by longsToBytes.
		digestState[0] += a;
		digestState[1] += b;
		digestState[2] += c;
		digestState[3] += d;
	}

	/**
	 * Writes nBytes / 4 words, each as its low four bytes with the least significant first; bits
	 * above 32 are dropped.
	 */
	private void longsToBytes(byte[] bytes, long[] longs, int nBytes) {
		for (int i = 0, j = 0; i < nBytes; i += 4, ++j) { // (i, j) = (0, 0),
															// (4, 1), (8, 2),
															// (12, 3)
			bytes[i] = (byte) (longs[j] & 0xFF); // (0xAABBCCDD & 0x000000FF)
													// -> 0x000000DD -> 0xDD, ...
			bytes[i + 1] = (byte) ((longs[j] >>> 8) & 0xFF); // (0xAABBCCDD >>>
																// 8)-> 0x00AABBCC
																// & 0x000000FF)
																// -> 0x000000CC
																// -> 0xCC, ...
			bytes[i + 2] = (byte) ((longs[j] >>> 16) & 0xFF);
			bytes[i + 3] = (byte) ((longs[j] >>> 24) & 0xFF);
		}
	}

	private void bytesToLongs(long[] dest, byte[] src, int destlen) {
		for (int i = 0, j = 0; i < destlen; i += 4, ++j) {
			// toUnsigned stops a negative byte from sign-extending into the upper bits before the
			// OR. Bytes 01 02 03 04 give 0x04030201. destlen counts source bytes, four per word.
			dest[j] = toUnsigned(src[i]) | (toUnsigned((src[i + 1])) << 8)
					| (toUnsigned((src[i + 2])) << 16)
					| (toUnsigned((src[i + 3])) << 24);
		}
	}

	/**
	 * Filled by finish on each digestString call and overwritten by the next one.
	 */
	private byte[] digestBytes = new byte[16];
	private String hexDigest;

	public String digestString(String str) {
		reset();
		// getBytes uses the platform default charset, so the same string can give different
		// digests on systems with different defaults.
		byte[] bytes = str.getBytes();
		update(bytes, bytes.length);
		finish();
		hexDigest = "";
		// Two uppercase hex digits per byte, 32 characters in all.
		for (int i = 0; i < digestBytes.length; ++i) {
			hexDigest += toHex(digestBytes[i]);
		}
		return hexDigest;
	}

	public static long toUnsigned(byte b) {
		// Example: (byte) 0xF0 is -16, and -16 & 0xFF is 240.
		return b < 0 ? b & 0xFF : b;
	}

	public static String toHex(byte b) {
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] ret = new char[2];
		// b is sign-extended to int before >>>, and the 0xF mask removes those bits: (byte) 0xAB
		// gives 'A' then 'B'.
		ret[0] = digits[(b >>> 4) & 0XF];
		ret[1] = digits[b & 0XF];
		return new String(ret);
	}

	// 以下3个函数分别用于求MD5哈希值、SHA1哈希值和CRC32校验值
	/**
	 * 求得文件File的MD5哈希值，如果不能操作File所指代的文件，或操作时发生异常，则本方法返回null.
	 * 
	 * @param file
	 *            文件File
	 * @return 十六进制数字字母形式的MD5哈希值
	 */
	public static String md5File(File file) {
		// Directories and missing paths return null before any stream is opened.
		if (!file.isFile())
			return null;

		// 摘要，最多32个16进制字符
		String digest = null;
		// 输入流
		FileInputStream in = null;
		// 读取缓冲区
		byte buffer[] = new byte[1024];
		int len;

		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// read returns the count actually read, which can be less than 1024, and only that
			// many bytes go to the digest.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digester.update(buffer, 0, len);
			}
			// On success the stream is closed here; after an exception, closeQuietly closes it if
			// it was opened.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// Signum 1 keeps the value positive.
		BigInteger bigInt = new BigInteger(1, digester.digest());
		// BigInteger drops leading zero bytes, so %032X pads the 16-byte MD5 value back to 32
		// uppercase hex digits.
		digest = String.format("%032X", bigInt);
		return digest;
	}

	/**
	 * 求得文件File的SHA1哈希值，如果不能操作File所指代的文件，或操作时发生异常，则本方法返回null.
	 * 
	 * @param file
	 *            文件File
	 * @return 十六进制数字字母形式的SHA1哈希值
	 */
	public static String sha1File(File file) {
		if (!file.isFile())
			return null;

		// 摘要，最多40个16进制字符
		String digest = null;
		// 输入流
		FileInputStream in = null;
		// 读取缓冲区
		byte buffer[] = new byte[1024];
		int len;

		MessageDigest digester;
		try {
			// Any exception, including an unknown algorithm name or a read error, is printed and
			// turns into null.
			digester = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digester.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digester.digest());
		// A SHA-1 digest is 20 bytes, hence 40 digits, with the padding restoring leading zeros.
		digest = String.format("%040X", bigInt);
		return digest;
	}

	/**
	 * 求得文件File的CRC32校验值，如果不能操作File所指代的文件，或操作时发生异常，则本方法返回null.
	 * 
	 * @param file
	 *            文件File
	 * @return 十六进制数字字母形式的CRC32校验值
	 */
	public static String crc32File(File file) {
		// There is no isFile check: a missing path or a directory makes FileInputStream throw
		// FileNotFoundException, which gives null.
		FileInputStream fi = null;
		try {
			// 先把文件内容读成文件输入流fi
			fi = new FileInputStream(file);
			// 文件输入流fi转成CRC32校验和输入流
			CheckedInputStream checksum = new CheckedInputStream(fi, new CRC32());
			// Each single-byte read passes through CRC32, so this loop only drains the stream; the
			// value is taken once the stream is exhausted.
			do {
				if (checksum.read() == -1)
					break;
			} while (true);
			checksum.close();
			long crc32Value = checksum.getChecksum().getValue();
			// Lowercase and padded to 8 digits, unlike the uppercase results of md5File and
			// sha1File.
			return String.format("%08x", crc32Value);
		} catch (FileNotFoundException e) {
			// fi was never assigned on this path, so there is nothing to close.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(fi);
		}
		return null;
	}

	private static void closeQuietly(FileInputStream stream) {
		// A null stream means opening failed. A failure while closing is only printed.
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 求得目录dir下的所有文件的MD5哈希值，如果不能操作目录dir或操作时发生异常，则本方法返回null.
	 * 
	 * @param dir
	 * @param includeSubDir
	 * @return 返回由文件路径和对应MD5哈希值所组成的字符串键值对的表
	 */
	public static Map<String, String> md5Directory(File dir, boolean includeSubDir) {
		// Returns null only when dir is not a directory. An unreadable directory gives an empty
		// map, because listFiles then returns null.
		if (!dir.isDirectory())
			return null;

		Map<String, String> tabMD5 = new HashMap<String, String>();
		File[] files = dir.listFiles();
		if (files == null)
			return tabMD5;
		String digest;
		for (int i = 0; i < files.length; i++) {
			// With includeSubDir false, a subdirectory falls through to md5File, which returns
			// null for it, so it is left out. Keys are each file's getPath, so they include dir's
			// own path and entries from different levels do not collide.
			if (files[i].isDirectory() && includeSubDir) {
				tabMD5.putAll(md5Directory(files[i], includeSubDir));
			} else {
				digest = md5File(files[i]);
				if (digest != null)
					tabMD5.put(files[i].getPath(), digest);
			}
		}
		return tabMD5;
	}

	/**
	 * 求得目录dir下的所有文件的SHA1哈希值，如果不能操作目录dir或操作时发生异常，则本方法返回null.
	 * 
	 * @param dir
	 * @param includeSubDir
	 * @return 返回由文件路径和对应SHA1哈希值所组成的字符串键值对的表
	 */
	public static Map<String, String> sha1Directory(File dir, boolean includeSubDir) {
		if (!dir.isDirectory())
			return null;

		Map<String, String> tabSHA1 = new HashMap<String, String>();
		File[] files = dir.listFiles();
		if (files == null)
			return tabSHA1;
		String digest;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && includeSubDir) {
				// Same walk as md5Directory, with sha1File skipping subdirectories when
				// includeSubDir is false.
				tabSHA1.putAll(sha1Directory(files[i], includeSubDir));
			} else {
				digest = sha1File(files[i]);
				if (digest != null)
					tabSHA1.put(files[i].getPath(), digest);
			}
		}
		return tabSHA1;
	}

	/**
	 * 求得目录dir下的所有文件的CRC32校验值，如果不能操作目录dir或操作时发生异常，则本方法返回null.
	 * 
	 * @param dir
	 * @param includeSubDir
	 * @return 返回由文件路径和对应CRC32校验值所组成的字符串键值对的表
	 */
	public static Map<String, String> crc32Directory(File dir, boolean includeSubDir) {
		if (!dir.isDirectory())
			return null;

		Map<String, String> tabCRC32 = new HashMap<String, String>();
		File[] files = dir.listFiles();
		if (files == null)
			return tabCRC32;
		String digest;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && includeSubDir) {
				// With includeSubDir false, crc32File cannot open a subdirectory, so it prints the
				// exception and returns null, and the entry is skipped.
				tabCRC32.putAll(crc32Directory(files[i], includeSubDir));
			} else {
				digest = crc32File(files[i]);
				if (digest != null)
					tabCRC32.put(files[i].getPath(), digest);
			}
		}
		return tabCRC32;
	}
}
