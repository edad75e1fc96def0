/*
 * Computes MD5 digests of strings with a hand-written block transform, and MD5, SHA1 and CRC32
 * checksums of files and directory trees with the JDK digest and checksum classes. For strings,
 * digest resets the instance fields, streams the bytes through update, which hands each full
 * 64-byte block to transform, and then finish pads the message, appends its bit count and writes
 * the chaining words out as 16 bytes. The file helpers are static and share none of that state.
 * The tree helpers walk a directory and map each readable file's path to its checksum string,
 * recursing into subfolders only when asked.
 */
package com.lf.util11;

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
 * MD5 digest of strings plus MD5, SHA1 and CRC32 checksums of files and directory trees.
 */
public class FileChecksum {
	/**
	 * Left-rotation amounts for the four rounds of transform; within each round the A, B, C and D
	 * amounts are used in turn, one per step of every group of four.
	 */
	private static final int SHIFT_ROUND1_A = 7;
	private static final int SHIFT_ROUND1_B = 12;
	private static final int SHIFT_ROUND1_C = 17;
	private static final int SHIFT_ROUND1_D = 22;
	private static final int SHIFT_ROUND2_A = 5;
	private static final int SHIFT_ROUND2_B = 9;
	private static final int SHIFT_ROUND2_C = 14;
	private static final int SHIFT_ROUND2_D = 20;
	private static final int SHIFT_ROUND3_A = 4;
	private static final int SHIFT_ROUND3_B = 11;
	private static final int SHIFT_ROUND3_C = 16;
	private static final int SHIFT_ROUND3_D = 23;
	private static final int SHIFT_ROUND4_A = 6;
	private static final int SHIFT_ROUND4_B = 10;
	private static final int SHIFT_ROUND4_C = 15;
	private static final int SHIFT_ROUND4_D = 21;
	/**
	 * The first byte is -128, which is bit pattern 0x80: a single 1 bit followed by zeros; finish
	 * feeds only a prefix of this array, between 1 and 64 bytes long.
	 */
	private static final byte[] PADDING = {
			-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * The four chaining words. Only their low 32 bits matter, because add, AND, OR, XOR and the
	 * int cast in the step methods never let higher bits reach the low 32.
	 */
	private long[] state = new long[4];
	/**
	 * Message length in bits, kept as two words; count[0] also tells update how many bytes are
	 * waiting in buffer.
	 */
	private long[] count = new long[2];
	/**
	 * Holds the bytes of an unfinished block between update calls; it is full only for the moment
	 * before transform consumes it.
	 */
	private byte[] buffer = new byte[64];
	private String hexDigest;
	/**
	 * Output of finish: the low 32 bits of each state word, least significant byte first. Calls on
	 * one instance share all these fields.
	 */
	private byte[] digest = new byte[16];

	/**
	 * Runs reset, update and finish in that order on the fields, so a previous call leaves nothing
	 * behind; the 16 result bytes become 32 upper-case hex characters.
	 */
	public String digest(String data) {
		reset();
		// getBytes() uses the platform default charset, so non-ASCII text can hash differently on
		// machines with different defaults.
		byte[] bytes = data.getBytes();
		update(bytes, bytes.length);
		finish();

		// Each byte adds two characters through toHexPair, for example byte -91 gives "A5".
		this.hexDigest = "";
		for (int i = 0; i < 16; i++) {
			this.hexDigest += toHexPair(this.digest[i]);
		}
		return this.hexDigest;
	}

	public FileChecksum() {
		reset();
	}

	/**
	 * Clears the bit count and loads the fixed starting chaining values; buffer and digest keep
	 * old bytes, but update overwrites buffer before transform reads it.
	 */
	private void reset() {
		this.count[0] = 0L;
		this.count[1] = 0L;

		this.state[0] = 1732584193L;
		this.state[1] = 4023233417L;
		this.state[2] = 2562383102L;
		this.state[3] = 271733878L;
	}

	/**
	 * 0xFFFFFFFF is the int -1, widened to the long -1, so the XOR complements x in every bit.
	 */
	private long auxF(long x, long y, long z) {
		return x & y | (x ^ 0xFFFFFFFF) & z;
	}

	/**
	 * Picks bits of x where z is set and bits of y where z is clear.
	 */
	private long auxG(long x, long y, long z) {
		return x & z | y & (z ^ 0xFFFFFFFF);
	}

	private long auxH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	/**
	 * As in auxF, XOR with -1 complements z before the OR.
	 */
	private long auxI(long x, long y, long z) {
		return y ^ (x | z ^ 0xFFFFFFFF);
	}

	// The rotation is done on the low 32 bits only.
	private long stepF(long a, long b, long c, long d, long x, long s, long ac) {
		// The sum may exceed 32 bits; the int cast on the next line keeps only its low 32.
		a += auxF(b, c, d) + x + ac;
		// The int casts make the shifts wrap within 32 bits, so with s = 7 the top 7 bits of the
		// low word move to its bottom; the int result is sign-extended back into the long.
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * Same shape as stepF with auxG; stepH and stepI below differ only in their mixing function.
	 */
	private long stepG(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxG(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	private long stepH(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxH(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	private long stepI(long a, long b, long c, long d, long x, long s, long ac) {
		a += auxI(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * Appends length bytes from the given array. Whole 64-byte blocks are transformed as soon as
	 * they are complete, and the rest stays in this.buffer for the next call or for finish.
	 */
	private void update(byte[] buffer, int length) {
		byte[] work_buffer = new byte[64];
		// Bytes already waiting, 0 to 63: after 70 bytes, count[0] is 560 bits, 560 >>> 3 is 70
		// and 70 & 0x3F is 6.
		int buffer_index = (int) (this.count[0] >>> 3) & 0x3F;

		// Adds this chunk's bit length to count[0]; when the sum compares smaller than what was
		// added, one is carried into count[1].
		if ((this.count[0] += length << 3) < length << 3) {
			this.count[1] += 1L;
		}

		// The bits of length * 8 that do not fit in 32 bits, at most 3 because length is an int.
		this.count[1] += (length >>> 29);

		int part_len = 64 - buffer_index;
		int i = 0;
		// Example with 10 bytes waiting and length 100: part_len is 54, so 54 bytes complete the
		// block, the loop body never runs because 54 + 63 is not below 100, and the last 46 bytes
		// go to buffer index 0.
		if (length >= part_len) {
			copyBytes(this.buffer, buffer, buffer_index, 0, part_len);
			transform(this.buffer);

			// Full blocks after the first are copied into work_buffer, so this.buffer is not
			// overwritten while they are processed.
			for (i = part_len; i + 63 < length; i += 64) {
				copyBytes(work_buffer, buffer, 0, i, 64);
				transform(work_buffer);
			}
			buffer_index = 0;
		}
		// Stores the tail; when no block was completed, i stays 0 and the whole input is appended
		// at buffer_index.
		copyBytes(this.buffer, buffer, buffer_index, i, length - i);
	}

	/**
	 * Pads the message and appends its length, which triggers the final transform, then copies the
	 * state into digest.
	 */
	private void finish() {
		byte[] bits = new byte[8];
		// Captures the bit count before padding, because update(PADDING, ...) advances count.
		longsToBytes(bits, this.count, 8);

		int index = (int) (this.count[0] >>> 3) & 0x3F;
		// Pads so that 56 bytes sit in the block, leaving 8 for the length: index 10 needs 46
		// bytes, while index 60 needs 60, spilling into a second block that ends at 56.
		int pad_len = index < 56 ? 56 - index : 120 - index;
		update(PADDING, pad_len);
		// The 8 length bytes complete the block, so transform runs and buffer is left empty.
		update(bits, 8);
		longsToBytes(this.digest, this.state, 16);
	}

	/**
	 * Copies without bounds checks; callers pass offsets that stay within the 64-byte buffers and
	 * the source length.
	 */
	private void copyBytes(byte[] aTarget, byte[] aSource,
			int aTargetIndex, int aSourceIndex, int aLengthInBytes) {
		for (int i = 0; i < aLengthInBytes; i++)
			aTarget[(aTargetIndex + i)] = aSource[(aSourceIndex + i)];
	}

	// Processes one 64-byte block.
	private void transform(byte[] buffer) {
		// Works on copies of the chaining words; they are added back into state only after all 64
		// steps.
		long a = this.state[0];
		long b = this.state[1];
		long c = this.state[2];
		long d = this.state[3];
		long[] x = new long[16];
		// Reads the 64 bytes as 16 little-endian 32-bit words.
		bytesToLongs(x, buffer, 64);

		// Each call updates one word and rotates which variable is updated: a, d, c, b.
		a = stepF(a, b, c, d, x[0], SHIFT_ROUND1_A, 3614090360L);
		d = stepF(d, a, b, c, x[1], SHIFT_ROUND1_B, 3905402710L);
		c = stepF(c, d, a, b, x[2], SHIFT_ROUND1_C, 606105819L);
		b = stepF(b, c, d, a, x[3], SHIFT_ROUND1_D, 3250441966L);
		a = stepF(a, b, c, d, x[4], SHIFT_ROUND1_A, 4118548399L);
		d = stepF(d, a, b, c, x[5], SHIFT_ROUND1_B, 1200080426L);
		c = stepF(c, d, a, b, x[6], SHIFT_ROUND1_C, 2821735955L);
		b = stepF(b, c, d, a, x[7], SHIFT_ROUND1_D, 4249261313L);
		a = stepF(a, b, c, d, x[8], SHIFT_ROUND1_A, 1770035416L);
		d = stepF(d, a, b, c, x[9], SHIFT_ROUND1_B, 2336552879L);
		c = stepF(c, d, a, b, x[10], SHIFT_ROUND1_C, 4294925233L);
		b = stepF(b, c, d, a, x[11], SHIFT_ROUND1_D, 2304563134L);
		a = stepF(a, b, c, d, x[12], SHIFT_ROUND1_A, 1804603682L);
		d = stepF(d, a, b, c, x[13], SHIFT_ROUND1_B, 4254626195L);
		c = stepF(c, d, a, b, x[14], SHIFT_ROUND1_C, 2792965006L);
		b = stepF(b, c, d, a, x[15], SHIFT_ROUND1_D, 1236535329L);
		// The second round takes message words in the order 1, 6, 11, 0 and so on, each index 5
		// past the previous one, modulo 16.
		a = stepG(a, b, c, d, x[1], SHIFT_ROUND2_A, 4129170786L);
		d = stepG(d, a, b, c, x[6], SHIFT_ROUND2_B, 3225465664L);
		c = stepG(c, d, a, b, x[11], SHIFT_ROUND2_C, 643717713L);
		b = stepG(b, c, d, a, x[0], SHIFT_ROUND2_D, 3921069994L);
		a = stepG(a, b, c, d, x[5], SHIFT_ROUND2_A, 3593408605L);
		d = stepG(d, a, b, c, x[10], SHIFT_ROUND2_B, 38016083L);
		c = stepG(c, d, a, b, x[15], SHIFT_ROUND2_C, 3634488961L);
		b = stepG(b, c, d, a, x[4], SHIFT_ROUND2_D, 3889429448L);
		a = stepG(a, b, c, d, x[9], SHIFT_ROUND2_A, 568446438L);
		d = stepG(d, a, b, c, x[14], SHIFT_ROUND2_B, 3275163606L);
		c = stepG(c, d, a, b, x[3], SHIFT_ROUND2_C, 4107603335L);
		b = stepG(b, c, d, a, x[8], SHIFT_ROUND2_D, 1163531501L);
		a = stepG(a, b, c, d, x[13], SHIFT_ROUND2_A, 2850285829L);
		d = stepG(d, a, b, c, x[2], SHIFT_ROUND2_B, 4243563512L);
		c = stepG(c, d, a, b, x[7], SHIFT_ROUND2_C, 1735328473L);
		b = stepG(b, c, d, a, x[12], SHIFT_ROUND2_D, 2368359562L);
		// The third round steps through the message words 3 at a time, starting from 5.
		a = stepH(a, b, c, d, x[5], SHIFT_ROUND3_A, 4294588738L);
		d = stepH(d, a, b, c, x[8], SHIFT_ROUND3_B, 2272392833L);
		c = stepH(c, d, a, b, x[11], SHIFT_ROUND3_C, 1839030562L);
		b = stepH(b, c, d, a, x[14], SHIFT_ROUND3_D, 4259657740L);
		a = stepH(a, b, c, d, x[1], SHIFT_ROUND3_A, 2763975236L);
		d = stepH(d, a, b, c, x[4], SHIFT_ROUND3_B, 1272893353L);
		c = stepH(c, d, a, b, x[7], SHIFT_ROUND3_C, 4139469664L);
		b = stepH(b, c, d, a, x[10], SHIFT_ROUND3_D, 3200236656L);
		a = stepH(a, b, c, d, x[13], SHIFT_ROUND3_A, 681279174L);
		d = stepH(d, a, b, c, x[0], SHIFT_ROUND3_B, 3936430074L);
		c = stepH(c, d, a, b, x[3], SHIFT_ROUND3_C, 3572445317L);
		b = stepH(b, c, d, a, x[6], SHIFT_ROUND3_D, 76029189L);
		a = stepH(a, b, c, d, x[9], SHIFT_ROUND3_A, 3654602809L);
		d = stepH(d, a, b, c, x[12], SHIFT_ROUND3_B, 3873151461L);
		c = stepH(c, d, a, b, x[15], SHIFT_ROUND3_C, 530742520L);
		b = stepH(b, c, d, a, x[2], SHIFT_ROUND3_D, 3299628645L);
		// The fourth round steps through the message words 7 at a time, starting from 0.
		a = stepI(a, b, c, d, x[0], SHIFT_ROUND4_A, 4096336452L);
		d = stepI(d, a, b, c, x[7], SHIFT_ROUND4_B, 1126891415L);
		c = stepI(c, d, a, b, x[14], SHIFT_ROUND4_C, 2878612391L);
		b = stepI(b, c, d, a, x[5], SHIFT_ROUND4_D, 4237533241L);
		a = stepI(a, b, c, d, x[12], SHIFT_ROUND4_A, 1700485571L);
		d = stepI(d, a, b, c, x[3], SHIFT_ROUND4_B, 2399980690L);
		c = stepI(c, d, a, b, x[10], SHIFT_ROUND4_C, 4293915773L);
		b = stepI(b, c, d, a, x[1], SHIFT_ROUND4_D, 2240044497L);
		a = stepI(a, b, c, d, x[8], SHIFT_ROUND4_A, 1873313359L);
		d = stepI(d, a, b, c, x[15], SHIFT_ROUND4_B, 4264355552L);
		c = stepI(c, d, a, b, x[6], SHIFT_ROUND4_C, 2734768916L);
		b = stepI(b, c, d, a, x[13], SHIFT_ROUND4_D, 1309151649L);
		a = stepI(a, b, c, d, x[4], SHIFT_ROUND4_A, 4149444226L);
		d = stepI(d, a, b, c, x[11], SHIFT_ROUND4_B, 3174756917L);
		c = stepI(c, d, a, b, x[2], SHIFT_ROUND4_C, 718787259L);
		b = stepI(b, c, d, a, x[9], SHIFT_ROUND4_D, 3951481745L);

		// Adding the round result to the old state chains each block into the next.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}

	/**
	 * Writes the low 32 bits of each long as 4 little-endian bytes; aLengthInBytes must be a
	 * multiple of 4.
	 */
	private void longsToBytes(byte[] aTarget, long[] aSource,
			int aLengthInBytes) {
		int idx = 0;
		for (int i = 0; i < aLengthInBytes; i += 4) {
			aTarget[(i + 0)] = (byte) (int) (aSource[idx] & 0xFF);
			aTarget[(i + 1)] = (byte) (int) (aSource[idx] >>> 8 & 0xFF);
			aTarget[(i + 2)] = (byte) (int) (aSource[idx] >>> 16 & 0xFF);
			aTarget[(i + 3)] = (byte) (int) (aSource[idx] >>> 24 & 0xFF);
			idx++;
		}
	}

	/**
	 * Reverse of longsToBytes: bytes 0x01, 0x02, 0x03, 0x04 give 0x04030201.
	 */
	private void bytesToLongs(long[] aTarget, byte[] aSource,
			int aLengthInBytes) {
		int idx = 0;
		for (int i = 0; i < aLengthInBytes; i += 4) {
			aTarget[idx] = (unsignedByte(aSource[(i + 0)])
					| unsignedByte(aSource[(i + 1)]) << 8
					| unsignedByte(aSource[(i + 2)]) << 16 | unsignedByte(aSource[(i + 3)]) << 24);
			idx++;
		}
	}

	/**
	 * Maps a byte to 0..255, for example -128 becomes 128, so the ORs in bytesToLongs see no sign
	 * bits.
	 */
	public static long unsignedByte(byte aByte) {
		return aByte >= 0 ? aByte : aByte & 0xFF;
	}

	public static String toHexPair(byte aByte) {
		char[] hexadecimals = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };

		char[] pair = new char[2];
		// The byte is sign-extended to int before the shift, but & 0xF keeps only the high nibble,
		// so -1 still gives 'F'.
		pair[0] = hexadecimals[(aByte >>> 4 & 0xF)];
		pair[1] = hexadecimals[(aByte & 0xF)];
		return new String(pair);
	}

	/**
	 * Streams the file in 1024-byte reads, so memory use does not grow with file size.
	 */
	public static String md5File(File targetFile) {
		// Directories and missing paths return null without an exception.
		if (!targetFile.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream is = null;
		byte[] buffer = new byte[1024];
		try {
			digest = MessageDigest.getInstance("MD5");
			is = new FileInputStream(targetFile);
			int len = 0;
			// read returns -1 only at end of file; each chunk is passed with its real length, so a
			// short last read is hashed correctly.
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				digest.update(buffer, 0, len);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unknown algorithm name, gives null rather than an
			// exception.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// BigInteger(1, ...) treats the bytes as positive, and %032X restores the leading zeros it
		// drops, so the result is always 32 upper-case hex digits.
		return String.format("%032X", new BigInteger(1, digest.digest()));
	}

	public static String sha1File(File targetFile) {
		if (!targetFile.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream is = null;
		byte[] buffer = new byte[1024];
		try {
			digest = MessageDigest.getInstance("SHA1");
			is = new FileInputStream(targetFile);
			int len = 0;
			while ((len = is.read(buffer, 0, buffer.length)) != -1) {
				digest.update(buffer, 0, len);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// Same as md5File but padded to 40 digits, the 20-byte SHA1 length.
		return String.format("%040X", new BigInteger(1, digest.digest()));
	}

	/**
	 * Unlike md5File there is no isFile check: a directory or missing file fails when the stream
	 * opens, and the method returns null.
	 */
	public static String crc32File(File targetFile) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(targetFile);
			CRC32 crc = new CRC32();
			CheckedInputStream cis = new CheckedInputStream(is, crc);
			// Reading one byte at a time through the checked stream updates crc with every byte;
			// the loop body needs nothing else.
			while (cis.read() != -1) {
			}
			// Lower-case hex padded to 8 digits, unlike the upper-case MD5 and SHA1 strings.
			return String.format("%08x", crc.getValue());
		} catch (FileNotFoundException e) {
			// After either exception the method falls through to return null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when dir is not a directory, and otherwise a map, possibly empty, from file
	 * path to MD5 string.
	 */
	public static Map md5Tree(File dir, boolean includeSubFolder) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map map = new HashMap();

		File[] files = dir.listFiles();
		// listFiles returns null on an I/O error, which gives an empty map here.
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// When includeSubFolder is false, subdirectories reach md5File, which returns null for
			// them, so they are left out.
			if ((file.isDirectory()) && (includeSubFolder)) {
				Map tmp = md5Tree(file, includeSubFolder);
				// Keys are full paths from getPath, so entries from different folders cannot
				// overwrite each other.
				map.putAll(tmp);
			} else {
				String md5value = md5File(file);
				if (md5value != null) {
					// Files whose checksum fails are left out, so the map can have fewer entries
					// than the tree has files.
					map.put(file.getPath(), md5value);
				}
			}
		}
		return map;
	}

	/**
	 * Same walk as md5Tree, with SHA1 values.
	 */
	public static Map sha1Tree(File dir, boolean includeSubFolder) {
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
			if ((file.isDirectory()) && (includeSubFolder)) {
				Map tmp = sha1Tree(file, includeSubFolder);
				map.putAll(tmp);
			} else {
				String sha1value = sha1File(file);
				if (sha1value != null) {
					map.put(file.getPath(), sha1value);
				}
			}
		}
		return map;
	}

	/**
	 * Same walk as md5Tree, with CRC32 values.
	 */
	public static Map crc32Tree(File dir, boolean includeSubFolder) {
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
			if ((file.isDirectory()) && (includeSubFolder)) {
				Map tmp = crc32Tree(file, includeSubFolder);
				map.putAll(tmp);
			} else {
				// Without subfolder recursion a directory reaches crc32File, which prints a stack
				// trace and returns null, so it is skipped.
				String crc32value = crc32File(file);
				if (crc32value != null) {
					map.put(file.getPath(), crc32value);
				}
			}
		}
		return map;
	}

}
