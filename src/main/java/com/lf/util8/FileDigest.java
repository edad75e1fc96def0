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

/**
 * Computes an MD5 digest in pure Java, and also offers static MD5, SHA-1 and CRC32 helpers for
 * files and directories. Instances hold running state, so one instance must not be used by two
 * threads at once.
 */
public class FileDigest
{
	/**
	 * Message length in bits: [0] is the low word and [1] takes the carry, as two 32-bit halves.
	 */
	private long[] bitCount;// 用于存放位个数的缓冲区
	/**
	 * Four chaining words, A to D. Only their low 32 bits reach the output, because encodeLongs
	 * masks each byte.
	 */
	private long[] digestState;// 用于计算散列值的缓冲区
	/**
	 * Padding is a single 1 bit followed by zeros. finish() takes between 1 and 64 bytes from this
	 * array.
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
	 * Holds the bytes of a block that is not yet full. update() keeps fewer than 64 bytes here
	 * between calls.
	 */
	private byte[] inputBuffer;// 输入数据缓冲区
	private byte[] digestBytes;// 散列值

	private String hexDigest;

	// 功能：构造函数，初始化各变量的起始值
	public FileDigest()
	{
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
		// Resets the state so the same instance can digest many strings in turn.
		this.init();
		
		this.update(str.getBytes(), str.getBytes().length);
		this.finish();
		
		hexDigest = "";
		
		// 16 digest bytes at 2 characters each gives 32 uppercase hex characters.
		for (int i = 0; i < 16; i++)
		{
			hexDigest += byteToHex(this.digestBytes[i]);
		}
		
		return hexDigest;
	}

	// 功能：缓冲区初始化
	private void init()
	{
		bitCount[0] = bitCount[1] = 0L;

		digestState[0] = 0x67452301L;// MD5 初始链接变量
		digestState[1] = 0xefcdab89L;
		digestState[2] = 0x98badcfeL;
		digestState[3] = 0x10325476L;
	}
	
	// 功能：F函数
		private long funcF(long param1, long param2, long param3)
		{
			return param1 & param2 | ~param1 & param3;
		}

		// 功能：G函数
		private long funcG(long param1, long param2, long param3)
		{
			return param1 & param3 | param2 & ~param3;
		}

		// 功能：H函数
		private long funcH(long param1, long param2, long param3)
		{
			return param1 ^ param2 ^ param3;
		}

		// 功能：I函数
		private long funcI(long param1, long param2, long param3)
		{
			return param2 ^ (param1 | ~param3);
		}

		// 功能：进入F函数，计算出WA如下
		private long stepF(long WA, long WB, long WC, long WD, long MJ, long S, long TI)
		{
			// The sum may grow past 32 bits. The int cast below keeps only the low 32 bits before
			// the rotation.
			long l = WA + funcF(WB, WC, WD) + MJ + TI;

			// Left-rotates the low 32 bits by S. For example, with S = 7 the top 7 bits wrap
			// around to the bottom.
			l = (int) l << (int) S | (int) l >>> (int) (32L - S);

			l += WB;

			return l;
		}

		// 功能：进入G函数，计算出WA如下
		private long stepG(long WA, long WB, long WC, long WD, long MJ, long S, long TI)
		{
			long l = WA + funcG(WB, WC, WD) + MJ + TI;

			l = (int) l << (int) S | (int) l >>> (int) (32L - S);

			l += WB;

			return l;
		}

		// 功能：进入H函数，计算出WA如下
		private long stepH(long WA, long WB, long WC, long WD, long MJ, long S, long TI)
		{
			long l = WA + funcH(WB, WC, WD) + MJ + TI;

			l = (int) l << (int) S | (int) l >>> (int) (32L - S);

			l += WB;

			return l;
		}

		// 功能：进入I函数，计算出WA如下
		private long stepI(long WA, long WB, long WC, long WD, long MJ, long S, long TI)
		{
			long l = WA + funcI(WB, WC, WD) + MJ + TI;

			l = (int) l << (int) S | (int) l >>> (int) (32L - S);

			l += WB;

			return l;
		}
		
