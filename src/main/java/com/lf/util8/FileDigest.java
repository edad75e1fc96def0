/*
 * Computes hex digests of strings, files and directory trees. digest(String) uses an in-class MD5
 * round structure. init resets the bit count and the four state words. update buffers bytes and
 * passes each full 64-byte block to processBlock. finish pads, appends the length and encodes the
 * state into digestBytes, so the three must run in that order on one instance. The static file
 * methods use the platform MessageDigest or CRC32 instead, and the directory methods apply them to
 * each listed file and collect maps from path to hex string.
 */
package com.lf.util8;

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

public class FileDigest
{
	/**
	 * Message length in bits, split over two words: [0] holds the count and [1] takes what goes
	 * past it; finish writes the low 32 bits of each, in that order, as the 8-byte length.
	 */
	private long[] bitCount;// 用于存放位个数的缓冲区
	/**
	 * Four chaining words that processBlock reads at the start of each block and adds its result
	 * back into; only their low 32 bits are ever encoded.
	 */
	private long[] digestState;// 用于计算散列值的缓冲区
	/**
	 * A 0x80 byte then zeros; 64 bytes cover the largest padding finish can ask for (index 56
	 * gives 120 - 56 = 64).
	 */
	private static final byte[] paddingBytes =
	{ // 填充字节数组初始化
		(byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, };// 用于补位的字节数组
	/**
	 * Holds the bytes of a block that is not yet full between update calls; the write position is
	 * derived from bitCount, not stored.
	 */
	private byte[] inputBuffer;// 输入数据缓冲区
	/**
	 * Filled only by finish, as the four state words in little-endian byte order.
	 */
	private byte[] digestBytes;// 散列值

	/**
	 * Keeps the last string returned by digest; it is rebuilt from scratch on every call.
	 */
	private String hexDigest;

	// 功能：构造函数，初始化各变量的起始值
	public FileDigest()
	{
		// One block is 64 bytes; update fills it at offset (bytes so far mod 64).
		inputBuffer = new byte[64];// 分配512位为输入缓冲区
		digestBytes = new byte[16];// 分配16字节存储散列值
		bitCount = new long[2];// 分配64位用于存储位个数
		digestState = new long[4];// 分配128位用于存储状态位
		init();
	}
	
	/* 
	 * 对输入字符串String 进行消息摘要
	 * 
	 * @param 输入字符串String
	 * @returns 返回被处理过的字符串
	 * ***/
	public String digest(String str)
	{	
		// Resetting here lets one instance hash many strings; old bytes left in inputBuffer are
		// overwritten because the offset restarts at 0.
		this.init();
		
		// getBytes uses the platform default charset, so non-ASCII input can hash differently on
		// machines with different defaults.
		this.update(str.getBytes(), str.getBytes().length);
		this.finish();
		
		hexDigest = "";
		
		// Two uppercase hex digits per byte, so the result is always 32 characters.
		for (int i = 0; i < 16; i++)
		{
			hexDigest += byteToHex(this.digestBytes[i]);
		}
		
		return hexDigest;
	}

	// 功能：缓冲区初始化
	private void init()
	{
		// The initial state words are set again, so a previous digest does not carry over.
		bitCount[0] = bitCount[1] = 0L;

		digestState[0] = 0x67452301L;// MD5 初始链接变量
		digestState[1] = 0xefcdab89L;
		digestState[2] = 0x98badcfeL;
		digestState[3] = 0x10325476L;
	}
	
	// 功能：F函数
		private long funcF(long x, long y, long z)
		{
			return x & y | ~x & z;
		}

		// 功能：G函数
		private long funcG(long x, long y, long z)
		{
			return x & z | y & ~z;
		}

		// 功能：H函数
		private long funcH(long x, long y, long z)
		{
			return x ^ y ^ z;
		}

		// 功能：I函数
		private long funcI(long x, long y, long z)
		{
			return y ^ (x | ~z);
		}

		// 功能：进入F函数，计算出a如下
		private long stepF(long a, long b, long c, long d, long x, long s, long ac)
		{
			// The parts are added as longs without masking; bits above 32 are dropped later by the
			// (int) casts and by encodeLongs, so only the low 32 bits matter.
			long result = a + funcF(b, c, d) + x + ac;

			// Left-rotates the low 32 bits by s. For example, with s = 7 the top 7 bits wrap
			// around to the bottom.
			result = (int) result << (int) s | (int) result >>> (int) (32L - s);

			// b is added after the rotation; the caller stores the result back into the register
			// that came in as a.
			result += b;

			return result;
		}

		// 功能：进入G函数，计算出a如下
		private long stepG(long a, long b, long c, long d, long x, long s, long ac)
		{
			// Same as stepF but mixes b, c, d with funcG.
			long result = a + funcG(b, c, d) + x + ac;

			result = (int) result << (int) s | (int) result >>> (int) (32L - s);

			result += b;

			return result;
		}

		// 功能：进入H函数，计算出a如下
		private long stepH(long a, long b, long c, long d, long x, long s, long ac)
		{
			// Same as stepF but mixes b, c, d with funcH.
			long result = a + funcH(b, c, d) + x + ac;

			result = (int) result << (int) s | (int) result >>> (int) (32L - s);

			result += b;

			return result;
		}

		// 功能：进入I函数，计算出a如下
		private long stepI(long a, long b, long c, long d, long x, long s, long ac)
		{
			// Same as stepF but mixes b, c, d with funcI.
			long result = a + funcI(b, c, d) + x + ac;

			result = (int) result << (int) s | (int) result >>> (int) (32L - s);

			result += b;

			return result;
		}
		
		/**
		 * Adds inputLen bytes of input. Each full 64-byte block is processed right away, and the
		 * remainder is kept in inputBuffer.
		 */
		private void update(byte[] input,int inputLen)
		{
			byte block[] = new byte[64];
			// Bytes already waiting in inputBuffer: the bit count over 8, mod 64.
			int index = (int) (bitCount[0] >>> 3) & 0x3f;
			// The count is first raised by the new bits; if the sum comes out smaller than the
			// bits added, it wrapped, so the high word is carried.
			if ((bitCount[0] += inputLen << 3) < inputLen << 3)
				bitCount[1]++;
			// Bits of inputLen << 3 that do not fit in 32 bits go to the high word.
			bitCount[1] += inputLen >>> 29;
			// Bytes still needed to complete the waiting block. Example: index 60 and inputLen 10
			// give partLen 4; the block is completed and processed, the loop does not run because
			// 4 + 63 >= 10, and the last 6 bytes are buffered at offset 0.
			int partLen = 64 - index;
			int i;
			if (inputLen >= partLen)
			{
				copyBytes(inputBuffer, input, index, 0, partLen);
				processBlock(inputBuffer);
				// Whole 64-byte blocks taken straight from input go through a scratch array, so
				// inputBuffer is not disturbed.
				for (i = partLen; i + 63 < inputLen; i += 64)
				{
					copyBytes(block, input, 0, i, 64);
					processBlock(block);
				}
				index = 0;
			} else
			{
				// Too few bytes for a block: all of input is appended to the buffer starting at
				// input offset 0.
				i = 0;
			}
			// Buffers the tail. If nothing filled a block, it is appended after the index bytes
			// already waiting.
			copyBytes(inputBuffer, input, index, i, inputLen - i);
		}
		
		// 功能：补位并输出散列值
		private void finish()
		{
			byte bits[] = new byte[8];
			// The length bytes are taken before padding, because the update calls below also raise
			// bitCount.
			encodeLongs(bits, bitCount, 8);
			int index = (int) (bitCount[0] >>> 3) & 0x3f;
			// Pads so that the buffer ends at byte 56, leaving room for the 8 length bytes.
			// Example: "abc" gives index 3 and padLen 53, so 3 + 53 + 8 = 64 and one block. Index
			// 60 gives 120 - 60 = 60, so 60 + 60 + 8 = 128 and two blocks.
			int padLen = index < 56 ? 56 - index : 120 - index;
			update(paddingBytes, padLen);
			update(bits, 8);
			// Done last, after the length block has gone through processBlock.
			encodeLongs(digestBytes, digestState, 16);
		}

		// 功能：把一个byte数组的一段拷入另一个byte数组中
		private void copyBytes(byte output[], byte input[], int outPos, int inPos, int len)
		{
			for (int i = 0; i < len; i++)
				output[outPos + i] = input[inPos + i];

		}

		// 功能：主处理函数
		private void processBlock(byte block[])
		{
			// Works on copies; the state words change only in the four additions at the end.
			long a = digestState[0];
			long b = digestState[1];
			long c = digestState[2];
			long d = digestState[3];
			long x[] = new long[16];
			// Splits the 64 bytes into sixteen little-endian 32-bit words.
			decodeBytes(x, block, 64);
			// Round one takes the words in order x[0] to x[15]; each step updates one register,
			// and the roles a, d, c, b rotate.
			a = stepF(a, b, c, d, x[0], shiftRound1A, 0xd76aa478L);
			d = stepF(d, a, b, c, x[1], shiftRound1B, 0xe8c7b756L);
			c = stepF(c, d, a, b, x[2], shiftRound1C, 0x242070dbL);
			b = stepF(b, c, d, a, x[3], shiftRound1D, 0xc1bdceeeL);
			a = stepF(a, b, c, d, x[4], shiftRound1A, 0xf57c0fafL);
			d = stepF(d, a, b, c, x[5], shiftRound1B, 0x4787c62aL);
			c = stepF(c, d, a, b, x[6], shiftRound1C, 0xa8304613L);
			b = stepF(b, c, d, a, x[7], shiftRound1D, 0xfd469501L);
			a = stepF(a, b, c, d, x[8], shiftRound1A, 0x698098d8L);
			d = stepF(d, a, b, c, x[9], shiftRound1B, 0x8b44f7afL);
			c = stepF(c, d, a, b, x[10], shiftRound1C, 0xffff5bb1L);
			b = stepF(b, c, d, a, x[11], shiftRound1D, 0x895cd7beL);
			a = stepF(a, b, c, d, x[12], shiftRound1A, 0x6b901122L);
			d = stepF(d, a, b, c, x[13], shiftRound1B, 0xfd987193L);
			c = stepF(c, d, a, b, x[14], shiftRound1C, 0xa679438eL);
			b = stepF(b, c, d, a, x[15], shiftRound1D, 0x49b40821L);
			// Round two takes the words from x[1] stepping by 5 mod 16: 1, 6, 11, 0, 5, ...
			a = stepG(a, b, c, d, x[1], shiftRound2A, 0xf61e2562L);
			d = stepG(d, a, b, c, x[6], shiftRound2B, 0xc040b340L);
			c = stepG(c, d, a, b, x[11], shiftRound2C, 0x265e5a51L);
			b = stepG(b, c, d, a, x[0], shiftRound2D, 0xe9b6c7aaL);
			a = stepG(a, b, c, d, x[5], shiftRound2A, 0xd62f105dL);
			d = stepG(d, a, b, c, x[10], shiftRound2B, 0x2441453L);
			c = stepG(c, d, a, b, x[15], shiftRound2C, 0xd8a1e681L);
			b = stepG(b, c, d, a, x[4], shiftRound2D, 0xe7d3fbc8L);
			a = stepG(a, b, c, d, x[9], shiftRound2A, 0x21e1cde6L);
			d = stepG(d, a, b, c, x[14], shiftRound2B, 0xc33707d6L);
			c = stepG(c, d, a, b, x[3], shiftRound2C, 0xf4d50d87L);
			b = stepG(b, c, d, a, x[8], shiftRound2D, 0x455a14edL);
			a = stepG(a, b, c, d, x[13], shiftRound2A, 0xa9e3e905L);
			d = stepG(d, a, b, c, x[2], shiftRound2B, 0xfcefa3f8L);
			c = stepG(c, d, a, b, x[7], shiftRound2C, 0x676f02d9L);
			b = stepG(b, c, d, a, x[12], shiftRound2D, 0x8d2a4c8aL);
			// Round three takes the words from x[5] stepping by 3 mod 16: 5, 8, 11, 14, 1, ...
			a = stepH(a, b, c, d, x[5], shiftRound3A, 0xfffa3942L);
			d = stepH(d, a, b, c, x[8], shiftRound3B, 0x8771f681L);
			c = stepH(c, d, a, b, x[11], shiftRound3C, 0x6d9d6122L);
			b = stepH(b, c, d, a, x[14], shiftRound3D, 0xfde5380cL);
			a = stepH(a, b, c, d, x[1], shiftRound3A, 0xa4beea44L);
			d = stepH(d, a, b, c, x[4], shiftRound3B, 0x4bdecfa9L);
			c = stepH(c, d, a, b, x[7], shiftRound3C, 0xf6bb4b60L);
			b = stepH(b, c, d, a, x[10], shiftRound3D, 0xbebfbc70L);
			a = stepH(a, b, c, d, x[13], shiftRound3A, 0x289b7ec6L);
			d = stepH(d, a, b, c, x[0], shiftRound3B, 0xeaa127faL);
			c = stepH(c, d, a, b, x[3], shiftRound3C, 0xd4ef3085L);
			b = stepH(b, c, d, a, x[6], shiftRound3D, 0x4881d05L);
			a = stepH(a, b, c, d, x[9], shiftRound3A, 0xd9d4d039L);
			d = stepH(d, a, b, c, x[12], shiftRound3B, 0xe6db99e5L);
			c = stepH(c, d, a, b, x[15], shiftRound3C, 0x1fa27cf8L);
			b = stepH(b, c, d, a, x[2], shiftRound3D, 0xc4ac5665L);
			// Round four takes the words from x[0] stepping by 7 mod 16: 0, 7, 14, 5, 12, ...
			a = stepI(a, b, c, d, x[0], shiftRound4A, 0xf4292244L);
			d = stepI(d, a, b, c, x[7], shiftRound4B, 0x432aff97L);
			c = stepI(c, d, a, b, x[14], shiftRound4C, 0xab9423a7L);
			b = stepI(b, c, d, a, x[5], shiftRound4D, 0xfc93a039L);
			a = stepI(a, b, c, d, x[12], shiftRound4A, 0x655b59c3L);
			d = stepI(d, a, b, c, x[3], shiftRound4B, 0x8f0ccc92L);
			c = stepI(c, d, a, b, x[10], shiftRound4C, 0xffeff47dL);
			b = stepI(b, c, d, a, x[1], shiftRound4D, 0x85845dd1L);
			a = stepI(a, b, c, d, x[8], shiftRound4A, 0x6fa87e4fL);
			d = stepI(d, a, b, c, x[15], shiftRound4B, 0xfe2ce6e0L);
			c = stepI(c, d, a, b, x[6], shiftRound4C, 0xa3014314L);
			b = stepI(b, c, d, a, x[13], shiftRound4D, 0x4e0811a1L);
			a = stepI(a, b, c, d, x[4], shiftRound4A, 0xf7537e82L);
			d = stepI(d, a, b, c, x[11], shiftRound4B, 0xbd3af235L);
			c = stepI(c, d, a, b, x[2], shiftRound4C, 0x2ad7d2bbL);
			b = stepI(b, c, d, a, x[9], shiftRound4D, 0xeb86d391L);
			// The block's result feeds the next block through the shared state.
			digestState[0] += a;
			digestState[1] += b;
			digestState[2] += c;
			digestState[3] += d;
		}

		// 功能：将long数组转byte数组
		private void encodeLongs(byte output[], long input[], int len)
		{
			int k = 0;
			for (int j = 0; j < len; j += 4)
			{
				// Writes the low 32 bits of each long as 4 bytes, least significant byte first;
				// for example 0x67452301 becomes 01 23 45 67. len must be a multiple of 4.
				output[j] = (byte) (input[k] & 0xffL);
				output[j + 1] = (byte) (input[k] >>> 8 & 0xffL);
				output[j + 2] = (byte) (input[k] >>> 16 & 0xffL);
				output[j + 3] = (byte) (input[k] >>> 24 & 0xffL);
				k++;
			}

		}

		// 功能：将byte数组转long数组
		private void decodeBytes(long output[], byte input[], int len)
		{
			int k = 0;
			for (int j = 0; j < len; j += 4)
			{
				// toUnsigned stops sign extension, so a byte such as 0xFF adds 255 and not -1 to
				// the word.
				output[k] = toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8
						| toUnsigned(input[j + 2]) << 16 | toUnsigned(input[j + 3]) << 24;
				k++;
			}
		}

		// 功能：获得byte型数据的正整数表示
		public static long toUnsigned(byte b)
		{
			// Example: -1 gives 255 and 5 stays 5; the result is always in 0 to 255.
			if (b < 0)
				return b & 0xff;
			else
				return b;
		}

		// 功能：把一个byte型数据转变为十六进制数的字符串
		public static String byteToHex(byte b)
		{
			char hexDigits[] =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			char hexChars[] = new char[2];
			// The byte is sign-extended to int first, so the & 0xf is needed; for 0xAB, >>> 4
			// gives 0x0FFFFFFA and the mask leaves 0xA.
			hexChars[0] = hexDigits[b >>> 4 & 0xf];
			hexChars[1] = hexDigits[b & 0xf];
			return new String(hexChars);
		}

		// 常量
		private static final int shiftRound1A = 7;
		private static final int shiftRound1B = 12;
		private static final int shiftRound1C = 17;
		private static final int shiftRound1D = 22;
		private static final int shiftRound2A = 5;
		private static final int shiftRound2B = 9;
		private static final int shiftRound2C = 14;
		private static final int shiftRound2D = 20;
		private static final int shiftRound3A = 4;
		private static final int shiftRound3B = 11;
		private static final int shiftRound3C = 16;
		private static final int shiftRound3D = 23;
		private static final int shiftRound4A = 6;
		private static final int shiftRound4B = 10;
		private static final int shiftRound4C = 15;
		private static final int shiftRound4D = 21;
	
	
	/**
	 * @brief md5 摘要文件;
	 * @param file 文件路径;
	 * @return 一个字符串;
	 */
	public static String md5File(File file)
	{
		// 文件不存在或者不是文件则返回
		if (!file.isFile())
		{
			return null;
		}

		// Returns null, not a hash, for anything that is not a regular file or when reading fails.
		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];

		int len;

		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);

