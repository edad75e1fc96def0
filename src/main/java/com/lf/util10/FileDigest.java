/*
 * Computes message digests in two ways. An instance runs a hand-written MD5 over a string:
 * hashString resets the four state words and the bit count, then feeds the bytes through update,
 * which buffers them and hands each full 64-byte block to processBlock. finish then pads, appends
 * the length and writes the state out as 16 bytes, which become 32 upper-case hex characters.
 * These steps share the instance's buffer, state and count, so one digest must run to completion
 * before another starts on the same object. The static methods instead stream files through
 * MessageDigest or CRC32 and walk directories into maps from path to hex string.
 */
package com.lf.util10;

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

	/* ---------- Constants for MD5 transform routine. -------------- */
	private static final int SHIFT_1A = 7;
	private static final int SHIFT_1B = 12;
	private static final int SHIFT_1C = 17;
	private static final int SHIFT_1D = 22;
	private static final int SHIFT_2A = 5;
	private static final int SHIFT_2B = 9;
	private static final int SHIFT_2C = 14;
	private static final int SHIFT_2D = 20;
	private static final int SHIFT_3A = 4;
	private static final int SHIFT_3B = 11;
	private static final int SHIFT_3C = 16;
	private static final int SHIFT_3D = 23;
	private static final int SHIFT_4A = 6;
	private static final int SHIFT_4B = 10;
	private static final int SHIFT_4C = 15;
	private static final int SHIFT_4D = 21;

	/* ---------- Array of bytes used to pad out the message to be digested. -------------- */
	private static final byte[] PADDING =
	{ (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};

	/**
	 * 计算字符串的MD5摘要, 返回大写十六进制字符串
	 * 
	 * @param sourceStr
	 * @return
	 */
	public String hashString(String sourceStr) {
		// getBytes with no charset uses the platform default encoding, so the same text can give
		// different digests where that default differs.
		byte[] source = sourceStr.getBytes();
		// reset is needed on every call because the constructor's reset only prepares the first
		// digest; without it a second call would continue from the previous state and bit count.
		reset();
		update(source, source.length);
		finish();

		// hexDigest is rebuilt from empty on each call; each of the 16 digest bytes adds two hex
		// digits, giving 32 characters.
		hexDigest = "";
		for (int i = 0; i < 16; i++) {
			hexDigest += toHex(digestBytes[i]);
		}

		return hexDigest;
	}

	/* ---------- 64 bytes (512 bits) is the size of the input blocks to the digest process. ----------*/
	private static final int DIGEST_BLOCKSIZE = 64;

	/* ---------- The hexadecimal string of the last digest ----------*/
	private String hexDigest;

	/* ---------- The 16 byte (128 bit) resulting digest value. ----------*/
	private byte[] digestBytes = new byte[16];

	/* ---------- The four 32-bit words of Hash Values ----------*/
	private long[] digestState = new long[4];

	/* ---------- The count of processed bits ----------*/
	private long[] bitCount = new long[2];
	
	/* ---------- The 64-byte input buffer to be used for the digest calculation ----------*/
	private byte[] buffer = new byte[DIGEST_BLOCKSIZE];

	/* ---------- 初始化-设置一些固定常数 ----------*/
	public FileDigest() {
		reset();
	}

	/**
	 * Only the count and state are cleared; stale bytes left in buffer do no harm because update
	 * works out how many buffered bytes are valid from bitCount.
	 */
	private void reset() {
		/* Reset number of bits. */
		bitCount[0] = 0;
		bitCount[1] = 0;

		/* Load magic values into digest state. */
		digestState[0] = 0x67452301L;
		digestState[1] = 0xefcdab89L;
		digestState[2] = 0x98badcfeL;
		digestState[3] = 0x10325476L;
	}

	/*
	 * MD5的非线性函数.
	 */
	private long funcF(long x, long y, long z) {
		// Bitwise select: each result bit comes from y where x is 1 and from z where x is 0. The
		// long operands can carry bits above 31 (for example from ~x), but only the low 32 bits
		// are used later.
		return (x & y) | (~x & z);
	}

	/**
	 * Select with z as the chooser: a bit of x where z is 1, a bit of y where z is 0.
	 */
	private long funcG(long x, long y, long z) {
		return (x & z) | (y & ~z);
	}

	/**
	 * Parity of the three words, used by round three.
	 */
	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	/**
	 * ~z also sets the upper 32 bits of the long; the int cast in roundI drops them.
	 */
	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/*
	 * MD5的旋转函数:
	 * 
	 * <code>a, b, c, d</code>是四个Hash的值, <code>x</code>是512位明文分组中对应位置上的数,
	 * <code>s</code>是循环左移的位数, <code>t</code>是加法常数.
	 */
	private long roundF(long a, long b, long c, long d, long x, long s, long t) {
		// The sum is formed in 64-bit arithmetic, then cast to int so that the left shift by s and
		// the unsigned right shift by 32 - s join into a 32-bit rotate. The int is sign-extended
		// before b is added, so only the low 32 bits of the result matter. Example with s = 7: a
		// low word of 0x80000001 rotates to 0x000000C0.
		a += funcF(b, c, d) + x + t;
		return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
	}

	private long roundG(long a, long b, long c, long d, long x, long s, long t) {
		// Same add, rotate and add as roundF, using funcG; roundH and roundI below differ only in
		// the mixing function.
		a += funcG(b, c, d) + x + t;
		return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
	}

	private long roundH(long a, long b, long c, long d, long x, long s, long t) {
		a += funcH(b, c, d) + x + t;
		return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
	}

	private long roundI(long a, long b, long c, long d, long x, long s, long t) {
		a += funcI(b, c, d) + x + t;
		return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
	}

	/* MD5分块更新: 将输入写入缓冲区, 每满64字节处理一块. */
	private void update(byte[] buffer, int length) {
		// index is the number of bytes already waiting in this.buffer: the byte count (bits >>> 3)
		// modulo 64.
		int index = (int) (bitCount[0] >>> 3) & 0x3f;

		// bitCount[0] gets length * 8, with a carry into bitCount[1] if the sum wraps; bitCount[1]
		// also gets length >>> 29, the part of length * 8 above bit 31.
		if ((bitCount[0] += (long) (length << 3)) < (long) (length << 3))
			bitCount[1]++;
		bitCount[1] += (long) (length >>> 29);

		// partLen is the room left in the current block. Example: with 10 bytes buffered and
		// length 100, partLen is 54. Those 54 bytes complete the block and it is processed. The
		// loop then finds no further full block (54 + 63 is not below 100), and the last 46 bytes
		// go to the start of this.buffer.
		int partLen = DIGEST_BLOCKSIZE - index;

		int i = 0;
		if (length >= partLen) {
			copyBytes(this.buffer, buffer, index, i, partLen);
			processBlock(this.buffer);

			// Each further whole 64-byte block is copied into a fresh array and processed
			// directly; i + 63 < length holds while a complete block remains.
			for (i = partLen; i + 63 < length; i += DIGEST_BLOCKSIZE) {
				byte[] tempBytes = new byte[DIGEST_BLOCKSIZE];
				copyBytes(tempBytes, buffer, 0, i, DIGEST_BLOCKSIZE);
				processBlock(tempBytes);
			}

			// The buffered block was just processed, so the leftover tail starts at offset 0.
			index = 0;
		} else
			i = 0;

		// Stores the tail that does not fill a block; when length < partLen this is the whole
		// input, appended after the bytes already waiting.
		copyBytes(this.buffer, buffer, index, i, length - i);
	}

	/* 完成MD5摘要计算, 充填缓冲区并调用processBlock. */
	private void finish() {
		// The bit count is captured before padding, because the padding update below adds to
		// bitCount.
		byte[] bits = new byte[8];
		longsToBytes(bits, bitCount, 8);

		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Padding brings the buffered count to 56 modulo 64, leaving room for exactly 8 length
		// bytes. Examples: index 10 gives 46 pad bytes. Index 60 gives 60 pad bytes (60 + 60 =
		// 120, which is 56 past a block boundary), so the padding itself completes and processes
		// one block.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, padLen);

		// The 8 length bytes complete the final block, so update processes it and the buffer ends
		// empty.
		update(bits, 8);

		// Each state word is written low byte first into digestBytes.
		longsToBytes(digestBytes, digestState, 16);
	}

	/* 从源字节数组的指定位置拷贝length个字节到目标字节数组的指定位置. */
	private void copyBytes(byte[] destinationBuffer, byte[] sourceBuffer, int destinationOffset, int sourceOffset, int length) {
		// Plain forward copy with no bounds checks of its own; in update the ranges into
		// this.buffer never pass 64 bytes, because index plus the copied length stays within the
		// block.
		for (int i = 0; i < length; i++)
			destinationBuffer[destinationOffset + i] = sourceBuffer[sourceOffset + i];
	}

	/* 处理每块数据 每个大小为512bits,或者64字节. */
	private void processBlock(byte[] buffer) {
		// Works on copies of the four state words and adds them back at the end, so the state
		// changes only after all 64 steps.
		long a = digestState[0];
		long b = digestState[1];
		long c = digestState[2];
		long d = digestState[3];
		long[] x = new long[16];

		// x receives the block as 16 unsigned 32-bit words, built low byte first.
		bytesToLongs(x, buffer, DIGEST_BLOCKSIZE);

		/* 第一轮变换 */
		a = roundF(a, b, c, d, x[0], SHIFT_1A, 0xd76aa478L);
		// Each step updates one word in the cycle a, d, c, b and passes the others in rotated
		// order; within a round every index of x is used exactly once.
		d = roundF(d, a, b, c, x[1], SHIFT_1B, 0xe8c7b756L);
		// Constants below 0x80000000 are written without the L suffix; as positive ints they widen
		// to the same long value.
		c = roundF(c, d, a, b, x[2], SHIFT_1C, 0x242070db);
		b = roundF(b, c, d, a, x[3], SHIFT_1D, 0xc1bdceeeL);
		a = roundF(a, b, c, d, x[4], SHIFT_1A, 0xf57c0fafL);
		d = roundF(d, a, b, c, x[5], SHIFT_1B, 0x4787c62a);
		c = roundF(c, d, a, b, x[6], SHIFT_1C, 0xa8304613L);
		b = roundF(b, c, d, a, x[7], SHIFT_1D, 0xfd469501L);
		a = roundF(a, b, c, d, x[8], SHIFT_1A, 0x698098d8);
		d = roundF(d, a, b, c, x[9], SHIFT_1B, 0x8b44f7afL);
		c = roundF(c, d, a, b, x[10], SHIFT_1C, 0xffff5bb1L);
		b = roundF(b, c, d, a, x[11], SHIFT_1D, 0x895cd7beL);
		a = roundF(a, b, c, d, x[12], SHIFT_1A, 0x6b901122);
		d = roundF(d, a, b, c, x[13], SHIFT_1B, 0xfd987193L);
		c = roundF(c, d, a, b, x[14], SHIFT_1C, 0xa679438eL);
		b = roundF(b, c, d, a, x[15], SHIFT_1D, 0x49b40821);

		/* 第二轮变换 */
		a = roundG(a, b, c, d, x[1], SHIFT_2A, 0xf61e2562L);
		d = roundG(d, a, b, c, x[6], SHIFT_2B, 0xc040b340L);
		c = roundG(c, d, a, b, x[11], SHIFT_2C, 0x265e5a51);
		b = roundG(b, c, d, a, x[0], SHIFT_2D, 0xe9b6c7aaL);
		a = roundG(a, b, c, d, x[5], SHIFT_2A, 0xd62f105dL);
		d = roundG(d, a, b, c, x[10], SHIFT_2B, 0x02441453);
		c = roundG(c, d, a, b, x[15], SHIFT_2C, 0xd8a1e681L);
		b = roundG(b, c, d, a, x[4], SHIFT_2D, 0xe7d3fbc8L);
		a = roundG(a, b, c, d, x[9], SHIFT_2A, 0x21e1cde6);
		d = roundG(d, a, b, c, x[14], SHIFT_2B, 0xc33707d6L);
		c = roundG(c, d, a, b, x[3], SHIFT_2C, 0xf4d50d87L);
		b = roundG(b, c, d, a, x[8], SHIFT_2D, 0x455a14ed);
		a = roundG(a, b, c, d, x[13], SHIFT_2A, 0xa9e3e905L);
		d = roundG(d, a, b, c, x[2], SHIFT_2B, 0xfcefa3f8L);
		c = roundG(c, d, a, b, x[7], SHIFT_2C, 0x676f02d9);
		b = roundG(b, c, d, a, x[12], SHIFT_2D, 0x8d2a4c8aL);

		/* 第三轮变换 */
		a = roundH(a, b, c, d, x[5], SHIFT_3A, 0xfffa3942L);
		d = roundH(d, a, b, c, x[8], SHIFT_3B, 0x8771f681L);
		c = roundH(c, d, a, b, x[11], SHIFT_3C, 0x6d9d6122);
		b = roundH(b, c, d, a, x[14], SHIFT_3D, 0xfde5380cL);
		a = roundH(a, b, c, d, x[1], SHIFT_3A, 0xa4beea44L);
		d = roundH(d, a, b, c, x[4], SHIFT_3B, 0x4bdecfa9);
		c = roundH(c, d, a, b, x[7], SHIFT_3C, 0xf6bb4b60L);
		b = roundH(b, c, d, a, x[10], SHIFT_3D, 0xbebfbc70L);
		a = roundH(a, b, c, d, x[13], SHIFT_3A, 0x289b7ec6);
		d = roundH(d, a, b, c, x[0], SHIFT_3B, 0xeaa127faL);
		c = roundH(c, d, a, b, x[3], SHIFT_3C, 0xd4ef3085L);
		b = roundH(b, c, d, a, x[6], SHIFT_3D, 0x04881d05);
		a = roundH(a, b, c, d, x[9], SHIFT_3A, 0xd9d4d039L);
		d = roundH(d, a, b, c, x[12], SHIFT_3B, 0xe6db99e5L);
		c = roundH(c, d, a, b, x[15], SHIFT_3C, 0x1fa27cf8);
		b = roundH(b, c, d, a, x[2], SHIFT_3D, 0xc4ac5665L);

		/* 第四轮变换 */
		a = roundI(a, b, c, d, x[0], SHIFT_4A, 0xf4292244L);
		d = roundI(d, a, b, c, x[7], SHIFT_4B, 0x432aff97);
		c = roundI(c, d, a, b, x[14], SHIFT_4C, 0xab9423a7L);
		b = roundI(b, c, d, a, x[5], SHIFT_4D, 0xfc93a039L);
		a = roundI(a, b, c, d, x[12], SHIFT_4A, 0x655b59c3);
		d = roundI(d, a, b, c, x[3], SHIFT_4B, 0x8f0ccc92L);
		c = roundI(c, d, a, b, x[10], SHIFT_4C, 0xffeff47dL);
		b = roundI(b, c, d, a, x[1], SHIFT_4D, 0x85845dd1L);
		a = roundI(a, b, c, d, x[8], SHIFT_4A, 0x6fa87e4f);
		d = roundI(d, a, b, c, x[15], SHIFT_4B, 0xfe2ce6e0L);
		c = roundI(c, d, a, b, x[6], SHIFT_4C, 0xa3014314L);
		b = roundI(b, c, d, a, x[13], SHIFT_4D, 0x4e0811a1);
		a = roundI(a, b, c, d, x[4], SHIFT_4A, 0xf7537e82L);
		d = roundI(d, a, b, c, x[11], SHIFT_4B, 0xbd3af235L);
		c = roundI(c, d, a, b, x[2], SHIFT_4C, 0x2ad7d2bb);
		b = roundI(b, c, d, a, x[9], SHIFT_4D, 0xeb86d391L);

		// Only the low 32 bits of these sums matter; higher bits build up in the longs, but
		// longsToBytes and the int casts in the round helpers ignore them.
		digestState[0] += a;
		digestState[1] += b;
		digestState[2] += c;
		digestState[3] += d;
	}

	/* 从源长整型数组拷贝到 目的字节数组 */
	private void longsToBytes(byte[] byteBuffer, long[] longBuffer, int length) {
		// length counts bytes and must be a multiple of 4. Each long gives its low four bytes, low
		// byte first; for example 0x11223344 becomes 44 33 22 11.
		int ln = 0;
		int i = 0;
		while (i < length) {
			byteBuffer[i] = (byte) (longBuffer[ln] & 0xff);
			byteBuffer[i + 1] = (byte) ((longBuffer[ln] >>> 8) & 0xff);
			byteBuffer[i + 2] = (byte) ((longBuffer[ln] >>> 16) & 0xff);
			byteBuffer[i + 3] = (byte) ((longBuffer[ln] >>> 24) & 0xff);
			i += 4;
			ln++;
		}
	}

	/*
	 * 从源字节数组拷贝到目的长整型数组, 每4个字节按低位在前组成一个数.
	 */
	private void bytesToLongs(long[] longBuffer, byte[] byteBuffer, int length) {
		// Inverse of longsToBytes. toUnsigned stops negative bytes from sign-extending into the
		// upper bits; for example bytes 44 33 22 11 give 0x11223344.
		int i = 0;
		int ln = 0;
		while (i < length) {
			longBuffer[ln] = (toUnsigned(byteBuffer[i])) | (toUnsigned(byteBuffer[i + 1]) << 8) | (toUnsigned(byteBuffer[i + 2]) << 16) | (toUnsigned(byteBuffer[i + 3]) << 24);
			i += 4;
			ln++;
		}
	}

	/**
	 * 返回该字节的无符号值.
	 */
	public static long toUnsigned(byte b) {
		// A negative byte is masked into 0 to 255, so -1 becomes 255; non-negative bytes pass
		// through unchanged.
		return (b < 0) ? b & 0xFF : b;
	}

	/**
	 * 返回该字节的十六进制表示。
	 */
	public static String toHex(byte b) {
		// b is promoted to int with sign extension before the shift, so the 0x0f mask is what
		// keeps the high nibble in range. Example: (byte) 0xAB gives AB.
		char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] array =
		{ hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };

		return new String(array);
	}


	
	 /// <summary>
    /// 计算文件的MD5码
    /// </summary>
    /// <param name="file">文件</param>
    /// <returns>大写十六进制字符串, 失败时为null</returns>
    public static String md5File(File file) {
           // Anything that is not a regular file, such as a directory or a missing path, returns
           // null before any digest work.
           if (!file.isFile()) {
                  return null;
           }
           MessageDigest digest = null;
           FileInputStream in = null;
           byte buffer[] = new byte[1024];
           int len;
           try {
                  digest = MessageDigest.getInstance("MD5");
                  in = new FileInputStream(file);
                  // Each read count len is passed on, so a short final chunk adds only the bytes
                  // actually read.
                  while ((len = in.read(buffer, 0, 1024)) != -1) {
                         digest.update(buffer, 0, len);
                  }
                  in.close();
           } catch (Exception e) {
                  // Any failure, including an unavailable algorithm or a read error, prints the
                  // trace, closes the stream if it was opened, and returns null.
                  e.printStackTrace();
                  closeQuietly(in);
                  return null;
           }
           // The digest is read as a positive number and padded with leading zeros to 32
           // characters, as hashString does.
           BigInteger bigInt = new BigInteger(1, digest.digest());
           return String.format("%032X", bigInt);
    }

    /// <summary>
    /// 计算文件的SHA1码
    /// </summary>
    /// <param name="file">文件</param>
    /// <returns>大写十六进制字符串, 失败时为null</returns>
    public static String sha1File(File file) {
           if (!file.isFile()) {
                  return null;
           }
           MessageDigest digest = null;
           FileInputStream in = null;
           byte buffer[] = new byte[1024];
           int len;
           try {
                  // Same flow as md5File. The result is 40 hex characters, with leading zeros
                  // kept.
                  digest = MessageDigest.getInstance("SHA1");
                  in = new FileInputStream(file);
                  while ((len = in.read(buffer, 0, 1024)) != -1) {
                         digest.update(buffer, 0, len);
                  }
                  in.close();
           } catch (Exception e) {
                  e.printStackTrace();
                  closeQuietly(in);
                  return null;
           }
           BigInteger bigInt = new BigInteger(1, digest.digest());
           return String.format("%040X", bigInt);
    }

    public static String crc32File(File file) {
           FileInputStream fis = null;
           try {
                  // Unlike md5File there is no isFile check; a path that cannot be opened ends in
                  // the catch blocks and returns null.
                  fis = new FileInputStream(file);
                  CRC32 digest = new CRC32();
                  CheckedInputStream cis = new CheckedInputStream(fis, digest);

                  // Every single-byte read passes through CheckedInputStream, which updates the
                  // CRC32; the loop body is empty because it only has to drain the stream.
                  while (cis.read() != -1) {
                  }
                  // The output is lowercase and padded to 8 digits, unlike md5File and sha1File.
                  return String.format("%08x", digest.getValue());

           } catch (FileNotFoundException e) {
                  e.printStackTrace();
           } catch (IOException e) {
                  e.printStackTrace();
           } finally {
                  // finally closes the stream on both the return path and the failure paths.
                  closeQuietly(fis);
           }

           return null;
    }

    /**
     * Close errors are ignored so that callers still reach their own return.
     */
    private static void closeQuietly(FileInputStream in) {
           if (in != null) {
                  try {
                         in.close();
                  } catch (IOException e) {
                  }
           }
    }

    /**
     * Returns null when dir is not a directory, and an empty map when listFiles gives null. Keys
     * are File.getPath values, built on dir's own path, and values are MD5 hex strings. When
     * recursive is true, subdirectories are merged in. Otherwise they reach md5File, which returns
     * null for them, so they are left out, as are files whose digest fails.
     */
    public static Map md5Directory(File dir, boolean recursive) {
           if (!dir.isDirectory()) {
                  return null;
           }
           Map map = new HashMap();
           File[] arr = dir.listFiles();
           if (arr == null) {
                  return map;
           }
           for (int i = 0; i < arr.length; i++) {
                  File file = arr[i];
                  if (file.isDirectory() && recursive) {
                         map.putAll(md5Directory(file, recursive));
                  } else {
                         String md5 = md5File(file);
                         if (md5 != null) {
                                map.put(file.getPath(), md5);
                         }
                  }
           }
           return map;
    }

    /**
     * Same walk as md5Directory, with sha1File giving the values.
     */
    public static Map sha1Directory(File dir, boolean recursive) {
           if (!dir.isDirectory()) {
                  return null;
           }
           Map map = new HashMap();
           File[] arr = dir.listFiles();
           if (arr == null) {
                  return map;
           }
           for (int i = 0; i < arr.length; i++) {
                  File file = arr[i];
                  if (file.isDirectory() && recursive) {
                         map.putAll(sha1Directory(file, recursive));
                  } else {
                         String sha1 = sha1File(file);
                         if (sha1 != null) {
                                map.put(file.getPath(), sha1);
                         }
                  }
           }
           return map;
    }

    /**
     * Same walk as md5Directory, with crc32File giving the values; any entry for which crc32File
     * returns null is skipped.
     */
    public static Map crc32Directory(File dir, boolean recursive) {
           if (!dir.isDirectory()) {
                  return null;
           }
           Map map = new HashMap();
           File[] arr = dir.listFiles();
           if (arr == null) {
                  return map;
           }
           for (int i = 0; i < arr.length; i++) {
                  File file = arr[i];
                  if (file.isDirectory() && recursive) {
                         map.putAll(crc32Directory(file, recursive));
                  } else {
                         String crc = crc32File(file);
                         if (crc != null) {
                                map.put(file.getPath(), crc);
                         }
                  }
           }
           return map;
    }

    /**
     * Gives the same map as md5Directory for the same arguments; its recursion stays within
     * md5Files.
     */
    public static Map md5Files(File dira, boolean recursive) {
        if (!dira.isDirectory())
            return null;

        Map m = new HashMap();
        File afile[] = dira.listFiles();
        if (afile == null)
            return m;
        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            if (file.isDirectory() && recursive) {
                m.putAll(md5Files(file, recursive));
            } else {
                String key = md5File(file);
                if (key != null)
                    m.put(file.getPath(), key);
            }
        }
        return m;
    }

    /**
     * Gives the same map as sha1Directory for the same arguments.
     */
    public static Map sha1Files(File dira, boolean recursive) {
        if (!dira.isDirectory())
            return null;

        Map m = new HashMap();
        File afile[] = dira.listFiles();
        if (afile == null)
            return m;
        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            if (file.isDirectory() && recursive) {
                m.putAll(sha1Files(file, recursive));
            } else {
                String key = sha1File(file);
                if (key != null)
                    m.put(file.getPath(), key);
            }
        }
        return m;
    }

    /**
     * Gives the same map as crc32Directory for the same arguments.
     */
    public static Map crc32Files(File dira, boolean recursive) {
        if (!dira.isDirectory())
            return null;

        Map m = new HashMap();
        File afile[] = dira.listFiles();
        if (afile == null)
            return m;
        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            if (file.isDirectory() && recursive) {
                m.putAll(crc32Files(file, recursive));
            } else {
                String key = crc32File(file);
                if (key != null)
                    m.put(file.getPath(), key);
            }
        }
        return m;
    }
}
