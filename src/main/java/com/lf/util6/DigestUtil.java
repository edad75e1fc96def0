/*
 * Computes message digests in two ways: an in-class MD5 over a string's bytes, and library-backed
 * MD5, SHA-1 and CRC32 over files and directory trees. The string path runs md5, then reset,
 * update and finish, then hex encoding. Along the way, update and finish feed 64-byte blocks to
 * transform, which folds each block into the four state words. The fields state, bitCount, buffer
 * and digest are instance state shared by these steps, so md5 starts with reset and one instance
 * carries one computation at a time. The static methods stream files through MessageDigest or
 * CRC32, and the directory methods call them per entry and collect path-to-hex maps.
 */
package com.lf.util6;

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

/**
 * 消息摘要工具包
 * MD5,SHA1,CRC32
 * 
 */
public class DigestUtil {

	/**
	 * Left-rotation amounts used by transform, four per round; each step uses the A, B, C or D
	 * amount according to its position in its group of four.
	 */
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
	 * Padding source for finish: a 0x80 byte followed by zeros, 64 bytes in all, which is the
	 * largest padLen finish can request (index 56 gives 120 - 56 = 64).
	 */
	private static final byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Four chaining words kept as longs; only their low 32 bits matter, since the step methods
	 * cast to int and encodeLongs masks each byte.
	 */
	private long[] state = new long[4];
	/**
	 * Message length in bits: bitCount[0] accumulates length * 8, and bitCount[1] takes the part
	 * of that product above 32 bits plus any carry.
	 */
	private long[] bitCount = new long[2];
	/**
	 * Bytes of the current incomplete 64-byte block, held until update has enough to call
	 * transform.
	 */
	private byte[] buffer = new byte[64];
	/**
	 * Output of finish: the four state words written as 16 little-endian bytes.
	 */
	private byte[] digest = new byte[16];
	private String hexDigest;

	/**
	 * MD5摘要算法
	 * 
	 * @param str
	 *            待摘录字符串
	 * @return 摘要字符串
	 */
	public String md5(String str) {
		// Clears the count and state left by an earlier call on this instance; without it a second
		// md5 call would continue the previous message.
		reset();
		// Encodes with the platform default charset, so the same string can hash differently where
		// that charset differs.
		byte[] bytes = str.getBytes();
		update(bytes, bytes.length);
		finish();
		// Each byte becomes two uppercase hex digits, 32 characters in all; e.g. a first byte of
		// 0x0A starts the result with 0A.
		hexDigest = "";
		for (int x = 0; x < 16; x++) {
			hexDigest += toHex(digest[x]);
		}
		return hexDigest;
	}

	public DigestUtil() {
		reset();
	}

	/**
	 * The buffer is not cleared because the bit count, not the buffer contents, decides where new
	 * bytes are placed.
	 */
	private void reset() {
		bitCount[0] = 0;
		bitCount[1] = 0;
		state[0] = 0x67452301;
		state[1] = 0xEFCDAB89L;
		state[2] = 0x98BADCFEL;
		state[3] = 0x10325476;
	}

	/**
	 * The ~ operator on a long also sets the upper 32 bits; the (int) cast in the step methods
	 * drops them.
	 */
	private long funcF(long x, long y, long z) {
		return (x & y) | (~x & z);
	}

