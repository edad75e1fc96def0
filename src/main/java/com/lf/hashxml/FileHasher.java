/*
 * Computes hex checksums. An instance runs a hand-written MD5 over a string: hashString resets the
 * fields, update buffers the bytes into 64-byte blocks for processBlock, and padAndFinish adds the
 * padding and the bit length, then encodes the state into digest. Because this running state lives
 * in instance fields, one instance must not hash on two threads at once. The static half hashes
 * files with MessageDigest or CRC32 and maps each file path in a directory to its hex value,
 * recursing on request.
 */
package com.lf.hashxml;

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
 * MD5 of strings, plus MD5 / SHA1 / CRC32 checksums of files and directories.
 */
public class FileHasher
{
	/**
	 * Returns the MD5 of the string's bytes as 32 uppercase hex digits.
	 */
	public String hashString(String message)
	{
		// Resetting first lets one instance hash several strings in a row without carrying state
		// over.
		this.reset();
		// Uses the platform default charset, so the same text with non-ASCII characters can hash
		// differently on machines with different default encodings.
		byte[] bytes = message.getBytes();
		this.update(bytes, bytes.length);
		this.padAndFinish();
		String hashValue = "";
		// The 16 digest bytes become two uppercase digits each, giving 32 characters.
		for (int i = 0; i < 16; i++)
		{
			hashValue += FileHasher.toHex(this.digest[i]);
		}

		this.hexDigest = hashValue;
		return this.hexDigest;
	}

	public FileHasher()
	{
		this.reset();
	}

	/**
	 * Zeroes the bit count and loads the four starting words of the MD5 chaining state. The buffer
	 * is not cleared, because update only reads the part of it that it has filled since the last
	 * block.
	 */
	private void reset()
	{
		this.bitCount[0] = 0;
		this.bitCount[1] = 0;

		this.state[0] = 0x67452301L;
		this.state[1] = 0xefcdab89L;
		this.state[2] = 0x98badcfeL;
		this.state[3] = 0x10325476L;
	}

	/**
	 * Each round function works bitwise, so the low 32 bits of its result depend only on the low
	 * 32 bits of its inputs. This is why any extra high bits in the long values never affect the
	 * digest.
	 */
	private long roundF(long x, long y, long z)
	{
		return (x & y) | ((~x) & z);
	}

	private long roundG(long x, long y, long z)
	{
		return (x & z) | (y & (~z));
	}

	private long roundH(long x, long y, long z)
	{
		return x ^ y ^ z;
	}

	private long roundI(long x, long y, long z)
	{
		return y ^ (x | (~z));
	}

	/**
	 * Computes rotl32(a + F(b,c,d) + x + value, shift) + b. The int casts truncate the sum to 32
	 * bits before rotating, so the rotation is exact even though the operands are longs.
	 */
	private long stepF(long a, long b, long c, long d, long x, long shift_bits,
			long value)
	{
		a += roundF(b, c, d) + x + value;
		a = ((int) a << (int) shift_bits)
				| ((int) a >>> (int) (32 - shift_bits));
		return a + b;
	}

	private long stepG(long a, long b, long c, long d, long x, long shift_bits,
			long value)
	{
		a += roundG(b, c, d) + x + value;
		a = ((int) a << (int) shift_bits)
				| ((int) a >>> (int) (32 - shift_bits));
		return a + b;
	}

	private long stepH(long a, long b, long c, long d, long x, long shift_bits,
			long value)
	{
		a += roundH(b, c, d) + x + value;
		a = ((int) a << (int) shift_bits)
				| ((int) a >>> (int) (32 - shift_bits));
		return a + b;
	}

	private long stepI(long a, long b, long c, long d, long x, long shift_bits,
			long value)
	{
		a += roundI(b, c, d) + x + value;
		a = ((int) a << (int) shift_bits)
				| ((int) a >>> (int) (32 - shift_bits));
		return a + b;
	}