		/**
		 * Adds i bytes of abyte0. Each full 64-byte block is processed right away, and the
		 * remainder is kept in inputBuffer.
		 */
		private void update(byte[] abyte0,int i)
		{
			byte abyte1[] = new byte[64];
			// Bytes already buffered, which is the bit count divided by 8, modulo 64.
			int j = (int) (bitCount[0] >>> 3) & 0x3f;
			// Bumps the high word when the low word's addition wraps.
			if ((bitCount[0] += i << 3) < i << 3)
				bitCount[1]++;
			// Bits of i << 3 that do not fit in 32 bits go to the high word.
			bitCount[1] += i >>> 29;
			// Free space left in inputBuffer.
			int k = 64 - j;
			int i1;
			if (i >= k)
			{
				copyBytes(inputBuffer, abyte0, j, 0, k);
				processBlock(inputBuffer);
				// Whole 64-byte blocks are taken straight from the input. The loop stops once
				// fewer than 64 bytes are left.
				for (i1 = k; i1 + 63 < i; i1 += 64)
				{
					copyBytes(abyte1, abyte0, 0, i1, 64);
					processBlock(abyte1);
				}
				j = 0;
			} else
			{
				i1 = 0;
			}
			// Buffers the tail. If nothing filled a block, it is appended after the j bytes
			// already waiting.
			copyBytes(inputBuffer, abyte0, j, i1, i - i1);
		}
		
		// 功能：补位并输出散列值
		private void finish()
		{
			byte abyte0[] = new byte[8];
			// The length is encoded before padding, because the padding calls to update() change
			// bitCount.
			encodeLongs(abyte0, bitCount, 8);
			int i = (int) (bitCount[0] >>> 3) & 0x3f;
			// Pads so the buffered count reaches 56 modulo 64, leaving room for the 8 length
			// bytes. For example, 10 buffered bytes take 46 padding bytes, while 60 take 60,
			// reaching 120 = 56 + 64.
			int j = i < 56 ? 56 - i : 120 - i;
			update(paddingBytes, j);
			update(abyte0, 8);
			// Serializes A to D little-endian, 4 bytes each.
			encodeLongs(digestBytes, digestState, 16);
		}

		// 功能：把一个byte数组的一段拷入另一个byte数组中
		private void copyBytes(byte abyte0[], byte abyte1[], int i, int j, int k)
		{
			for (int l = 0; l < k; l++)
				abyte0[i + l] = abyte1[j + l];

		}

