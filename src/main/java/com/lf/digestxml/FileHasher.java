/*
 * Computes hex digests in two ways: an instance runs a hand-written MD5 over a string, and static
 * helpers hash files or whole directories with MD5, SHA-1 or CRC32 through the platform's
 * MessageDigest and CRC32 classes. For a string, hashString resets the state and feeds the bytes
 * through update, which cuts them into 64-byte blocks for processBlock. finish then pads, appends
 * the bit length and unpacks the state into digest. The state, count, buffer and digest fields are
 * shared by these steps, so one instance handles one hash at a time. The directory helpers walk
 * listFiles and map each file path to the result of the matching per-file helper, skipping files
 * that give null.
 */
package com.lf.digestxml;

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

/**
 * MD5
 * SHA1
 * CRC32
 */
public class FileHasher {

	/**
	 * Resets first so the same instance can be reused. The string is encoded with the platform
	 * default charset, and the 16 digest bytes become 32 uppercase hex characters, two per byte.
	 */
	public String hashString(String msg) {
		reset();

		byte[] bytes = msg.getBytes();
		update(bytes, bytes.length);
		finish();

		result = "";
		for (int i = 0; i < 16; i++) {
			result += toHex(digest[i]);
		}
		
		
		return result;
	}

	/**
	 * Holds the last value returned by hashString; it is rebuilt from an empty string on each
	 * call.
	 */
	private String result;

	/**
	 * 初始化 MD5 计算状态
	 */
	public FileHasher() {
		reset();
	}

	/**
	 * 重新初始化 MD5 算法，从而可以重用缓冲区
	 */
	private void reset() {
		// Clears the bit count and loads the standard MD5 starting words. buffer and digest are
		// left as they are, because update and finish overwrite every byte before it is read.
		this.count[0] = 0;
		this.count[1] = 0;

		/* Load magic initialization constants. */
		this.state[0] = 0x67452301L;
		this.state[1] = 0xefcdab89L;
		this.state[2] = 0x98badcfeL;
		this.state[3] = 0x10325476L;
	}

	// Constants for MD5Transform routine.
	private static final int S11 = 7, S12 = 12, S13 = 17, S14 = 22;
	/**
	 * Rotation amounts, four per round; each round cycles its four amounts over its 16 steps.
	 */
	private static final int S21 = 5, S22 = 9, S23 = 14, S24 = 20;
	private static final int S31 = 4, S32 = 11, S33 = 16, S34 = 23;
	private static final int S41 = 6, S42 = 10, S43 = 15, S44 = 21;

	/**
	 * A single 0x80 marker byte followed by zeros, 64 bytes in all. finish takes only the first
	 * padLen bytes, which range from 1 to 64.
	 */
	private static final byte[] PADDING = { (byte) 0x80, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00 };

	/** 状态(ABCD) */
	private long[] state = new long[4];

	/** 已处理的位数 */
	private long[] count = new long[2];

	/** 输入缓冲区 */
	private byte[] buffer = new byte[64];

	/** 存放最后的摘要 */
	private byte[] digest = new byte[16];

	/**
	 * Per-bit choice: where x is 1 take y, otherwise take z.
	 */
	private long funcF(long x, long y, long z) {
		return ((x & y) | ((~x) & z));
	}

	/**
	 * Per-bit choice driven by z: x where z is 1, y where z is 0.
	 */
	private long funcG(long x, long y, long z) {
		return ((x & z) | (y & (~z)));
	}

	private long funcH(long x, long y, long z) {
		return (x ^ y ^ z);
	}

	private long funcI(long x, long y, long z) {
		return (y ^ (x | (~z)));
	}