	/**
	 * Keeps a count of bits in bitCount and fills the 64-byte buffer, calling processBlock
	 * whenever a block is complete.
	 */
	private void update(byte[] input, int length)
	{
		byte[] block = new byte[64];

		// Gives the number of bytes already waiting in buffer, that is, the byte count modulo 64.
		int index = (int) (this.bitCount[0] >>> 3) & 0x3f;

		// Adds the new bits to the low word and carries into the high word when the sum comes out
		// smaller than what was added.
		if ((this.bitCount[0] += length << 3) < (length << 3))
		{
			++this.bitCount[1];
		}
		this.bitCount[1] += (length >>> 29);

		int partLen = 64 - index;

		int i = 0;
		// For example, with index 60 and length 10: partLen is 4, so 4 bytes complete the buffered
		// block and it is processed. The loop does not run because 4 + 63 is not less than 10. The
		// remaining 6 bytes then land at buffer offset 0.
		if (length >= partLen)
		{
			this.copyBytes(this.buffer, input, index, i, partLen);
			this.processBlock(this.buffer);

			i = partLen;
			// Processes whole 64-byte blocks straight from the input, leaving any tail of fewer
			// than 64 bytes for the buffer.
			while ((i + 63) < length)
			{
				this.copyBytes(block, input, 0, i, 64);
				this.processBlock(block);
				i += 64;
			}
			index = 0;
		}
		else
		{
			i = 0;
		}

		// Stores the leftover bytes after whatever is already buffered, waiting for the next
		// update or padAndFinish.
		this.copyBytes(this.buffer, input, index, i, length - i);
	}

	private void padAndFinish()
	{
		byte[] bits = new byte[8];

		// The length bytes must be taken before padding, because the update calls below increase
		// bitCount.
		this.encodeLongs(bits, this.bitCount, 8);

		int index = (int) (this.bitCount[0] >>> 3) & 0x3f;
		// Pads so that the buffered count reaches 56 modulo 64, leaving room for the 8 length
		// bytes. For a 3-byte message, index is 3 and padLen is 53: 3 + 53 + 8 = 64, which is one
		// final block. At index 60 the padding is 60 bytes, which spills into a second block.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		this.update(PADDING, padLen);

		this.update(bits, 8);

		this.encodeLongs(this.digest, this.state, 16);
	}

	/**
	 * Copies element by element with no bounds checks of its own; callers keep dstIdx + length
	 * within 64.
	 */
	private void copyBytes(byte[] dstPtr, byte[] srcPtr, int dstIdx, int srcIdx,
			int length)
	{
		for (int i = 0; i < length; i++)
		{
			dstPtr[dstIdx + i] = srcPtr[srcIdx + i];
		}
	}

	// Runs the four MD5 rounds over one 64-byte block and adds the result to the state
	private void processBlock(byte[] buf)
	{
		long a, b, c, d;

		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];

		// The block is read as sixteen 32-bit little-endian words.
		long[] x = new long[16];

		decodeBytes(x, buf, 64);

		a = stepF(a, b, c, d, x[0], roundOneShiftA, 0xd76aa478L);
		d = stepF(d, a, b, c, x[1], roundOneShiftB, 0xe8c7b756L);
		c = stepF(c, d, a, b, x[2], roundOneShiftC, 0x242070dbL);
		b = stepF(b, c, d, a, x[3], roundOneShiftD, 0xc1bdceeeL);
		a = stepF(a, b, c, d, x[4], roundOneShiftA, 0xf57c0fafL);
		d = stepF(d, a, b, c, x[5], roundOneShiftB, 0x4787c62aL);
		c = stepF(c, d, a, b, x[6], roundOneShiftC, 0xa8304613L);
		b = stepF(b, c, d, a, x[7], roundOneShiftD, 0xfd469501L);
		a = stepF(a, b, c, d, x[8], roundOneShiftA, 0x698098d8L);
		d = stepF(d, a, b, c, x[9], roundOneShiftB, 0x8b44f7afL);
		c = stepF(c, d, a, b, x[10], roundOneShiftC, 0xffff5bb1L);
		b = stepF(b, c, d, a, x[11], roundOneShiftD, 0x895cd7beL);
		a = stepF(a, b, c, d, x[12], roundOneShiftA, 0x6b901122L);
		d = stepF(d, a, b, c, x[13], roundOneShiftB, 0xfd987193L);
		c = stepF(c, d, a, b, x[14], roundOneShiftC, 0xa679438eL);
		b = stepF(b, c, d, a, x[15], roundOneShiftD, 0x49b40821L);