			// Reads until end of stream; len can be smaller than 1024, so only the bytes actually
			// read are added.
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}

			in.close();
		} catch (Exception e)
		{
			// Any failure, including an unavailable algorithm, is printed and turned into null.
			e.printStackTrace();
			if (in != null) try { in.close(); } catch (IOException e2) { }
			return null;
		}

		// Signum 1 reads the digest as a positive number, so a first byte of 0x80 or above does
		// not make it negative.
		BigInteger bigInt = new BigInteger(1, digest.digest());

		// BigInteger drops leading zeros; %032X pads back to the full 32 uppercase hex digits of
		// the 16 digest bytes.
		return String.format("%032X", bigInt);
	}

	/**
	 * @brief sha1文件;
	 * @param file 文件路径;
	 * @return 一个字符串;
	 */
	public static String sha1File(File file)
	{
		// 文件不存在或者不是文件则返回
		if (!file.isFile())
		{
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];

		int len;

		try
		{
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);

			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}

			in.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			if (in != null) try { in.close(); } catch (IOException e2) { }
			return null;
		}

		BigInteger bigInt = new BigInteger(1, digest.digest());

		// A 20-byte digest is 40 hex digits, zero-padded and uppercase like md5File.
		return String.format("%040X", bigInt);
	}

	/**
	 * @brief 冗余校验码;
	 * @param file 文件路径;
	 * @return 一个字符串;
	 */
	public static String crc32File(File file)
	{
		// No isFile check: a path that cannot be opened goes to the FileNotFoundException branch
		// and gives null.
		try
		{
			FileInputStream fileInput = new FileInputStream(file);
			try
			{
			CRC32 crc32 = new CRC32();
			CheckedInputStream checkInput = new CheckedInputStream(fileInput, crc32);
			// CheckedInputStream adds each byte it reads to crc32, so reading to the end one byte
			// at a time is all that is needed.
			while (checkInput.read() != -1)
			{
			}
			// Lowercase and padded to 8 digits, unlike the uppercase output of md5File and
			// sha1File.
			return String.format("%08x", crc32.getValue());
			} finally
			{
				// Runs on both return and exception, so the stream is closed before the catch
				// blocks below.
				fileInput.close();
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @brief 对传入的文件夹进行md5摘要，可选包括子文件夹;
	 * @param dir 文件夹路径;
	 * @param isSubdir 是否遍历子目录;
	 * @return 一个map类型，以文件路径作为key，以md5值作为value;
	 */
	public static Map md5Directory(File dir, boolean isSubdir)
	{
		// 传入的是文件则返回
		if (!dir.isDirectory())
		{
			return null;
		}

		// Keys are File.getPath() of each file, so they start with the path given in dir.
		Map md5Map = new HashMap();
		String result;

		File[] filelist = dir.listFiles();
		// listFiles returns null when the directory cannot be listed; that gives an empty map, not
		// null.
		if (filelist == null)
			return md5Map;

		for (int i = 0; i < filelist.length; i++)
		{
			File readfile = filelist[i];
			// With isSubdir false, a subdirectory falls to md5File, which returns null for it, so
			// it is left out.
			if (readfile.isDirectory() && isSubdir == true)
			{
				// The recursive call cannot return null because readfile is a directory; its
				// entries are merged into this map.
				md5Map.putAll(md5Directory(readfile, isSubdir));
			} else
			{
				result = md5File(readfile);
				if (result != null)
				{
					md5Map.put(readfile.getPath(), result);
				}
			}
		}

		return md5Map;
	}

	/**
	 * @brief 对传入的文件夹进行sha1摘要，可选包括子文件夹;
	 * @param dir 文件夹路径;
	 * @param isSubdir 是否递归子目录;
	 * @return 一个map类型，以文件路径作为key，以sha1值作为value;
	 */
	public static Map sha1Directory(File dir, boolean isSubdir)
	{
		// 传入的是文件则返回
		if (!dir.isDirectory())
		{
			return null;
		}

		// Same walk as md5Directory, with sha1File for each entry.
		Map sha1Map = new HashMap();
		String result;

		File[] filelist = dir.listFiles();
		if (filelist == null)
			return sha1Map;

		for (int i = 0; i < filelist.length; i++)
		{
			File readfile = filelist[i];
			if (readfile.isDirectory() && isSubdir == true)
			{
				sha1Map.putAll(sha1Directory(readfile, isSubdir));
			} else
			{
				result = sha1File(readfile);
				if (result != null)
				{
					sha1Map.put(readfile.getPath(), result);
				}
			}
		}

		return sha1Map;
	}

	/**
	 * @brief 对传入的文件夹进行冗余校验码校验，可选包括子文件夹;
	 * @param dir 文件夹路径;
	 * @param isSubdir 是否递归子目录;
	 * @return 一个map类型，以文件路径作为key，以crc32值作为value;
	 */
	public static Map crc32Directory(File dir, boolean isSubdir)
	{
		// 传入的是文件则返回
		if (!dir.isDirectory())
		{
			return null;
		}

		// Same walk as md5Directory; in non-recursive mode a subdirectory fails to open in
		// crc32File and is skipped because the result is null.
		Map crc32Map = new HashMap();
		String result;

		File[] filelist = dir.listFiles();
		if (filelist == null)
			return crc32Map;

		for (int i = 0; i < filelist.length; i++)
		{
			File readfile = filelist[i];
			if (readfile.isDirectory() && isSubdir == true)
			{
				crc32Map.putAll(crc32Directory(readfile, isSubdir));
			} else
			{
				result = crc32File(readfile);
				if (result != null)
				{
					crc32Map.put(readfile.getPath(), result);
				}
			}
		}

		return crc32Map;
	}

}