		// 功能：主处理函数
		private void processBlock(byte abyte0[])
		{
			long l = digestState[0];
			long l1 = digestState[1];
			long l2 = digestState[2];
			long l3 = digestState[3];
			long al[] = new long[16];
			decodeBytes(al, abyte0, 64);
			l = stepF(l, l1, l2, l3, al[0], shiftRound1A, 0xd76aa478L);
			l3 = stepF(l3, l, l1, l2, al[1], shiftRound1B, 0xe8c7b756L);
			l2 = stepF(l2, l3, l, l1, al[2], shiftRound1C, 0x242070dbL);
			l1 = stepF(l1, l2, l3, l, al[3], shiftRound1D, 0xc1bdceeeL);
			l = stepF(l, l1, l2, l3, al[4], shiftRound1A, 0xf57c0fafL);
			l3 = stepF(l3, l, l1, l2, al[5], shiftRound1B, 0x4787c62aL);
			l2 = stepF(l2, l3, l, l1, al[6], shiftRound1C, 0xa8304613L);
			l1 = stepF(l1, l2, l3, l, al[7], shiftRound1D, 0xfd469501L);
			l = stepF(l, l1, l2, l3, al[8], shiftRound1A, 0x698098d8L);
			l3 = stepF(l3, l, l1, l2, al[9], shiftRound1B, 0x8b44f7afL);
			l2 = stepF(l2, l3, l, l1, al[10], shiftRound1C, 0xffff5bb1L);
			l1 = stepF(l1, l2, l3, l, al[11], shiftRound1D, 0x895cd7beL);
			l = stepF(l, l1, l2, l3, al[12], shiftRound1A, 0x6b901122L);
			l3 = stepF(l3, l, l1, l2, al[13], shiftRound1B, 0xfd987193L);
			l2 = stepF(l2, l3, l, l1, al[14], shiftRound1C, 0xa679438eL);
			l1 = stepF(l1, l2, l3, l, al[15], shiftRound1D, 0x49b40821L);
			l = stepG(l, l1, l2, l3, al[1], shiftRound2A, 0xf61e2562L);
			l3 = stepG(l3, l, l1, l2, al[6], shiftRound2B, 0xc040b340L);
			l2 = stepG(l2, l3, l, l1, al[11], shiftRound2C, 0x265e5a51L);
			l1 = stepG(l1, l2, l3, l, al[0], shiftRound2D, 0xe9b6c7aaL);
			l = stepG(l, l1, l2, l3, al[5], shiftRound2A, 0xd62f105dL);
			l3 = stepG(l3, l, l1, l2, al[10], shiftRound2B, 0x2441453L);
			l2 = stepG(l2, l3, l, l1, al[15], shiftRound2C, 0xd8a1e681L);
			l1 = stepG(l1, l2, l3, l, al[4], shiftRound2D, 0xe7d3fbc8L);
			l = stepG(l, l1, l2, l3, al[9], shiftRound2A, 0x21e1cde6L);
			l3 = stepG(l3, l, l1, l2, al[14], shiftRound2B, 0xc33707d6L);
			l2 = stepG(l2, l3, l, l1, al[3], shiftRound2C, 0xf4d50d87L);
			l1 = stepG(l1, l2, l3, l, al[8], shiftRound2D, 0x455a14edL);
			l = stepG(l, l1, l2, l3, al[13], shiftRound2A, 0xa9e3e905L);
			l3 = stepG(l3, l, l1, l2, al[2], shiftRound2B, 0xfcefa3f8L);
			l2 = stepG(l2, l3, l, l1, al[7], shiftRound2C, 0x676f02d9L);
			l1 = stepG(l1, l2, l3, l, al[12], shiftRound2D, 0x8d2a4c8aL);
			l = stepH(l, l1, l2, l3, al[5], shiftRound3A, 0xfffa3942L);
			l3 = stepH(l3, l, l1, l2, al[8], shiftRound3B, 0x8771f681L);
			l2 = stepH(l2, l3, l, l1, al[11], shiftRound3C, 0x6d9d6122L);
			l1 = stepH(l1, l2, l3, l, al[14], shiftRound3D, 0xfde5380cL);
			l = stepH(l, l1, l2, l3, al[1], shiftRound3A, 0xa4beea44L);
			l3 = stepH(l3, l, l1, l2, al[4], shiftRound3B, 0x4bdecfa9L);
			l2 = stepH(l2, l3, l, l1, al[7], shiftRound3C, 0xf6bb4b60L);
			l1 = stepH(l1, l2, l3, l, al[10], shiftRound3D, 0xbebfbc70L);
			l = stepH(l, l1, l2, l3, al[13], shiftRound3A, 0x289b7ec6L);
			l3 = stepH(l3, l, l1, l2, al[0], shiftRound3B, 0xeaa127faL);
			l2 = stepH(l2, l3, l, l1, al[3], shiftRound3C, 0xd4ef3085L);
			l1 = stepH(l1, l2, l3, l, al[6], shiftRound3D, 0x4881d05L);
			l = stepH(l, l1, l2, l3, al[9], shiftRound3A, 0xd9d4d039L);
			l3 = stepH(l3, l, l1, l2, al[12], shiftRound3B, 0xe6db99e5L);
			l2 = stepH(l2, l3, l, l1, al[15], shiftRound3C, 0x1fa27cf8L);
			l1 = stepH(l1, l2, l3, l, al[2], shiftRound3D, 0xc4ac5665L);
			l = stepI(l, l1, l2, l3, al[0], shiftRound4A, 0xf4292244L);
			l3 = stepI(l3, l, l1, l2, al[7], shiftRound4B, 0x432aff97L);
			l2 = stepI(l2, l3, l, l1, al[14], shiftRound4C, 0xab9423a7L);
			l1 = stepI(l1, l2, l3, l, al[5], shiftRound4D, 0xfc93a039L);
			l = stepI(l, l1, l2, l3, al[12], shiftRound4A, 0x655b59c3L);
			l3 = stepI(l3, l, l1, l2, al[3], shiftRound4B, 0x8f0ccc92L);
			l2 = stepI(l2, l3, l, l1, al[10], shiftRound4C, 0xffeff47dL);
			l1 = stepI(l1, l2, l3, l, al[1], shiftRound4D, 0x85845dd1L);
			l = stepI(l, l1, l2, l3, al[8], shiftRound4A, 0x6fa87e4fL);
			l3 = stepI(l3, l, l1, l2, al[15], shiftRound4B, 0xfe2ce6e0L);
			l2 = stepI(l2, l3, l, l1, al[6], shiftRound4C, 0xa3014314L);
			l1 = stepI(l1, l2, l3, l, al[13], shiftRound4D, 0x4e0811a1L);
			l = stepI(l, l1, l2, l3, al[4], shiftRound4A, 0xf7537e82L);
			l3 = stepI(l3, l, l1, l2, al[11], shiftRound4B, 0xbd3af235L);
			l2 = stepI(l2, l3, l, l1, al[2], shiftRound4C, 0x2ad7d2bbL);
			l1 = stepI(l1, l2, l3, l, al[9], shiftRound4D, 0xeb86d391L);
			// Adds the block result to the running state, which is what chains the blocks
			// together.
			digestState[0] += l;
			digestState[1] += l1;
			digestState[2] += l2;
			digestState[3] += l3;
		}