	private long funcG(long x, long y, long z) {
		return (x & z) | (y & ~z);
	}

	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/**
	 * Adds the round function, message word and constant to a, truncates to 32 bits, rotates left
	 * by s and adds b; e.g. s = 7 moves the top 7 bits of the int to the bottom. The sum with b is
	 * a long that may exceed 32 bits, which later casts and masks ignore.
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
	 * Appends length bytes of input: index marks where the buffered partial block ends, each
	 * completed 64-byte block goes to transform, and the remainder stays in buffer. Example: with
	 * 6 bytes buffered and length 130, partLen is 58, so the buffer is completed and transformed,
	 * input bytes 58 to 121 form one more block, and the last 8 bytes land in buffer[0..7].
	 */
	private void update(byte[] input, int length) {
		byte[] tmp = new byte[64];
		int index;
		int partLen;
		int i;
		int j;
		// Buffered byte count modulo 64, taken from the bit count before it grows; e.g. 560 bits
		// is 70 bytes, giving index 6.
		index = (int) (bitCount[0] >>> 3) & 0x3F;
		// If the new low count comes out smaller than the amount added, a carry goes into
		// bitCount[1].
		if ((bitCount[0] += length << 3) < (length << 3)) {
			bitCount[1]++;
		}
		// Adds the bits of length * 8 that lie above 32 bits, that is, length shifted right by 29.
		bitCount[1] += length >>> 29;
		partLen = 64 - index;
		if (length >= partLen) {
			copyBytes(buffer, input, index, 0, partLen);
			transform(buffer);
			// Whole blocks are copied straight from input into tmp, bypassing buffer; the loop
			// stops once fewer than 64 bytes remain.
			for (i = partLen; (i + 63) < length; i += 64) {
				copyBytes(tmp, input, 0, i, 64);
				transform(tmp);
			}
			index = 0;
		} else {
			// Not enough to fill the block, so everything from input[0] is appended at index.
			i = 0;
		}
		// The tail, always fewer than 64 bytes, goes to the start of buffer or after the existing
		// partial block.
		j = length - i;
		copyBytes(buffer, input, index, i, j);
	}

	/**
	 * Must run after all update calls and before digest is read.
	 */
	private void finish() {
		byte[] bits = new byte[8];
		// The length is captured before padding, so the encoded count covers only the message;
		// encodeLongs writes the low 32 bits of bitCount[0], then those of bitCount[1].
		encodeLongs(bits, bitCount, 8);

		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Pads until the buffered count reaches 56 modulo 64, leaving room for the 8 length bytes.
		// Example: index 6 gives 50 bytes of padding, and 6 + 50 + 8 = 64, one block; index 60
		// gives 60 bytes and 128 in total, two blocks.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, padLen);
		// This update fills the block to exactly 64 bytes and triggers the final transform.
		update(bits, 8);
		encodeLongs(digest, state, 16);
	}

	private void copyBytes(byte[] dest, byte[] src, int dstOffset, int srcOffset,
			int length) {
		for (int i = 0; i < length; i++) {
			dest[dstOffset + i] = src[srcOffset + i];
		}
	}

	/**
	 * Decodes 16 little-endian words, runs four rounds of 16 steps with a, b, c and d rotating
	 * roles, then adds the results into state.
	 */
	private void transform(byte[] buf) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long[] x = new long[16];

		decodeLongs(x, buf, 64);

		// Round 1 takes the message words in order 0 to 15; the later rounds use the index orders
		// written in each call.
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
		d = stepG(d, a, b, c, x[10], ROUND2_SHIFT_B, 0x02441453L);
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
		b = stepH(b, c, d, a, x[6], ROUND3_SHIFT_D, 0x04881d05L);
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
		// Adding rather than assigning chains this block into the next; only the low 32 bits are
		// read later.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes each long as 4 little-endian bytes from its low 32 bits; len is the byte count and
	 * must be a multiple of 4, e.g. 16 bytes from 4 state words.
	 */
	private void encodeLongs(byte[] output, long[] input, int len) {
		int i, j;
		for (i = j = 0; j < len; i++, j += 4) {
			output[j] = (byte) (input[i] & 0xffL);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
		}
	}

	/**
	 * Builds each word from 4 bytes, lowest byte first, giving values from 0 to 2^32 - 1.
	 */
	private void decodeLongs(long[] output, byte[] input, int len) {
		int i, j;
		for (i = j = 0; j < len; i++, j += 4)
			output[i] = unsignedByte(input[j]) | unsignedByte(input[j + 1])
					<< 8 | unsignedByte(input[j + 2]) << 16
					| unsignedByte(input[j + 3]) << 24;
	}

	/**
	 * 取无符号字节
	 * 
	 * @param value字节值
	 * @return 无符号返回
	 */
	public static long unsignedByte(byte value) {
		// Masking lifts negative bytes into 0..255; e.g. -1 becomes 255.
		if (value < 0) {
			return (long) (value & 0xFF);
		} else {
			return (long) value;
		}
	}