	// MD5 F/G/H/I 四轮变换
	private long transformF(long a, long b, long c, long d, long x, long s,
			long ac) {
		// Only the low 32 bits of each word matter. The int casts make the next line a true 32-bit
		// rotate by s, and higher bits are dropped later when longsToBytes keeps four bytes per
		// word.
		a += funcF(b, c, d) + x + ac;
		// Example: with s = 7, rotating 0x80000001 gives 0x00000080 OR 0x40, which is 0xC0.
		a = ((int) a << (int) s) | (((int) a) >>> (int) (32 - s));
		a += b;
		return a;
	}

	/**
	 * Same shape as transformF, with only the mixing function changed, so any change to the rotate
	 * must be made in all four transforms.
	 */
	private long transformG(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += funcG(b, c, d) + x + ac;
		a = ((int) a << (int) s) | (((int) a) >>> (int) (32 - s));
		a += b;
		return a;
	}

	private long transformH(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += funcH(b, c, d) + x + ac;
		a = ((int) a << (int) s) | (((int) a) >>> (int) (32 - s));
		a += b;
		return a;
	}

	private long transformI(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += funcI(b, c, d) + x + ac;
		a = ((int) a << (int) s) | (((int) a) >>> (int) (32 - s));
		a += b;
		return a;
	}

	/**
	 * Buffers input and processes every completed 64-byte block. count must be advanced before the
	 * remainder is copied, because the next call derives the buffer fill level from it.
	 */
	private void update(byte[] input, int inputLen) {
		byte[] block = new byte[64];

		// Compute number of bytes mod 64
		int index = (int) (this.count[0] >>> 3) & 0x3F;

		// Update number of bits
		if ((this.count[0] += inputLen << 3) < (inputLen << 3)) {
			this.count[1]++;
		}
		// Adds to the high word the bits that inputLen << 3 shifts past 32 bits.
		this.count[1] += (inputLen >>> 29);

		// Example: with 10 bytes already buffered and 100 new bytes, partLen is 54, so 54 bytes
		// complete the buffer and one block is processed. The loop then needs 54 + 63 < 100, which
		// fails, so the last 46 bytes go to buffer[0..45].
		int partLen = 64 - index;
		int i = 0;

		// Transform as many times as possible.
		if (inputLen >= partLen) {
			copyBytes(this.buffer, input, index, 0, partLen);
			processBlock(this.buffer);

			// Whole 64-byte blocks are copied straight from input into a scratch block and never
			// pass through buffer.
			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(block, input, 0, i, 64);
				processBlock(block);
			}

			// The buffer was just emptied, so leftover bytes start at offset 0.
			index = 0;

		} else {
			// There is too little input to fill the buffer, so all of it is appended at index.
			i = 0;
		}

