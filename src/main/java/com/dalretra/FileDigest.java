/*
 * Computes hex digests: an MD5-style 128-bit digest of a string, done by hand in the instance
 * methods, and MD5, SHA-1 and CRC-32 digests of files or directory trees through the JDK's
 * MessageDigest and CRC32. hashString drives the instance state in a fixed order: reset clears the
 * bit count and loads the chaining values, update buffers bytes and runs transformBlock on each
 * full 64-byte block, and finish pads, appends the bit length and writes state into digest. The
 * state, count, buffer and digest fields are shared by all calls on one instance, so reset has to
 * run before each new message. The static file helpers don't touch that state and return null on
 * failure, and the directory helpers map each file path to its hex string.
 */
package com.dalretra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FileDigest {
	/**
	 * Four 32-bit chaining values held in longs; only the low 32 bits of each ever reach the
	 * output, so higher bits left by additions do no harm.
	 */
	private long[] state = new long[4];
	/**
	 * Message length in bits: count[0] holds the running total and count[1] only takes the high
	 * part of each added length.
	 */
	private long[] count = new long[2];
	/**
	 * Holds the partial block (fewer than 64 bytes) left over between update calls.
	 */
	private byte[] buffer = new byte[64];
	private String hexDigest;
	/**
	 * The 16-byte result that finish fills from state and hashString turns into 32 hex characters.
	 */
	private byte[] digest = new byte[16];
	/**
	 * Per-step left-rotation amounts, four for each of the four rounds.
	 */
	private static final int S11 = 7;
	private static final int S12 = 12;
	private static final int S13 = 17;
	private static final int S14 = 22;
	private static final int S21 = 5;
	private static final int S22 = 9;
	private static final int S23 = 14;
	private static final int S24 = 20;
	private static final int S31 = 4;
	private static final int S32 = 11;
	private static final int S33 = 16;
	private static final int S34 = 23;
	private static final int S41 = 6;
	private static final int S42 = 10;
	private static final int S43 = 15;
	private static final int S44 = 21;

	/**
	 * A 0x80 byte followed by 63 zeros; finish feeds the first 1 to 64 bytes of it through update.
	 */
	private static final byte[] PADDING = new byte[] { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Gives 32 uppercase hex characters; getBytes uses the platform default charset, so the digest
	 * of non-ASCII text depends on it.
	 */
	public String hashString(String message) {
		reset(); // 初始化函数
		byte[] bytes = message.getBytes();
		update(bytes, bytes.length); // append
		finish(); // 仅执行一次 finish
		hexDigest = "";
		for (int i = 0; i < 16; i++) {
			hexDigest += toHex(digest[i]);
		}
		return hexDigest;
	}

	/**
	 * Sets the count and chaining values so the fields start in the same state reset gives.
	 */
	public FileDigest() {
		reset();
	}

	// 初始化 FileDigest 类参数
	private void reset() {
		// 初始化FileDigest类的基本参数的初始值
		count[0] = 0;
		count[1] = 0;

		// Load magic initialization constants.
		state[0] = 0x67452301;
		// The L suffix keeps these values positive; as int literals they would be negative and
		// sign-extend into the upper 32 bits of the long.
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476;
	}

	// 定义一系列基本函数
	// 基本函数F,G,H,I的具体定义:逐比特操作
	private long roundF(long lx, long ly, long lz) {
		// For each bit, takes y where x is 1 and z where x is 0.
		return (lx & ly) | (~lx & lz);
	}

	private long roundG(long lx, long ly, long lz) {
		// For each bit, takes x where z is 1 and y where z is 0.
		return (lx & lz) | (ly & ~lz);
	}

	private long roundH(long lx, long ly, long lz) {
		// Bitwise parity of the three words.
		return (lx ^ ly ^ lz);
	}

	private long roundI(long lx, long ly, long lz) {
		return (ly ^ (lx | ~lz));
	}

	// 逐轮调用上述函数的方法
	// FF 调用规则 注释部分是：a [abcd k s i]表示计算公式：a = b + ((a + F(b,c,d) + X+ ti) <<< s)
	private long ffStep(long la, long lb, long lc, long ld, long lx, long ls, long lac) {
		la += roundF(lb, lc, ld) + lx + lac; // 第1步
		// Rotates the low 32 bits left by ls as an int; with ls = 7 the top 7 bits wrap round to
		// the bottom, and the int result is sign-extended back into the long.
		la = ((int) la) << ls | ((int) la) >>> (32L - ls);
		// Adds b after the rotation; the result becomes the new value of whichever word was passed
		// in as la.
		la += lb;
		return la;
	}

	// GG 调用规则
	private long ggStep(long la, long lb, long lc, long ld, long lx, long ls, long lac) {
		// Same add-rotate-add step as ffStep, with roundG; hhStep and iiStep differ only in the
		// round function.
		la += roundG(lb, lc, ld) + lx + lac;
		la = ((int) la) << ls | ((int) la) >>> (32L - ls);
		la += lb;
		return la;
	}

	// HH 调用规则
	private long hhStep(long la, long lb, long lc, long ld, long lx, long ls, long lac) {
		la += roundH(lb, lc, ld) + lx + lac;
		la = ((int) la) << ls | ((int) la) >>> (32L - ls);
		la += lb;
		return la;
	}

	// II 调用规则
	private long iiStep(long la, long lb, long lc, long ld, long lx, long ls, long lac) {
		la += roundI(lb, lc, ld) + lx + lac;
		la = ((int) la) << ls | ((int) la) >>> (32L - ls);
		la += lb;
		return la;
	}

	/**
	 * Appends ilen bytes of input: it fills the buffered partial block first, transforms every
	 * complete 64-byte block, then keeps the tail in buffer. Example: with 10 bytes buffered and
	 * ilen = 100, partLen is 54, one block is transformed, the loop stops at i = 54, and 46 bytes
	 * go to buffer[0..45].
	 */
	private void update(byte[] input, int ilen) {
		// 计算缓冲区中的字节
		int index = (int) (count[0] >>> 3) & 0x3F;
		// Adds the length in bits and counts a carry when the sum wraps below the amount added.
		if ((count[0] += ilen << 3) < (ilen << 3)) {
			count[1]++;
		}
		// Adds the bits of ilen * 8 above bit 31, which is 0 for any ilen under 2^29.
		count[1] += ilen >>> 29;
		int partLen = 64 - index;

		int i = 0;
		// Scratch block so that full blocks taken straight from input never overwrite the buffered
		// bytes.
		byte[] tmpbuf = new byte[64];

		// Only when the input can complete the buffered block; otherwise all of it is appended to
		// buffer at index.
		if (ilen >= partLen) {
			// 首先补全一组(64 bytes 512 bits)
			copyBytes(buffer, input, index, 0, partLen);
			transformBlock(buffer);
			for (i = partLen; i + 63 < ilen; i += 64) { // 然后每次 64 bytes 进行处理
				copyBytes(tmpbuf, input, 0, i, 64);
				transformBlock(tmpbuf);
			}
			// 设置填充 index 为 0
			index = 0;
		}

		// Buffer remaining input
		// 值赋值
		copyBytes(buffer, input, index, i, ilen - i);
	}

	/**
	 * Performs the final update of the digest and stores the resulting hash
	 * value in digest.
	 */
	private void finish() {
		// Save number of bits
		byte bits[] = new byte[8];
		// Captures the bit count before padding, because the padding and length updates below
		// increase count.
		encodeLongs(bits, count, 8); // 将比特计数转换为字节

		// pad out to 56 mod 64.
		// FileDigest 是将 512 bits 即 64 bytes 分为一组
		// 这里的 56 是因为后面还要加上 8 个字节的长度
		int index = (int) (count[0] >>> 3) & 0x3f;
		// Pads so that 8 bytes short of a 64-byte boundary remain: for "abc" the index is 3 and
		// padLen is 53, giving 56 bytes, and the 8 length bytes then complete exactly one block;
		// index 60 gives 60 bytes of padding.
		int padLen = (index < 56) ? (56 - index) : (120 - index);

		update(PADDING, padLen);
		// 追加数据比特长度, 8 bytes
		update(bits, 8);
		// Writes the low 32 bits of each state word, little-endian, into the 16 digest bytes.
		encodeLongs(digest, state, 16);
	}

	/*
	 * Move data to buffer.
	 */
	private void copyBytes(byte[] byts, byte[] source, int bufferOffset, int sourceStart, int len) {
		// No bounds check; callers keep bufferOffset + len within 64 and sourceStart + len within
		// source.
		for (int i = 0; i < len; i++) {
			byts[bufferOffset + i] = source[sourceStart + i];
		}
	}

	// 每一轮的运算
	private void transformBlock(byte input[]) {
		// Works on copies so that state is only changed at the end, by adding the mixed values
		// back.
		long a = state[0], b = state[1], c = state[2], d = state[3];

		long x[] = new long[16];

		// 将 byte 转换为 long 型
		decodeBytes(x, input, 64);

		// r1 = {7, 12, 17, 22}

		a = ffStep(a, b, c, d, x[0], S11, 0xd76aa478L); // 0
		// Each step rewrites one word, cycling a, d, c, b, and each step uses the word just
		// computed; round one reads the message words in order 0 to 15.
		d = ffStep(d, a, b, c, x[1], S12, 0xe8c7b756L); // 1
		c = ffStep(c, d, a, b, x[2], S13, 0x242070dbL); // 2
		b = ffStep(b, c, d, a, x[3], S14, 0xc1bdceeeL); // 3
		a = ffStep(a, b, c, d, x[4], S11, 0xf57c0fafL); // 4
		d = ffStep(d, a, b, c, x[5], S12, 0x4787c62aL); // 5
		c = ffStep(c, d, a, b, x[6], S13, 0xa8304613L); // 6
		b = ffStep(b, c, d, a, x[7], S14, 0xfd469501L); // 7
		a = ffStep(a, b, c, d, x[8], S11, 0x698098d8L); // 8
		d = ffStep(d, a, b, c, x[9], S12, 0x8b44f7afL); // 9
		c = ffStep(c, d, a, b, x[10], S13, 0xffff5bb1L); // 10
		b = ffStep(b, c, d, a, x[11], S14, 0x895cd7beL); // 11
		a = ffStep(a, b, c, d, x[12], S11, 0x6b901122L); // 12
		d = ffStep(d, a, b, c, x[13], S12, 0xfd987193L); // 13
		c = ffStep(c, d, a, b, x[14], S13, 0xa679438eL); // 14
		b = ffStep(b, c, d, a, x[15], S14, 0x49b40821L); // 15

		// r2 = {5, 9, 14, 20}

		a = ggStep(a, b, c, d, x[1], S21, 0xf61e2562L); // 16
		// Round two reads words in the order (1 + 5k) mod 16: 1, 6, 11, 0 and so on.
		d = ggStep(d, a, b, c, x[6], S22, 0xc040b340L); // 17
		c = ggStep(c, d, a, b, x[11], S23, 0x265e5a51L); // 18
		b = ggStep(b, c, d, a, x[0], S24, 0xe9b6c7aaL); // 19
		a = ggStep(a, b, c, d, x[5], S21, 0xd62f105dL); // 20
		d = ggStep(d, a, b, c, x[10], S22, 0x02441453L); // 21
		c = ggStep(c, d, a, b, x[15], S23, 0xd8a1e681L); // 22
		b = ggStep(b, c, d, a, x[4], S24, 0xe7d3fbc8L); // 23
		a = ggStep(a, b, c, d, x[9], S21, 0x21e1cde6L); // 24
		d = ggStep(d, a, b, c, x[14], S22, 0xc33707d6L); // 25
		c = ggStep(c, d, a, b, x[3], S23, 0xf4d50d87L); // 26
		b = ggStep(b, c, d, a, x[8], S24, 0x455a14edL); // 27
		a = ggStep(a, b, c, d, x[13], S21, 0xa9e3e905L); // 28
		d = ggStep(d, a, b, c, x[2], S22, 0xfcefa3f8L); // 29
		c = ggStep(c, d, a, b, x[7], S23, 0x676f02d9L); // 30
		b = ggStep(b, c, d, a, x[12], S24, 0x8d2a4c8aL); // 31

		// r3 = {4,11,16,23}
		a = hhStep(a, b, c, d, x[5], S31, 0xfffa3942L); // 32
		// Round three reads words in the order (5 + 3k) mod 16: 5, 8, 11, 14 and so on.
		d = hhStep(d, a, b, c, x[8], S32, 0x8771f681L); // 33
		c = hhStep(c, d, a, b, x[11], S33, 0x6d9d6122L); // 34
		b = hhStep(b, c, d, a, x[14], S34, 0xfde5380cL); // 35
		a = hhStep(a, b, c, d, x[1], S31, 0xa4beea44L); // 36
		d = hhStep(d, a, b, c, x[4], S32, 0x4bdecfa9L); // 37
		c = hhStep(c, d, a, b, x[7], S33, 0xf6bb4b60L); // 38
		b = hhStep(b, c, d, a, x[10], S34, 0xbebfbc70L); // 39
		a = hhStep(a, b, c, d, x[13], S31, 0x289b7ec6L); // 40
		d = hhStep(d, a, b, c, x[0], S32, 0xeaa127faL); // 41
		c = hhStep(c, d, a, b, x[3], S33, 0xd4ef3085L); // 42
		b = hhStep(b, c, d, a, x[6], S34, 0x04881d05L); // 43
		a = hhStep(a, b, c, d, x[9], S31, 0xd9d4d039L); // 44
		d = hhStep(d, a, b, c, x[12], S32, 0xe6db99e5L); // 45
		c = hhStep(c, d, a, b, x[15], S33, 0x1fa27cf8L); // 46
		b = hhStep(b, c, d, a, x[2], S34, 0xc4ac5665L); // 47

		// r4 = {6,10,15,21}
		a = iiStep(a, b, c, d, x[0], S41, 0xf4292244L); // 48
		// Round four reads words in the order 7k mod 16: 0, 7, 14, 5 and so on.
		d = iiStep(d, a, b, c, x[7], S42, 0x432aff97L); // 49
		c = iiStep(c, d, a, b, x[14], S43, 0xab9423a7L); // 50
		b = iiStep(b, c, d, a, x[5], S44, 0xfc93a039L); // 51
		a = iiStep(a, b, c, d, x[12], S41, 0x655b59c3L); // 52
		d = iiStep(d, a, b, c, x[3], S42, 0x8f0ccc92L); // 53
		c = iiStep(c, d, a, b, x[10], S43, 0xffeff47dL); // 54
		b = iiStep(b, c, d, a, x[1], S44, 0x85845dd1L); // 55
		a = iiStep(a, b, c, d, x[8], S41, 0x6fa87e4fL); // 56
		d = iiStep(d, a, b, c, x[15], S42, 0xfe2ce6e0L); // 57
		c = iiStep(c, d, a, b, x[6], S43, 0xa3014314L); // 58
		b = iiStep(b, c, d, a, x[13], S44, 0x4e0811a1L); // 59
		a = iiStep(a, b, c, d, x[4], S41, 0xf7537e82L); // 60
		d = iiStep(d, a, b, c, x[11], S42, 0xbd3af235L); // 61
		c = iiStep(c, d, a, b, x[2], S43, 0x2ad7d2bbL); // 62
		b = iiStep(b, c, d, a, x[9], S44, 0xeb86d391L); // 63

		// Adding the block's result into the previous chaining values makes each block depend on
		// all those before it.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/*
	 * 主要作用是 long 型转为 byte 放到字节数组中
	 * input [] 中每个 long 的低 32 位按小端序写入 output
	 */
	private void encodeLongs(byte output[], long input[], int length) {
		// length is in bytes and must be a multiple of 4: 16 writes four words and 8 writes two.
		int i = 0;
		int j = 0;
		// 4(Integer) * 4(byte) = 16(bytes)
		while (j < length) {
			output[j] = (byte) (input[i] & 0xffL);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
			j = j + 4;
			++i;
		}
	}

	private void decodeBytes(long output[], byte input[], int len) {
		int i = 0;
		int j = 0;
		while (j < len) {
			// Builds each word little-endian from four unsigned bytes; e.g. bytes 01 02 03 04 give
			// 0x04030201.
			output[i] = toUnsigned(input[j]) | (toUnsigned(input[j + 1]) << 8) | (toUnsigned(input[j + 2]) << 16)
					| (toUnsigned(input[j + 3]) << 24);
			++i;
			j = j + 4;
		}
	}

	/**
	 * Maps a signed byte to 0..255: -1 becomes 255 and 127 stays 127.
	 */
	public static long toUnsigned(byte b) {
		if (b < 0) {
			return (long) b & 0xff;
		}
		return b;
	}

	public static String toHex(byte b) {
		char[] chars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] hexs = new char[2];
		// The byte is promoted to int with sign extension, but masking with 0x0f keeps only the
		// high nibble: -1 gives 15, and so "FF".
		hexs[0] = chars[(b >>> 4) & 0x0f];
		hexs[1] = chars[b & 0x0f];
		return new String(hexs);
	}

	public static String md5File(File file) {
		// Returns null for a missing path or a directory, before any stream is opened.
		if (!file.isFile()) {
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;

		try {
			// 这里获得MessageDigest类的对象实例的时候,需要传入参数.
			// 这里就是需要的MD5算法.
			digest = MessageDigest.getInstance("MD5");
			// 传入对应文件的输入流
			in = new FileInputStream(file);

			// 利用read()方法,读取文件内容到buffer,并进行digest的update()操作
			// read返回值为实际读取到buffer的字节数据
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				// Only the len bytes that read filled are hashed; the last read is usually shorter
				// than 1024.
				digest.update(buffer, 0, len);
			}

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		// Signum 1 reads the digest bytes as a positive number, and %032X puts back leading zero
		// digits that BigInteger would drop.
		BigInteger bigInt = new BigInteger(1, digest.digest());

		// 完成上述的操作后,要利用digest的digest()相关方法来
		// 因为得到的是byte类型数据，需要转换为String
		return String.format("%032X", bigInt);
	}

	public static String sha1File(File file) {
		if (!file.isFile()) {
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;

		try {
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		BigInteger bigInt = new BigInteger(1, digest.digest());
		// 20 SHA-1 bytes give 40 uppercase hex digits, padded with leading zeros.
		return String.format("%040X", bigInt);
	}

	/**
	 * Has no isFile check: a missing path or a directory makes FileInputStream throw, and the
	 * method prints the trace and returns null.
	 */
	public static String crc32File(File file) {
		InputStream inputStream = null;
		CRC32 crc32 = null;
		CheckedInputStream cis = null;
		try {
			inputStream = new FileInputStream(file);
			crc32 = new CRC32();
			cis = new CheckedInputStream(inputStream, crc32);
			// Each single-byte read also updates crc32; the loop body is empty on purpose. The
			// result uses lowercase hex, unlike the MD5 and SHA-1 helpers.
			while (cis.read() != -1) {
			}
			// Padded with leading zeros to 8 characters.
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null if dir is not a directory, and an empty map if listFiles gives null; keys are
	 * file.getPath(), which is relative when dir is.
	 */
	public static Map md5Directory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		
		Map resultMap = new HashMap();
		File[] files = dir.listFiles();
		if (files == null) {
			return resultMap;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// When recursive is false, a subdirectory reaches md5File, which returns null for it,
			// so it is left out.
			if (file.isDirectory() && recursive) {
				resultMap.putAll(md5Directory(file, recursive));
				continue;
			}
			String md5 = md5File(file);
			if (md5 != null) {
				resultMap.put(file.getPath(), md5);
			}
		}
		return resultMap;
	}
	
	/**
	 * Same walk as md5Directory, using sha1File for each file.
	 */
	public static Map sha1Directory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		
		Map resultMap = new HashMap();
		File[] files = dir.listFiles();
		if (files == null) {
			return resultMap;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && recursive) {
				resultMap.putAll(sha1Directory(file, recursive));
				continue;
			}
			String sha1 = sha1File(file);
			if (sha1 != null) {
				resultMap.put(file.getPath(), sha1);
			}
		}
		return resultMap;
	}

	/**
	 * Same walk, but in non-recursive mode crc32File prints a stack trace for each subdirectory
	 * before it is skipped.
	 */
	public static Map crc32Directory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		
		Map resultMap = new HashMap();
		File[] files = dir.listFiles();
		if (files == null) {
			return resultMap;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && recursive) {
				resultMap.putAll(crc32Directory(file, recursive));
				continue;
			}
			String crc = crc32File(file);
			if (crc != null) {
				resultMap.put(file.getPath(), crc);
			}
		}
		return resultMap;
	}
}