		// 功能：将long数组转byte数组
		private void encodeLongs(byte abyte0[], long al[], int i)
		{
			int k = 0;
			for (int j = 0; j < i; j += 4)
			{
				abyte0[j] = (byte) (al[k] & 0xffL);
				abyte0[j + 1] = (byte) (al[k] >>> 8 & 0xffL);
				abyte0[j + 2] = (byte) (al[k] >>> 16 & 0xffL);
				abyte0[j + 3] = (byte) (al[k] >>> 24 & 0xffL);
				k++;
			}

		}

		// 功能：将byte数组转long数组
		private void decodeBytes(long al[], byte abyte0[], int i)
		{
			int k = 0;
			for (int j = 0; j < i; j += 4)
			{
				al[k] = toUnsigned(abyte0[j]) | toUnsigned(abyte0[j + 1]) << 8
						| toUnsigned(abyte0[j + 2]) << 16 | toUnsigned(abyte0[j + 3]) << 24;
				k++;
			}
		}

		// 功能：获得byte型数据的正整数表示
		public static long toUnsigned(byte byte0)
		{
			// Maps -128..-1 to 128..255. For example, (byte) 0xFF becomes 255.
			if (byte0 < 0)
				return byte0 & 0xff;
			else
				return byte0;
		}

		// 功能：把一个byte型数据转变为十六进制数的字符串
		public static String byteToHex(byte byte0)
		{
			char ac[] =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			char ac1[] = new char[2];
			// The sign extension from >>> is masked away. For example, (byte) 0xAB gives 'A' here
			// and 'B' on the next line.
			ac1[0] = ac[byte0 >>> 4 & 0xf];
			ac1[1] = ac[byte0 & 0xf];
			return new String(ac1);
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
			// Returns null for a missing path and for a directory.
			return null;
		}

		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];

		int len;

		try
		{
			digest = MessageDigest.getInstance("MD5");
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

		// Signum 1 makes the digest read as a non-negative number.
		BigInteger bigInt = new BigInteger(1, digest.digest());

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

		return String.format("%040X", bigInt);
	}

	/**
	 * @brief 冗余校验码;
	 * @param file 文件路径;
	 * @return 一个字符串;
	 */
	public static String crc32File(File file)
	{
		try
		{
			FileInputStream fileInput = new FileInputStream(file);
			try
			{
			CRC32 crc32 = new CRC32();
			CheckedInputStream checkInput = new CheckedInputStream(fileInput, crc32);
			// Reading through CheckedInputStream feeds every byte into crc32. The empty loop body
			// is intended.
			while (checkInput.read() != -1)
			{
			}
			// Lowercase hex of the unsigned 32-bit value.
			return Long.toHexString(crc32.getValue());
			} finally
			{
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
			// A non-directory gives null, but a subdirectory passed in during recursion is always
			// a directory, so putAll never gets null.
			return null;
		}

		Map md5Map = new HashMap();
		String result;

		File[] filelist = dir.listFiles();
		if (filelist == null)
			return md5Map;

		for (int i = 0; i < filelist.length; i++)
		{
			File readfile = filelist[i];
			// When isSubdir is false, subdirectories reach md5File, which returns null for them,
			// so they are left out of the map.
			if (readfile.isDirectory() && isSubdir == true)
			{
				md5Map.putAll(md5Directory(readfile, isSubdir));
			} else
			{
				result = md5File(readfile);
				if (result != null)
				{
					// Keys come from getPath(), so they start with the dir path exactly as it was
					// given.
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