		a = stepG(a, b, c, d, x[1], roundTwoShiftA, 0xf61e2562L);
		d = stepG(d, a, b, c, x[6], roundTwoShiftB, 0xc040b340L);
		c = stepG(c, d, a, b, x[11], roundTwoShiftC, 0x265e5a51L);
		b = stepG(b, c, d, a, x[0], roundTwoShiftD, 0xe9b6c7aaL);
		a = stepG(a, b, c, d, x[5], roundTwoShiftA, 0xd62f105dL);
		d = stepG(d, a, b, c, x[10], roundTwoShiftB, 0x2441453L);
		c = stepG(c, d, a, b, x[15], roundTwoShiftC, 0xd8a1e681L);
		b = stepG(b, c, d, a, x[4], roundTwoShiftD, 0xe7d3fbc8L);
		a = stepG(a, b, c, d, x[9], roundTwoShiftA, 0x21e1cde6L);
		d = stepG(d, a, b, c, x[14], roundTwoShiftB, 0xc33707d6L);
		c = stepG(c, d, a, b, x[3], roundTwoShiftC, 0xf4d50d87L);
		b = stepG(b, c, d, a, x[8], roundTwoShiftD, 0x455a14edL);
		a = stepG(a, b, c, d, x[13], roundTwoShiftA, 0xa9e3e905L);
		d = stepG(d, a, b, c, x[2], roundTwoShiftB, 0xfcefa3f8L);
		c = stepG(c, d, a, b, x[7], roundTwoShiftC, 0x676f02d9L);
		b = stepG(b, c, d, a, x[12], roundTwoShiftD, 0x8d2a4c8aL);

		a = stepH(a, b, c, d, x[5], roundThreeShiftA, 0xfffa3942L);
		d = stepH(d, a, b, c, x[8], roundThreeShiftB, 0x8771f681L);
		c = stepH(c, d, a, b, x[11], roundThreeShiftC, 0x6d9d6122L);
		b = stepH(b, c, d, a, x[14], roundThreeShiftD, 0xfde5380cL);
		a = stepH(a, b, c, d, x[1], roundThreeShiftA, 0xa4beea44L);
		d = stepH(d, a, b, c, x[4], roundThreeShiftB, 0x4bdecfa9L);
		c = stepH(c, d, a, b, x[7], roundThreeShiftC, 0xf6bb4b60L);
		b = stepH(b, c, d, a, x[10], roundThreeShiftD, 0xbebfbc70L);
		a = stepH(a, b, c, d, x[13], roundThreeShiftA, 0x289b7ec6L);
		d = stepH(d, a, b, c, x[0], roundThreeShiftB, 0xeaa127faL);
		c = stepH(c, d, a, b, x[3], roundThreeShiftC, 0xd4ef3085L);
		b = stepH(b, c, d, a, x[6], roundThreeShiftD, 0x4881d05L);
		a = stepH(a, b, c, d, x[9], roundThreeShiftA, 0xd9d4d039L);
		d = stepH(d, a, b, c, x[12], roundThreeShiftB, 0xe6db99e5L);
		c = stepH(c, d, a, b, x[15], roundThreeShiftC, 0x1fa27cf8L);
		b = stepH(b, c, d, a, x[2], roundThreeShiftD, 0xc4ac5665L);

		a = stepI(a, b, c, d, x[0], roundFourShiftA, 0xf4292244L);
		d = stepI(d, a, b, c, x[7], roundFourShiftB, 0x432aff97L);
		c = stepI(c, d, a, b, x[14], roundFourShiftC, 0xab9423a7L);
		b = stepI(b, c, d, a, x[5], roundFourShiftD, 0xfc93a039L);
		a = stepI(a, b, c, d, x[12], roundFourShiftA, 0x655b59c3L);
		d = stepI(d, a, b, c, x[3], roundFourShiftB, 0x8f0ccc92L);
		c = stepI(c, d, a, b, x[10], roundFourShiftC, 0xffeff47dL);
		b = stepI(b, c, d, a, x[1], roundFourShiftD, 0x85845dd1L);
		a = stepI(a, b, c, d, x[8], roundFourShiftA, 0x6fa87e4fL);
		d = stepI(d, a, b, c, x[15], roundFourShiftB, 0xfe2ce6e0L);
		c = stepI(c, d, a, b, x[6], roundFourShiftC, 0xa3014314L);
		b = stepI(b, c, d, a, x[13], roundFourShiftD, 0x4e0811a1L);
		a = stepI(a, b, c, d, x[4], roundFourShiftA, 0xf7537e82L);
		d = stepI(d, a, b, c, x[11], roundFourShiftB, 0xbd3af235L);
		c = stepI(c, d, a, b, x[2], roundFourShiftC, 0x2ad7d2bbL);
		b = stepI(b, c, d, a, x[9], roundFourShiftD, 0xeb86d391L);

