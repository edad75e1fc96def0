/*
 * Computes MD5 digests of strings with a hand-written implementation whose working state lives in
 * instance fields, plus static helpers that hash files with the platform's MD5, SHA-1 and CRC32
 * and collect those hashes per file across a directory. For a string, md5 runs reset, update,
 * finish and then the hex step in that order: update buffers bytes into 64-byte blocks, transform
 * mixes each block into state, and finish pads the message and writes state into digest. The file
 * helpers return null on failure, and the directory helpers leave such files out of their maps.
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
 * Instances carry state, bitCount, buffer and digest between the steps of one md5 call, and each
 * call overwrites them; the static file and directory helpers read none of these fields.
 */
public class DigestUtil {

	/** MD5的四个32位状态值A、B、C、D */
	private long[] state = new long[4];

	/** 已处理的位数，低32位在前 */
	private long[] bitCount = new long[2];

	/** 尚未处理的输入数据缓冲区 */
	private byte[] buffer = new byte[64];

	/** 存放最终结果 */
	private String hexDigest;

	/**
	 * finish feeds a prefix of this table to update: one byte with only the top bit set, then
	 * zeros, never more than 64 bytes.
	 */
	private static final byte[] PADDING = { (byte) 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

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
	 * 根据输入的内容字符串返回相应的md5摘要值
	 * 
	 * @param inbuf　要进行摘要的内容
	 * @return　md5摘要值
	 */
	public String md5(String inbuf) {
		// reset must come first because state and bitCount still hold the previous message; buffer
		// is not cleared, but update writes each buffer position before transform reads it.
		reset();
		// getBytes() without a charset uses the platform default encoding, so the same non-ASCII
		// text can produce different bytes on machines with different defaults.
		byte[] bytes = inbuf.getBytes();
		update(bytes, bytes.length);
		finish();
		// finish leaves 16 bytes in digest; each becomes two upper-case hex digits, so the result
		// is 32 characters, e.g. byte 0x0A gives "0A".
		hexDigest = "";
		for (int i = 0; i < 16; i++)
			hexDigest += toHex(digest[i]);
		return hexDigest;
	}

	public DigestUtil() {
		// digest is allocated once here and refilled by each finish through encodeLongs.
		digest = new byte[16];
		reset();
	}

	private void reset() {
		// bitCount[0] holds the low 32 bits of the message length in bits and bitCount[1] holds
		// the carry above them.
		bitCount[0] = bitCount[1] = 0L;
		// These are the standard MD5 initial values for the four chaining words A, B, C, D.
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * 实现非线性功能F: X, Y，Z中，每个位结果完全依赖于X、Y和Z相应位的与、或和非
	 */
	private long funcF(long x, long y, long z) {
		// Bitwise select: where x is 1 the bit comes from y, otherwise from z.
		return x & y | ~x & z;
	}

	/**
	 * 实现非线性功能G: X, Y，Z中，每个位结果完全依赖于X、Y和Z相应位的与、或和非
	 */
	private long funcG(long x, long y, long z) {
		// Bitwise select driven by z: where z is 1 the bit comes from x, otherwise from y.
		return x & z | y & ~z;
	}

	/**
	 * 实现非线性功能H: X, Y，Z中，每个位结果完全依赖于X、Y和Z相应位的异或
	 */
	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	/**
	 * 实现非线性功能I: X, Y，Z中，每个位结果完全依赖于X、Y和Z相应位的或、非和异或
	 */
	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/**
	 * 这是四轮计算中的第一轮
	 */
	private long stepF(long a, long b, long c, long d, long x, long s, long ac) {
		// One MD5 step: the round function of the other three words, the message word and the step
		// constant are added to a.
		a += funcF(b, c, d) + x + ac;
		// Casting to int keeps only the low 32 bits, so any bits that built up above bit 31 in the
		// long are dropped before the 32-bit rotate left by s; the int result is sign-extended
		// back to long.
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		// Adding b in long arithmetic can set bits above 31, but the next int cast and the 255
		// masks in encodeLongs read only the low 32 bits.
		a += b;
		return a;
	}

	/**
	 * 这是四轮计算中的第二轮
	 */
	private long stepG(long a, long b, long c, long d, long x, long s, long ac) {
		// Same step shape as stepF, using funcG; stepH and stepI below differ only in the round
		// function.
		a += funcG(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * 这是四轮计算中的第三轮
	 */
	private long stepH(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcH(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * 这是四轮计算中的第四轮
	 */
	private long stepI(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcI(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * 根据新增加的inbuf内容，更新digest表。
	 * 
	 * @param inbuf
	 *            新输入的字符串转化成的字节数组
	 * @param inputLen
	 *            字节数组长度
	 */
	private void update(byte[] inbuf, int inputLen) {
		// block receives whole 64-byte chunks copied straight from inbuf, so buffer only holds the
		// partial block carried from one update call to the next.
		byte[] block = new byte[64];
		// Bytes already waiting in buffer: the bit count divided by 8, modulo 64. After 70 bytes,
		// bitCount[0] is 560, 560 >>> 3 is 70, and 70 & 0x3f is 6.
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// The length in bits is added to the low word; if the sum comes out smaller than what was
		// added, the word wrapped, so one is carried into bitCount[1].
		if ((bitCount[0] += inputLen << 3) < inputLen << 3)
			bitCount[1]++;
		// inputLen >>> 29 is the part of inputLen * 8 that lies above 32 bits.
		bitCount[1] += inputLen >>> 29;
		int partLen = 64 - index;
		int i;
		// If the input can fill the buffer, it is topped up and transformed, then each further
		// whole block is transformed directly. With index 6 and inputLen 130: partLen is 58, the
		// loop transforms bytes 58..121, stops at i = 122, and 8 bytes are left over.
		if (inputLen >= partLen) {
			copyBytes(buffer, inbuf, index, 0, partLen);
			transform(buffer);
			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(block, inbuf, 0, i, 64);
				transform(block);
			}
			index = 0;
		} else {
			i = 0;
		}
		// The tail is stored at index, or at 0 after a full block; if no block filled, the whole
		// input is appended.
		copyBytes(buffer, inbuf, index, i, inputLen - i);
	}

	/**
	 * 填充数据并附加长度，把最终结果放在digest表中
	 */
	private void finish() {
		// The length is captured before padding because the update calls below increase bitCount.
		byte[] bits = new byte[8];
		encodeLongs(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Padding brings the buffered count to 56 modulo 64, leaving room for the 8 length bytes.
		// Index 0 gives 56, index 56 gives 64 (a full extra block), and index 60 gives 60.
		int padLen = index < 56 ? 56 - index : 120 - index;
		update(PADDING, padLen);
		// The 8 length bytes end exactly on a block boundary, so this call triggers the final
		// transform.
		update(bits, 8);
		encodeLongs(digest, state, 16);
	}

	/**
	 * 把src中的内容拷贝到dest中
	 */
	private void copyBytes(byte[] dest, byte[] src, int dstOffset, int srcOffset, int length) {
		for (int i = 0; i < length; i++)
			dest[dstOffset + i] = src[srcOffset + i];

	}

	/**
	 * 对一个64字节的数据块执行四轮变换并累加到state中
	 */
	private void transform(byte buffer[]) {
		// The words are worked on in locals and added back into state only after all 64 steps.
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		// The 64 bytes become 16 words, low byte first.
		decodeLongs(x, buffer, 64);
		// Round 1 uses the message words in order 0..15 with shifts 7, 12, 17, 22, updating a, d,
		// c, b in turn.
		a = stepF(a, b, c, d, x[0], 7L, 3614090360L); // 1
		d = stepF(d, a, b, c, x[1], 12L, 3905402710L); // 2
		c = stepF(c, d, a, b, x[2], 17L, 606105819L); // 3
		b = stepF(b, c, d, a, x[3], 22L, 3250441966L); // 4
		a = stepF(a, b, c, d, x[4], 7L, 4118548399L); // 5
		d = stepF(d, a, b, c, x[5], 12L, 1200080426L); // 6
		c = stepF(c, d, a, b, x[6], 17L, 2821735955L); // 7
		b = stepF(b, c, d, a, x[7], 22L, 4249261313L); // 8
		a = stepF(a, b, c, d, x[8], 7L, 1770035416L); // 9
		d = stepF(d, a, b, c, x[9], 12L, 2336552879L); // 10
		c = stepF(c, d, a, b, x[10], 17L, 4294925233L); // 11
		b = stepF(b, c, d, a, x[11], 22L, 2304563134L); // 12
		a = stepF(a, b, c, d, x[12], 7L, 1804603682L); // 13
		d = stepF(d, a, b, c, x[13], 12L, 4254626195L); // 14
		c = stepF(c, d, a, b, x[14], 17L, 2792965006L); // 15
		b = stepF(b, c, d, a, x[15], 22L, 1236535329L); // 16
		// Round 2 uses word (5i+1) mod 16 for step i counted from 0: 1, 6, 11, 0, 5, and so on.
		a = stepG(a, b, c, d, x[1], 5L, 4129170786L); // 17
		d = stepG(d, a, b, c, x[6], 9L, 3225465664L); // 18
		c = stepG(c, d, a, b, x[11], 14L, 643717713L); // 19
		b = stepG(b, c, d, a, x[0], 20L, 3921069994L); // 20
		a = stepG(a, b, c, d, x[5], 5L, 3593408605L); // 21
		d = stepG(d, a, b, c, x[10], 9L, 38016083L); // 22
		c = stepG(c, d, a, b, x[15], 14L, 3634488961L); // 23
		b = stepG(b, c, d, a, x[4], 20L, 3889429448L); // 24
		a = stepG(a, b, c, d, x[9], 5L, 568446438L); // 25
		d = stepG(d, a, b, c, x[14], 9L, 3275163606L); // 26
		c = stepG(c, d, a, b, x[3], 14L, 4107603335L); // 27
		b = stepG(b, c, d, a, x[8], 20L, 1163531501L); // 28
		a = stepG(a, b, c, d, x[13], 5L, 2850285829L); // 29
		d = stepG(d, a, b, c, x[2], 9L, 4243563512L); // 30
		c = stepG(c, d, a, b, x[7], 14L, 1735328473L); // 31
		b = stepG(b, c, d, a, x[12], 20L, 2368359562L); // 32
		// Round 3 uses word (3i+5) mod 16: 5, 8, 11, 14, 1, and so on.
		a = stepH(a, b, c, d, x[5], 4L, 4294588738L); // 33
		d = stepH(d, a, b, c, x[8], 11L, 2272392833L); // 34
		c = stepH(c, d, a, b, x[11], 16L, 1839030562L); // 35
		b = stepH(b, c, d, a, x[14], 23L, 4259657740L); // 36
		a = stepH(a, b, c, d, x[1], 4L, 2763975236L); // 37
		d = stepH(d, a, b, c, x[4], 11L, 1272893353L); // 38
		c = stepH(c, d, a, b, x[7], 16L, 4139469664L); // 39
		b = stepH(b, c, d, a, x[10], 23L, 3200236656L); // 40
		a = stepH(a, b, c, d, x[13], 4L, 681279174L); // 41
		d = stepH(d, a, b, c, x[0], 11L, 3936430074L); // 42
		c = stepH(c, d, a, b, x[3], 16L, 3572445317L); // 43
		b = stepH(b, c, d, a, x[6], 23L, 76029189L); // 44
		a = stepH(a, b, c, d, x[9], 4L, 3654602809L); // 45
		d = stepH(d, a, b, c, x[12], 11L, 3873151461L); // 46
		c = stepH(c, d, a, b, x[15], 16L, 530742520L); // 47
		b = stepH(b, c, d, a, x[2], 23L, 3299628645L); // 48
		// Round 4 uses word 7i mod 16: 0, 7, 14, 5, 12, and so on.
		a = stepI(a, b, c, d, x[0], 6L, 4096336452L); // 49
		d = stepI(d, a, b, c, x[7], 10L, 1126891415L); // 50
		c = stepI(c, d, a, b, x[14], 15L, 2878612391L); // 51
		b = stepI(b, c, d, a, x[5], 21L, 4237533241L); // 52
		a = stepI(a, b, c, d, x[12], 6L, 1700485571L); // 53
		d = stepI(d, a, b, c, x[3], 10L, 2399980690L); // 54
		c = stepI(c, d, a, b, x[10], 15L, 4293915773L); // 55
		b = stepI(b, c, d, a, x[1], 21L, 2240044497L); // 56
		a = stepI(a, b, c, d, x[8], 6L, 1873313359L); // 57
		d = stepI(d, a, b, c, x[15], 10L, 4264355552L); // 58
		c = stepI(c, d, a, b, x[6], 15L, 2734768916L); // 59
		b = stepI(b, c, d, a, x[13], 21L, 1309151649L); // 60
		a = stepI(a, b, c, d, x[4], 6L, 4149444226L); // 61
		d = stepI(d, a, b, c, x[11], 10L, 3174756917L); // 62
		c = stepI(c, d, a, b, x[2], 15L, 718787259L); // 63
		b = stepI(b, c, d, a, x[9], 21L, 3951481745L); // 64
		// Bits above 31 may build up in these sums; only the low 32 bits reach the output.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * splits the 32-bit values of the input array into 4 bytes each, low byte
	 * first, and places them in the output array.
	 */
	private void encodeLongs(byte[] output, long input[], int length) {
		int i = 0;
		// length counts output bytes, so length/4 words are read; 0x12345678 becomes the bytes 78
		// 56 34 12.
		for (int j = 0; j < length; j += 4) {
			output[j] = (byte) (int) (input[i] & 255L);
			output[j + 1] = (byte) (int) (input[i] >>> 8 & 255L);
			output[j + 2] = (byte) (int) (input[i] >>> 16 & 255L);
			output[j + 3] = (byte) (int) (input[i] >>> 24 & 255L);
			i++;
		}

	}

	/**
	 * decode 4 bytes from the input array into 32 bit chunks and place them in
	 * the output array.
	 */
	private void decodeLongs(long output[], byte input[], int length) {
		int i = 0;
		for (int j = 0; j < length; j += 4) {
			// unsignedByte stops a negative byte from sign-extending over the higher bytes; byte
			// -1 contributes 255.
			output[i] = unsignedByte(input[j]) | unsignedByte(input[j + 1]) << 8
					| unsignedByte(input[j + 2]) << 16 | unsignedByte(input[j + 3]) << 24;
			i++;
		}

	}

	/**
	 * 仿照c语言中的无符号整型实现
	 * 
	 * @param x
	 *            输入
	 * @return x按照无符号整型的解释
	 */
	public static long unsignedByte(byte x) {
		// x & 255 maps -128..-1 to 128..255; values 0..127 are returned unchanged.
		return x >= 0 ? x : (long) (x & 255);
	}

	/** 存储MD5摘要最终结果的数组 */
	private byte[] digest;

	/**
	 * 转化为十六进制
	 * 
	 * @param b
	 *            需要转义的字节
	 * @return 包含对应字节十六进制值的字符串
	 */
	public static String toHex(byte b) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char array[] = new char[2];
		// j is sign-extended, but both lookups mask with 0xf, so only the byte's 8 bits count; b =
		// -1 gives "FF".
		int j = b;
		array[0] = hexDigit[(j >>> 4) & 0xf];
		array[1] = hexDigit[j & 0xf];
		return new String(array);
	}

	/**
	 * 返回输入文件的md5
	 * 
	 * @param f 文件
	 * @return 文件根据内容得出的md5，如果不是文件则返回空
	 */
	public static String md5OfFile(File f) {
		// Directories and missing paths return null before any stream is opened.
		if (!f.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			// Reading in 1024-byte chunks keeps memory use independent of file size.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			// Because this close is inside the try, a failing close also leads to the catch and a
			// null result.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}
		// Signum 1 treats the bytes as positive.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// %032X left-pads with zeros to 32 upper-case digits, because the BigInteger drops leading
		// zero bytes of the digest.
		return String.format("%032X", bigInt);
	}

	/**
	 * 返回输入文件的sha1
	 * 
	 * @param f 文件
	 * @return 文件根据内容得出的sha1，如果不是文件则返回空
	 */
	public static String sha1OfFile(File f) {
		if (!f.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			// Same flow as md5OfFile.
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(f);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// A SHA-1 digest is 20 bytes, hence 40 hex digits.
		return String.format("%040X", bigInt);
	}

	/**
	 * 返回输入文件的crc32
	 * 此方法会关闭文件句柄。
	 * 
	 * @param f 文件
	 * @return 文件根据内容得出的crc32，如果无法读取则返回空
	 */
	public static String crc32OfFile(File f) {
		// A directory or unreadable path ends in a caught exception and returns null. The result
		// is lower-case hex padded to 8 digits, unlike the upper-case MD5 and SHA-1 results.
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			CRC32 crc32 = new CRC32();
			CheckedInputStream checked = new CheckedInputStream(in, crc32);
			// Each byte read through CheckedInputStream updates crc32, so the value is complete
			// only once the read returns -1.
			while (checked.read() != -1) {
				//循环
			}
			long value = crc32.getValue();
			// getValue returns the unsigned 32-bit checksum in a long, printed as 8 lower-case hex
			// digits.
			return String.format("%08x", value);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream on every path, including after the successful
			// return.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 批量获取文件夹中各文件的md5，是否递归子文件夹由参数决定。
	 * 
	 * @param dir
	 *            文件夹
	 * @param recursive
	 *            是否递归
	 * @return 文件路径为键，md5为值；如果不是文件夹则返回null
	 */
	public static Map md5OfDirectory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map md5Map = new HashMap();
		File[] allFiles = dir.listFiles();
		// listFiles returns null when the directory cannot be read; this yields an empty map
		// rather than null.
		if (allFiles == null) {
			return md5Map;
		}
		for (int j = 0; j < allFiles.length; j++) {
			File file = allFiles[j];
			// When recursive is false, a subdirectory falls through to md5OfFile, which returns
			// null for it, so it is left out.
			if (file.isDirectory() && recursive) {
				Map map2 = md5OfDirectory(file, recursive);
				// Keys come from getPath, so their form follows the path dir was given as.
				md5Map.putAll(map2);
			} else {
				String md5 = md5OfFile(file);
				if (md5 != null) {
					md5Map.put(file.getPath(), md5);
				}
			}
		}
		return md5Map;
	}

	/**
	 * 批量获取文件夹中各文件的sha1，是否递归子文件夹由参数决定。
	 * 
	 * @param dir
	 *            文件夹
	 * @param recursive
	 *            是否递归
	 * @return 文件路径为键，sha1为值；如果不是文件夹则返回null
	 */
	public static Map sha1OfDirectory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map sha1Map = new HashMap();
		File[] allFiles = dir.listFiles();
		if (allFiles == null) {
			return sha1Map;
		}
		for (int j = 0; j < allFiles.length; j++) {
			File file = allFiles[j];
			// As in md5OfDirectory, sha1OfFile returns null for a subdirectory when recursive is
			// false.
			if (file.isDirectory() && recursive) {
				Map map2 = sha1OfDirectory(file, recursive);
				sha1Map.putAll(map2);
			} else {
				String sha1 = sha1OfFile(file);
				if (sha1 != null) {
					sha1Map.put(file.getPath(), sha1);
				}
			}
		}
		return sha1Map;
	}

	/**
	 * 批量获取文件夹中各文件的crc32，是否递归子文件夹由参数决定。
	 * 
	 * @param dir
	 *            文件夹
	 * @param recursive
	 *            是否递归
	 * @return 文件路径为键，crc32为值；如果不是文件夹则返回null
	 */
	public static Map crc32OfDirectory(File dir, boolean recursive) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map crc32Map = new HashMap();
		File[] allFiles = dir.listFiles();
		if (allFiles == null) {
			return crc32Map;
		}
		for (int j = 0; j < allFiles.length; j++) {
			File file = allFiles[j];
			// When recursive is false, a subdirectory reaches crc32OfFile, whose FileInputStream
			// fails on a directory, so null comes back and the entry is skipped.
			if (file.isDirectory() && recursive) {
				Map map2 = crc32OfDirectory(file, recursive);
				crc32Map.putAll(map2);
			} else {
				String crc32 = crc32OfFile(file);
				if (crc32 != null) {
					crc32Map.put(file.getPath(), crc32);
				}
			}
		}
		return crc32Map;
	}
}