		// Buffer remaining input
		copyBytes(this.buffer, input, index, i, inputLen - i);
	}

	
	/**
	 * The bit length is saved before padding because both update calls below also advance count.
	 * State is not reset here; hashString calls reset at the start of each hash.
	 */
	private void finish() {
		byte[] bits = new byte[8];

		// Save number of bits
		longsToBytes(bits, this.count, 8);

		// Pad out to 56 mod 64.
		int index = (int) (this.count[0] >>> 3) & 0x3f;
		// Example: after 3 bytes index is 3 and padLen is 53, so 3 + 53 + 8 fills one block. With
		// index 60, padLen is 60 and the data ends at 128 bytes, which is two blocks.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, padLen);

		// Append length (before padding)
		update(bits, 8);

		// Store state in digest
		longsToBytes(this.digest, this.state, 16);
	}

	/**
	 * Copies count bytes from src starting at srcIndex into dest starting at destIndex; a count of
	 * zero copies nothing.
	 */
	private void copyBytes(byte[] dest, byte[] src, int destIndex,
			int srcIndex, int count) {
		for (int i = 0; i < count; i++) {
			dest[i + destIndex] = src[i + srcIndex];
		}
	}

	/**
	 * Runs the 64 MD5 steps over one block read as 16 little-endian words and adds the results
	 * into state, so blocks must arrive in message order.
	 */
	private void processBlock(byte[] block) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];

		long[] x = new long[16];

		bytesToLongs(x, block, 64);

		/* Round 1 */
		a = transformF(a, b, c, d, x[0], S11, 3614090360L); // 0xd76aa478
		d = transformF(d, a, b, c, x[1], S12, 3905402710L); // 0xe8c7b756
		c = transformF(c, d, a, b, x[2], S13, 606105819L); // 0x242070db
		b = transformF(b, c, d, a, x[3], S14, 3250441966L); // 0xc1bdceee
		a = transformF(a, b, c, d, x[4], S11, 4118548399L); // 0xf57c0faf
		d = transformF(d, a, b, c, x[5], S12, 1200080426L); // 0x4787c62a
		c = transformF(c, d, a, b, x[6], S13, 2821735955L); // 0xa8304613
		b = transformF(b, c, d, a, x[7], S14, 4249261313L); // 0xfd469501
		a = transformF(a, b, c, d, x[8], S11, 1770035416L); // 0x698098d8
		d = transformF(d, a, b, c, x[9], S12, 2336552879L); // 0x8b44f7af
		c = transformF(c, d, a, b, x[10], S13, 4294925233L); // 0xffff5bb1
		b = transformF(b, c, d, a, x[11], S14, 2304563134L); // 0x895cd7be
		a = transformF(a, b, c, d, x[12], S11, 1804603682L); // 0x6b901122
		d = transformF(d, a, b, c, x[13], S12, 4254626195L); // 0xfd987193
		c = transformF(c, d, a, b, x[14], S13, 2792965006L); // 0xa679438e
		b = transformF(b, c, d, a, x[15], S14, 1236535329L); // 0x49b40821

		/* Round 2 */
		a = transformG(a, b, c, d, x[1], S21, 4129170786L); // 0xf61e2562
		d = transformG(d, a, b, c, x[6], S22, 3225465664L); // 0xc040b340
		c = transformG(c, d, a, b, x[11], S23, 643717713L); // 0x265e5a51
		b = transformG(b, c, d, a, x[0], S24, 3921069994L); // 0xe9b6c7aa
		a = transformG(a, b, c, d, x[5], S21, 3593408605L); // 0xd62f105d
		d = transformG(d, a, b, c, x[10], S22, 38016083L); // 0x02441453
		c = transformG(c, d, a, b, x[15], S23, 3634488961L); // 0xd8a1e681
		b = transformG(b, c, d, a, x[4], S24, 3889429448L); // 0xe7d3fbc8
		a = transformG(a, b, c, d, x[9], S21, 568446438L); // 0x21e1cde6
		d = transformG(d, a, b, c, x[14], S22, 3275163606L); // 0xc33707d6
		c = transformG(c, d, a, b, x[3], S23, 4107603335L); // 0xf4d50d87
		b = transformG(b, c, d, a, x[8], S24, 1163531501L); // 0x455a14ed
		a = transformG(a, b, c, d, x[13], S21, 2850285829L); // 0xa9e3e905
		d = transformG(d, a, b, c, x[2], S22, 4243563512L); // 0xfcefa3f8
		c = transformG(c, d, a, b, x[7], S23, 1735328473L); // 0x676f02d9
		b = transformG(b, c, d, a, x[12], S24, 2368359562L); // 0x8d2a4c8a

		/* Round 3 */
		a = transformH(a, b, c, d, x[5], S31, 4294588738L); // 0xfffa3942
		d = transformH(d, a, b, c, x[8], S32, 2272392833L); // 0x8771f681
		c = transformH(c, d, a, b, x[11], S33, 1839030562L); // 0x6d9d6122
		b = transformH(b, c, d, a, x[14], S34, 4259657740L); // 0xfde5380c
		a = transformH(a, b, c, d, x[1], S31, 2763975236L); // 0xa4beea44
		d = transformH(d, a, b, c, x[4], S32, 1272893353L); // 0x4bdecfa9
		c = transformH(c, d, a, b, x[7], S33, 4139469664L); // 0xf6bb4b60
		b = transformH(b, c, d, a, x[10], S34, 3200236656L); // 0xbebfbc70
		a = transformH(a, b, c, d, x[13], S31, 681279174L); // 0x289b7ec6
		d = transformH(d, a, b, c, x[0], S32, 3936430074L); // 0xeaa127fa
		c = transformH(c, d, a, b, x[3], S33, 3572445317L); // 0xd4ef3085
		b = transformH(b, c, d, a, x[6], S34, 76029189L); // 0x04881d05
		a = transformH(a, b, c, d, x[9], S31, 3654602809L); // 0xd9d4d039
		d = transformH(d, a, b, c, x[12], S32, 3873151461L); // 0xe6db99e5
		c = transformH(c, d, a, b, x[15], S33, 530742520L); // 0x1fa27cf8
		b = transformH(b, c, d, a, x[2], S34, 3299628645L); // 0xc4ac5665

		/* Round 4 */
		a = transformI(a, b, c, d, x[0], S41, 4096336452L); // 0xf4292244
		d = transformI(d, a, b, c, x[7], S42, 1126891415L); // 0x432aff97
		c = transformI(c, d, a, b, x[14], S43, 2878612391L); // 0xab9423a7
		b = transformI(b, c, d, a, x[5], S44, 4237533241L); // 0xfc93a039
		a = transformI(a, b, c, d, x[12], S41, 1700485571L); // 0x655b59c3
		d = transformI(d, a, b, c, x[3], S42, 2399980690L); // 0x8f0ccc92
		c = transformI(c, d, a, b, x[10], S43, 4293915773L); // 0xffeff47d
		b = transformI(b, c, d, a, x[1], S44, 2240044497L); // 0x85845dd1
		a = transformI(a, b, c, d, x[8], S41, 1873313359L); // 0x6fa87e4f
		d = transformI(d, a, b, c, x[15], S42, 4264355552L); // 0xfe2ce6e0
		c = transformI(c, d, a, b, x[6], S43, 2734768916L); // 0xa3014314
		b = transformI(b, c, d, a, x[13], S44, 1309151649L); // 0x4e0811a1
		a = transformI(a, b, c, d, x[4], S41, 4149444226L); // 0xf7537e82
		d = transformI(d, a, b, c, x[11], S42, 3174756917L); // 0xbd3af235
		c = transformI(c, d, a, b, x[2], S43, 718787259L); // 0x2ad7d2bb
		b = transformI(b, c, d, a, x[9], S44, 3951481745L); // 0xeb86d391

		// Adding rather than replacing chains each block onto the result of the previous ones.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes the low four bytes of each long, least significant first, and drops any higher bits;
	 * for example 0x67452301 becomes 01 23 45 67. byteCount must be a multiple of 4.
	 */
	private void longsToBytes(byte[] bytes, long[] longs, int byteCount) {
		for (int li = 0, bi = 0; bi < byteCount; li++, bi += 4) {
			bytes[bi] = (byte) (longs[li] & 0xFF);
			bytes[bi + 1] = (byte) ((longs[li] >>> 8) & 0xFF);
			bytes[bi + 2] = (byte) ((longs[li] >>> 16) & 0xFF);
			bytes[bi + 3] = (byte) ((longs[li] >>> 24) & 0xFF);
		}
	}

	/**
	 * Reverse of longsToBytes: each group of four bytes, little-endian, becomes one value from 0
	 * to 2^32 - 1. toUnsigned keeps negative bytes from filling the upper bits.
	 */
	private void bytesToLongs(long[] longs, byte[] bytes, int byteCount) {
		for (int bi = 0, li = 0; bi < byteCount; bi += 4, li++) {
			longs[li] = (toUnsigned(bytes[bi + 0]))
					| ((toUnsigned(bytes[bi + 1])) << 8)
					| ((toUnsigned(bytes[bi + 2])) << 16)
					| ((toUnsigned(bytes[bi + 3])) << 24);
		}
	}

	/**
	 * Returns the byte as an unsigned value, since Java has no unsigned types.
	 */
	public static long toUnsigned(byte b) {
		// Example: (byte) 0xF0 is -16, and -16 & 0xFF gives 240.
		return b < 0 ? (long) (b & 0xFF) : b;
	}

	public static String toHex(byte b) {
		// The sign-extended high nibble is masked down to four bits, so (byte) 0xAB, which is -85,
		// gives "AB". The output is always two uppercase characters.
		char[] tab = "0123456789ABCDEF".toCharArray();
		char msb = tab[b >>> 4 & 0x000F];
		char lsb = tab[b & 0x000F];
		char[] temp = { msb, lsb };
		return new String(temp);
	}

	/**
	 * Returns null when the path is not a regular file, or when the digest lookup, opening or
	 * reading fails. It passes only len bytes per read to update, so a short final read adds no
	 * stale buffer bytes.
	 */
	@SuppressWarnings("resource")
	public static String fileMd5(File file) {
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
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// Signum 1 keeps the value positive, and %032X pads with leading zeros, so a digest that
		// starts with zero bytes still gives 32 characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	/**
	 * Same flow as fileMd5 but with SHA-1, whose 20-byte digest becomes 40 hex characters through
	 * %040X.
	 */
	@SuppressWarnings("resource")
	public static String fileSha1(File file) {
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
			closeQuietly(in);
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%040X", bigInt);
	}
	
	//CRC32校验和
    public static String fileCrc32(File file) {
		// There is no isFile check here, so a missing file or a directory fails inside
		// FileInputStream and yields null. The stream updates the CRC on each read, which is why
		// the empty loop only drains it byte by byte.
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(new FileInputStream(file), new CRC32());
			while (cis.read() != -1) {
			}
			// Formats eight lowercase hex digits with leading zeros, unlike the uppercase MD5 and
			// SHA-1 strings.
			return String.format("%08x", cis.getChecksum().getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the return value has been computed, on success and failure alike.
			closeQuietly(cis);
		}
		return null;
	}

	/**
	 * Closes a possibly null resource and ignores any failure to close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null when the argument is not a directory, and an empty map when listFiles gives
	 * null. Keys come from f.getPath(), which builds on the given directory's path, so a relative
	 * start gives relative keys. Without recursion, subdirectories reach fileMd5, fail its isFile
	 * check and are left out.
	 */
	public static Map md5Directory(File file, boolean recursive) {
		if (!file.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		String md5;
		File files[] = file.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory() && recursive) {
				// f was just checked to be a directory, so the recursive call returns a map for
				// putAll.
				map.putAll(md5Directory(f, recursive));
			} else {
				md5 = fileMd5(f);
				if (md5 != null) {
					map.put(f.getPath(), md5);
				}
			}
		}
		return map;
	}

	/**
	 * Same walk as md5Directory, with values from fileSha1.
	 */
	public static Map sha1Directory(File file, boolean recursive) {
		if (!file.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		String sha1;
		File files[] = file.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory() && recursive) {
				map.putAll(sha1Directory(f, recursive));
			} else {
				sha1 = fileSha1(f);
				if (sha1 != null) {
					map.put(f.getPath(), sha1);
				}
			}
		}
		return map;
	}
	
	/**
	 * Same walk again with fileCrc32. Because that method has no isFile check, subdirectories met
	 * without recursion fail on opening, print a stack trace and are then skipped.
	 */
	public static Map crc32Directory(File file, boolean recursive) {
		if (!file.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		String crc32;
		File files[] = file.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory() && recursive) {
				map.putAll(crc32Directory(f, recursive));
			} else {
				crc32 = fileCrc32(f);
				if (crc32 != null) {
					map.put(f.getPath(), crc32);
				}
			}
		}
		return map;
	}
}