		// The sums can grow past 32 bits in the long fields, but encodeLongs later keeps only the
		// low 32 bits of each word.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}

	// Writes each long as 4 little-endian bytes
	private void encodeLongs(byte[] dstPtr, long[] srcPtr, int length)
	{
		int i = 0, j = 0;
		while (j < length)
		{
			// Masking each byte drops any bits above 32, so a state word of 0x1_0000_0001 is
			// written as 01 00 00 00.
			dstPtr[j] = (byte) (srcPtr[i] & 0xffL);
			dstPtr[j + 1] = (byte) ((srcPtr[i] >>> 8) & 0xffL);
			dstPtr[j + 2] = (byte) ((srcPtr[i] >>> 16) & 0xffL);
			dstPtr[j + 3] = (byte) ((srcPtr[i] >>> 24) & 0xffL);
			i++;
			j += 4;
		}
	}

	// Reads every 4 little-endian bytes into one long
	private void decodeBytes(long[] dstPtr, byte[] srcPtr, int length)
	{
		int i = 0, j = 0;
		while (j < length)
		{
			// Each byte is widened to 0..255 before shifting, which keeps sign extension from
			// spilling into the higher bytes.
			dstPtr[i] = (toUnsigned(srcPtr[j]))
					| (toUnsigned(srcPtr[j + 1]) << 8)
					| (toUnsigned(srcPtr[j + 2]) << 16)
					| (toUnsigned(srcPtr[j + 3]) << 24);
			i++;
			j += 4;
		}
	}

	/**
	 * Maps -1 to 255 and leaves 0..127 as they are.
	 */
	public static long toUnsigned(byte value)
	{
		return (value < 0) ? (value & 0xffL) : value;
	}

	/**
	 * The byte becomes an int with sign extension, and the 0xf masks keep only the nibble. So -1
	 * gives "FF" and 10 gives "0A".
	 */
	public static String toHex(byte b)
	{
		char hexDigits[] =
			{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
					'D', 'E', 'F' };
		char[] chars =
			{ hexDigits[(b >>> 4) & 0xf], hexDigits[b & 0xf] };

		return new String(chars);
	}

	/**
	 * The four running MD5 words. Only their low 32 bits are meaningful.
	 */
	private long[] state = new long[4];

	/**
	 * Message length in bits, split into a low word and a high word.
	 */
	private long[] bitCount = new long[2];

	/**
	 * Holds the bytes of a block that is not yet complete, between update calls.
	 */
	private byte[] buffer = new byte[64];

	/**
	 * The last finished digest in byte form, written by padAndFinish.
	 */
	private byte[] digest = new byte[16];

	/**
	 * The last hex result from hashString.
	 */
	private String hexDigest;