	/**
	 * 转换字节为16进制字串
	 * 
	 * @param val字节值
	 * @return 16进制字串
	 */
	public static String toHex(byte val) {
		// val >>> 4 works on a sign-extended int, and & 0xf keeps only the high nibble; e.g. byte
		// -1 gives 0x0FFFFFFF & 0xF = 15, so 0xFF prints as FF.
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		return new String(new char[] { hexDigits[val >>> 4 & 0xf],
				hexDigits[val & 0xf] });
	}

	/**
	 * 计算文件的 MD5 校验和
	 * 
	 * @param file
	 *            输入文件
	 * @return 摘要
	 */
	public static String md5OfFile(File file) {
		// Directories, missing paths and other non-regular files give null before any stream
		// opens.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Any failure, from an unknown algorithm to a read error, is printed and turned into
			// null, and the finally block closes the stream.
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// len is the count actually read, so a short final chunk is hashed exactly.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
		// Signum 1 keeps the number non-negative, and %032x restores leading zeros that BigInteger
		// drops; the result is 32 uppercase hex digits.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt).toUpperCase();
	}

	/**
	 * 计算文件的 SHA1 校验和
	 * 
	 * @param file
	 *            输入文件
	 * @return 摘要
	 */
	public static String sha1OfFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// The same conversion as for MD5, padded to 40 digits for the 20-byte result.
		return String.format("%040x", bigInt).toUpperCase();
	}

	/**
	 * 计算文件的 CRC32 校验和
	 * 
	 * @param file
	 *            输入文件
	 * @return CRC32 校验和
	 */
	public static String crc32OfFile(File file) {
		// No isFile check here; a directory or missing path fails in the FileInputStream
		// constructor and yields null.
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream checked = new CheckedInputStream(
					in, crc32);
			// Reads byte by byte only so that CheckedInputStream updates crc32; the bytes
			// themselves are discarded.
			while (checked.read() != -1)
				;
			// Lowercase 8-digit hex, unlike the uppercase MD5 and SHA1 results; finally still
			// closes the stream after this return.
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException f) {
			f.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return null;
	}

	/**
	 * Close errors are printed, not thrown, so they never replace a method's result.
	 */
	private static void closeQuietly(FileInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 计算目录下全部文件的 MD5 校验和
	 * 
	 * @param dir
	 *            输入目录
	 * @param recursion
	 *            是否递归
	 * @return 摘要表
	 */
	public static Map md5OfDirectory(File dir, boolean recursion) {
		// Returns null for a non-directory, an empty map when listFiles returns null, and
		// otherwise maps each file's getPath() to its digest.
		if (!dir.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		File[] files = dir.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Subdirectories are merged only with recursion; otherwise md5OfFile returns null for
			// them and they are left out, as are files that fail to hash.
			if (file.isDirectory() && recursion) {
				map.putAll(md5OfDirectory(file, recursion));
			} else {
				String md5 = md5OfFile(file);
				if (md5 != null) {
					map.put(file.getPath(), md5);
				}
			}
		}
		return map;
	}

	/**
	 * 计算目录下全部文件的 SHA1 校验和
	 * 
	 * @param dir
	 *            输入目录
	 * @param recursion
	 *            是否递归
	 * @return 摘要表
	 */
	public static Map sha1OfDirectory(File dir, boolean recursion) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		File[] files = dir.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Same walk as md5OfDirectory, using SHA1 digests.
			if (file.isDirectory() && recursion) {
				map.putAll(sha1OfDirectory(file, recursion));
			} else {
				String sha1 = sha1OfFile(file);
				if (sha1 != null) {
					map.put(file.getPath(), sha1);
				}
			}
		}
		return map;
	}

	/**
	 * 计算目录下全部文件的 CRC32 校验和
	 * 
	 * @param dir
	 *            输入目录
	 * @param recursion
	 *            是否递归
	 * @return 摘要表
	 */
	public static Map crc32OfDirectory(File dir, boolean recursion) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		File[] files = dir.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Without recursion a subdirectory reaches crc32OfFile, which cannot open it, prints a
			// trace and returns null, so it is left out.
			if (file.isDirectory() && recursion) {
				map.putAll(crc32OfDirectory(file, recursion));
			} else {
				String crc32 = crc32OfFile(file);
				if (crc32 != null) {
					map.put(file.getPath(), crc32);
				}
			}
		}
		return map;
	}

}