	/**
	 * Padding starts with one 0x80 byte followed by zeros, and padAndFinish uses between 1 and 64
	 * bytes of it.
	 */
	private static final byte[] PADDING =
		{ -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Rotation amounts for the four steps that repeat within each round.
	 */
	private static final int roundOneShiftA = 7;
	private static final int roundOneShiftB = 12;
	private static final int roundOneShiftC = 17;
	private static final int roundOneShiftD = 22;

	private static final int roundTwoShiftA = 5;
	private static final int roundTwoShiftB = 9;
	private static final int roundTwoShiftC = 14;
	private static final int roundTwoShiftD = 20;

	private static final int roundThreeShiftA = 4;
	private static final int roundThreeShiftB = 11;
	private static final int roundThreeShiftC = 16;
	private static final int roundThreeShiftD = 23;

	private static final int roundFourShiftA = 6;
	private static final int roundFourShiftB = 10;
	private static final int roundFourShiftC = 15;
	private static final int roundFourShiftD = 21;

	/**
	 * Reads the file in 1024-byte chunks and uses MessageDigest, not the hand-written code in this
	 * class. A null file fails on the isFile call.
	 */
	public static String md5File(File file)
	{
		if (!file.isFile())
		{
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// read returns -1 only at end of file. A read of 0 bytes adds nothing to the digest.
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// Signum 1 keeps the digest positive.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Zero padding keeps the result at 32 digits when the digest begins with zero bytes, which
		// BigInteger would otherwise drop.
		return String.format("%032X", bigInt);
	}

	/**
	 * Same flow as md5File, but with SHA-1 and a 20-byte digest.
	 */
	public static String sha1File(File file)
	{
		if (!file.isFile())
		{
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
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
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Pads to 40 digits, two for each of the 20 bytes.
		return String.format("%040X", bigInt);
	}

	/**
	 * There is no isFile check here, and a missing file or read error gives null. The result is
	 * lowercase hex of the 32-bit CRC, padded to 8 digits.
	 */
	public static String crc32File(File file)
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			CRC32 crc = new CRC32();
			CheckedInputStream checkIn = new CheckedInputStream(in, crc);
			// Reading one byte at a time through CheckedInputStream updates crc on every byte. The
			// finally block closes the stream even after the return.
			while (checkIn.read() != -1)
			{
			}
			return String.format("%08x", crc.getValue());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(in);
		}
		return null;
	}

	/**
	 * Ignores failures on close, since the result has already been decided by then.
	 */
	private static void closeQuietly(FileInputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * With recursive true, subdirectories are walked recursively. With false they are passed
	 * to md5File, which returns null for them, so they are left out. Keys are file.getPath(),
	 * built from the path the directory was given with. A non-directory argument gives null.
	 */
	public static Map md5Directory(File directory, boolean recursive)
	{
		if (!directory.isDirectory())
		{
			return null;
		}
		Map md5ValueMap = new HashMap();
		File files[] = directory.listFiles();
		// listFiles gives null on an I/O error, which becomes an empty map rather than null.
		if (files == null)
		{
			return md5ValueMap;
		}
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if (file.isDirectory() && recursive)
			{
				md5ValueMap.putAll(md5Directory(file, recursive));
			}
			else
			{
				String md5Value = md5File(file);
				if (md5Value != null)
				{
					md5ValueMap.put(file.getPath(), md5Value);
				}
			}
		}
		return md5ValueMap;
	}

	/**
	 * Same walk as md5Directory, using sha1File; with recursive false, subdirectories give null
	 * from sha1File and are left out.
	 */
	public static Map sha1Directory(File directory, boolean recursive)
	{
		if (!directory.isDirectory())
		{
			return null;
		}
		Map sha1ValueMap = new HashMap();
		File files[] = directory.listFiles();
		if (files == null)
		{
			return sha1ValueMap;
		}
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if (file.isDirectory() && recursive)
			{
				sha1ValueMap.putAll(sha1Directory(file, recursive));
			}
			else
			{
				String sha1Value = sha1File(file);
				if (sha1Value != null)
				{
					sha1ValueMap.put(file.getPath(), sha1Value);
				}
			}
		}
		return sha1ValueMap;
	}

	/**
	 * crc32File has no isFile check, so with recursive false a subdirectory reaches
	 * FileInputStream, which cannot open it. A stack trace is printed, null comes back, and the
	 * entry is left out.
	 */
	public static Map crc32Directory(File directory, boolean recursive)
	{
		if (!directory.isDirectory())
		{
			return null;
		}
		Map crc32ValueMap = new HashMap();
		File files[] = directory.listFiles();
		if (files == null)
		{
			return crc32ValueMap;
		}
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if (file.isDirectory() && recursive)
			{
				crc32ValueMap.putAll(crc32Directory(file, recursive));
			}
			else
			{
				String crc32Value = crc32File(file);
				if (crc32Value != null)
				{
					crc32ValueMap.put(file.getPath(), crc32Value);
				}
			}
		}
		return crc32ValueMap;
	}
}
