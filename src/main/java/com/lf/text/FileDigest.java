/*
 * Computes hex digests. digestHex runs a hand-written MD5 over a string's bytes. md5File, sha1File
 * and crc32File stream a file through MessageDigest or CRC32, and the three directory methods map
 * each file path under a folder to one of those file digests. The MD5 path keeps its running state
 * in instance fields: resetState seeds the four chaining words and zeroes the bit count, update
 * buffers input and feeds each full 64-byte block to transformBlock, and padAndFinish appends
 * padding and the length before writing digestBytes. Because those fields are shared, one instance
 * can run only one digest at a time; the static methods keep no shared state.
 */
package com.lf.text;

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

/**字符串的MD5计算，以及文件、目录的MD5 / SHA-1 / CRC32摘要记录
    目录摘要的数据类型--Map/<文件路径>,<摘要>
*/
public class FileDigest
{
    public FileDigest()
    {
        // Seeds the state so a new instance is ready, although digestHex resets again on every
        // call.
        this.resetState();
    }

    /**
     * Returns the 32-character upper-case hex MD5 of src; each call starts from resetState, so one
     * instance can be reused for successive strings.
     */
    public String digestHex(String src)
    {
        /*init the calc data space & parameter*/
        this.resetState();
         /*Digest the src string */
        byte[] srcBytes = src.getBytes();
        // The bytes come from String.getBytes() with the platform default charset, so non-ASCII
        // text can hash differently on machines with different defaults.
        this.update( srcBytes, srcBytes.length );
        // padAndFinish must follow the last update: it appends padding and the bit length, and
        // only then writes the 16 result bytes into digestBytes.
        this.padAndFinish();

        /* convert it to hex-format-string */
        hexResult = "";
        // Each of the 16 digest bytes becomes two hex digits, giving 32 characters; hexResult is a
        // field, so it also keeps the last result.
        for ( int i = 0; i < 16; i++ )
        {
            hexResult = hexResult + this.byteToHex( digestBytes[ i ] );
        }

        return( hexResult );
    }

    /*
     * internal functions ------ 内部函数
     *
     */
    private void resetState()
    {
        // bitCount is a two-word counter of message bits: index 0 holds the low part and index 1
        // receives its carries.
        this.bitCount[0] = 0;
        this.bitCount[1] = 0;
        // These four words are the MD5 initial chaining values, and every digest must start from
        // them.
        this.state[0] = 0x67452301L;
        this.state[1] = 0xefcdab89L;
        this.state[2] = 0x98badcfeL;
        this.state[3] = 0x10325476L;
    }

    private long funcF( long x, long y, long z )
    {
        // Bitwise choice: where x has a 1 the result takes the bit of y, otherwise the bit of z.
        return ( ( x & y ) | ( (~x) & z ) );
    }

    private long funcG( long x, long y, long z )
    {
        // Bitwise choice driven by z: where z has a 1 the bit comes from x, otherwise from y.
        return ( ( x & z ) | ( y & (~z) ) );
    }

    private long funcH( long x, long y, long z )
    {
        return ( x ^ y ^ z );
    }

    private long funcI( long x, long y, long z )
    {
        // Only the low 32 bits of these results matter, since the round methods cast the sum to
        // int before rotating.
        return( y ^ ( x | (~z) ) );
    }

    /**
     * One MD5 step: adds the mixing function, the message word x and the constant ac to a, rotates
     * the low 32 bits left by s, and adds b. The int casts keep the rotation 32-bit; with s = 7,
     * the top 7 bits of the int wrap round to the bottom. The returned long can carry bits above
     * 32, and later steps drop them through the same int cast and encodeLongs' byte masks.
     */
    private long roundF( long a, long b, long c, long d, long x, long s, long ac )
    {
        a += ( this.funcF( b, c, d ) + x + ac );
        a = ( ( (int)a << (int)s ) | ( (int)a >>> (int)( 32 - s ) ) ) + b;
        return( a );
    }

    /**
     * Same step as roundF, mixing with funcG.
     */
    private long roundG( long a, long b, long c, long d, long x, long s, long ac )
    {
        a += ( this.funcG( b, c, d ) + x + ac );
        a = ( ( (int)a << (int)s ) | ( (int)a >>> (int)( 32 - s ) ) ) + b;
        return( a );
    }

    /**
     * Same step as roundF, mixing with funcH.
     */
    private long roundH( long a, long b, long c, long d, long x, long s, long ac )
    {
        a += ( this.funcH( b, c, d ) + x + ac );
        a = ( ( (int)a << (int)s ) | ( (int)a >>> (int)( 32 - s ) ) ) + b;
        return( a );
    }

    /**
     * Same step as roundF, mixing with funcI.
     */
    private long roundI( long a, long b, long c, long d, long x, long s, long ac )
    {
        a += ( this.funcI( b, c, d ) + x + ac );
        a = ( ( (int)a << (int)s ) | ( (int)a >>> (int)( 32 - s ) ) ) + b;
        return( a );
    }

    /**
     * Appends inputLen bytes of inputBuffer to the message. Bytes gather in buffer until it holds
     * 64, each full block goes to transformBlock, and any tail waits in buffer for the next call.
     */
    private void update( byte[] inputBuffer, int inputLen )
    {
        byte[] block = new byte[ 64 ];

        // index is the number of bytes already waiting in buffer: the byte count modulo 64.
        int index = ( (int)( bitCount[0] >>> 3 ) ) & 0x3f;
        // Carry test: the new low word can only be smaller than the amount added if it wrapped,
        // and then the high word is incremented.
        if( ( this.bitCount[ 0 ] += ( inputLen << 3 ) ) < ( inputLen << 3 ) )
        {
        	++this.bitCount[ 1 ];
        }
         // inputLen >>> 29 is the part of inputLen * 8 that does not fit in 32 bits; it is 0 for
         // inputs under 512 MiB.
         this.bitCount[ 1 ] += ( inputLen >>> 29 );
        int partLen = 64 - index;
        int i = 0;

        // Example: with 10 bytes waiting and inputLen 100, partLen is 54, so 54 bytes complete the
        // buffer and it is transformed. The loop test 54 + 63 < 100 then fails, so the remaining
        // 46 bytes go to buffer at index 0.
        if( inputLen >= partLen )
        {
            this.copyBytes( this.buffer, inputBuffer, index, 0, partLen );

            this.transformBlock( this.buffer );

            // Further whole blocks are processed straight from the input, each copied into block
            // first.
            for( i = partLen; ( i + 63 ) < inputLen; i += 64 )
            {
                this.copyBytes( block, inputBuffer, 0, i, 64 );
                this.transformBlock( block );
            }

            index = 0;
        }

        // Stores the leftover bytes. When inputLen < partLen, i is 0 and the whole input is
        // appended after the waiting bytes.
        this.copyBytes( this.buffer, inputBuffer, index, i, inputLen - i );
    }

    /**
     * Pads the message to 56 bytes modulo 64, appends the 8-byte little-endian bit length, and
     * writes the state out as 16 digest bytes.
     */
    private void padAndFinish()
    {
        byte[] bits = new byte[ 8 ];

        // The length is encoded before padding because the update calls below also advance
        // bitCount.
        this.encodeLongs( bits, bitCount, 8 );
        int index = ( (int)( this.bitCount[0] >>> 3 ) ) & 0x3f;
        // Example: with 20 bytes waiting, padLen is 36, so 20 + 36 + 8 fills one block. With 60
        // waiting, padLen is 60, so 60 + 60 + 8 = 128 fills two blocks. PADDING supplies a single
        // 0x80 byte followed by zeros.
        int padLen = ( index < 56 ) ? ( 56 - index ) : ( 120 - index );
        this.update( this.PADDING, padLen );
        this.update( bits, 8 );

        // encodeLongs writes each state word lowest byte first, which is the layout of the digest
        // bytes.
        this.encodeLongs( this.digestBytes, this.state, 16 );
        return;
    }


    private void copyBytes( byte[] output, byte[] input, int outputOffset, int inputOffset, int len )
    {
        for( int i = 0; i < len; ++i )
        {
        	output[ outputOffset + i ] = input[ inputOffset + i ];
        }
    }
    /**
     * Mixes one 64-byte block into state. The block is read as 16 little-endian words and run
     * through four rounds of 16 steps, each round with its own word order, shift amounts and
     * constants, and the four results are added to the chaining words.
     */
    private void transformBlock( byte[] block )
    {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];

        long[] x = new long[ 16 ];

        this.decodeBytes( x, block, 64 );

        /* Round 1 */
        a = roundF( a, b, c, d, x[ 0], round1ShiftA, 0xd76aa478L ); /* 1 */
        d = roundF( d, a, b, c, x[ 1], round1ShiftB, 0xe8c7b756L ); /* 2 */
        c = roundF( c, d, a, b, x[ 2], round1ShiftC, 0x242070dbL ); /* 3 */
        b = roundF( b, c, d, a, x[ 3], round1ShiftD, 0xc1bdceeeL ); /* 4 */
        a = roundF( a, b, c, d, x[ 4], round1ShiftA, 0xf57c0fafL ); /* 5 */
        d = roundF( d, a, b, c, x[ 5], round1ShiftB, 0x4787c62aL ); /* 6 */
        c = roundF( c, d, a, b, x[ 6], round1ShiftC, 0xa8304613L ); /* 7 */
        b = roundF( b, c, d, a, x[ 7], round1ShiftD, 0xfd469501L ); /* 8 */
        a = roundF( a, b, c, d, x[ 8], round1ShiftA, 0x698098d8L ); /* 9 */
        d = roundF( d, a, b, c, x[ 9], round1ShiftB, 0x8b44f7afL ); /* 10 */
        c = roundF( c, d, a, b, x[10], round1ShiftC, 0xffff5bb1L ); /* 11 */
        b = roundF( b, c, d, a, x[11], round1ShiftD, 0x895cd7beL ); /* 12 */
        a = roundF( a, b, c, d, x[12], round1ShiftA, 0x6b901122L ); /* 13 */
        d = roundF( d, a, b, c, x[13], round1ShiftB, 0xfd987193L ); /* 14 */
        c = roundF( c, d, a, b, x[14], round1ShiftC, 0xa679438eL ); /* 15 */
        b = roundF( b, c, d, a, x[15], round1ShiftD, 0x49b40821L ); /* 16 */

        /* Round 2 */
        a = roundG( a, b, c, d, x[1],round2ShiftA, 0xf61e2562L ); /* 17 */
        d = roundG( d, a, b, c, x[6],round2ShiftB, 0xc040b340L ); /* 18 */
        c = roundG( c, d, a, b, x[11],round2ShiftC, 0x265e5a51L ); /* 19 */
        b = roundG( b, c, d, a, x[0],round2ShiftD, 0xe9b6c7aaL ); /* 20 */
        a = roundG( a, b, c, d, x[5],round2ShiftA, 0xd62f105dL ); /* 21 */
        d = roundG( d, a, b, c, x[10],round2ShiftB, 0x02441453L ); /* 22 */
        c = roundG( c, d, a, b, x[15],round2ShiftC, 0xd8a1e681L ); /* 23 */
        b = roundG( b, c, d, a, x[4], round2ShiftD, 0xe7d3fbc8L ); /* 24 */
        a = roundG( a, b, c, d, x[9], round2ShiftA, 0x21e1cde6L ); /* 25 */
        d = roundG( d, a, b, c, x[14],round2ShiftB, 0xc33707d6L ); /* 26 */
        c = roundG( c, d, a, b, x[3],round2ShiftC, 0xf4d50d87L ); /* 27 */
        b = roundG( b, c, d, a, x[8], round2ShiftD, 0x455a14edL ); /* 28 */
        a = roundG( a, b, c, d, x[13],round2ShiftA, 0xa9e3e905L ); /* 29 */
        d = roundG( d, a, b, c, x[2], round2ShiftB, 0xfcefa3f8L ); /* 30 */
        c = roundG( c, d, a, b, x[7], round2ShiftC, 0x676f02d9L ); /* 31 */
        b = roundG( b, c, d, a, x[12],round2ShiftD, 0x8d2a4c8aL ); /* 32 */

        /* Round 3 */
        a = roundH( a, b, c, d, x[5],round3ShiftA, 0xfffa3942L ); /* 33 */
        d = roundH( d, a, b, c, x[8],round3ShiftB, 0x8771f681L ); /* 34 */
        c = roundH( c, d, a, b, x[11],round3ShiftC, 0x6d9d6122L ); /* 35 */
        b = roundH( b, c, d, a, x[14],round3ShiftD, 0xfde5380cL ); /* 36 */
        a = roundH( a, b, c, d, x[1], round3ShiftA, 0xa4beea44L ); /* 37 */
        d = roundH( d, a, b, c, x[4], round3ShiftB, 0x4bdecfa9L ); /* 38 */
        c = roundH( c, d, a, b, x[7], round3ShiftC, 0xf6bb4b60L ); /* 39 */
        b = roundH( b, c, d, a, x[10],round3ShiftD, 0xbebfbc70L ); /* 40 */
        a = roundH( a, b, c, d, x[13],round3ShiftA, 0x289b7ec6L ); /* 41 */
        d = roundH( d, a, b, c, x[0], round3ShiftB, 0xeaa127faL ); /* 42 */
        c = roundH( c, d, a, b, x[3], round3ShiftC, 0xd4ef3085L ); /* 43 */
        b = roundH( b, c, d, a, x[6], round3ShiftD, 0x04881d05L ); /* 44 */
        a = roundH( a, b, c, d, x[9], round3ShiftA, 0xd9d4d039L ); /* 45 */
        d = roundH( d, a, b, c, x[12],round3ShiftB, 0xe6db99e5L ); /* 46 */
        c = roundH( c, d, a, b, x[15],round3ShiftC, 0x1fa27cf8L ); /* 47 */
        b = roundH( b, c, d, a, x[2], round3ShiftD, 0xc4ac5665L ); /* 48 */

        /* Round 4 */
        a = roundI( a, b, c, d, x[0], round4ShiftA, 0xf4292244L ); /* 49 */
        d = roundI( d, a, b, c, x[7], round4ShiftB, 0x432aff97L ); /* 50 */
        c = roundI( c, d, a, b, x[14],round4ShiftC, 0xab9423a7L ); /* 51 */
        b = roundI( b, c, d, a, x[5], round4ShiftD, 0xfc93a039L ); /* 52 */
        a = roundI( a, b, c, d, x[12],round4ShiftA, 0x655b59c3L ); /* 53 */
        d = roundI( d, a, b, c, x[3], round4ShiftB, 0x8f0ccc92L ); /* 54 */
        c = roundI( c, d, a, b, x[10],round4ShiftC, 0xffeff47dL ); /* 55 */
        b = roundI( b, c, d, a, x[1], round4ShiftD, 0x85845dd1L ); /* 56 */
        a = roundI( a, b, c, d, x[8], round4ShiftA, 0x6fa87e4fL ); /* 57 */
        d = roundI( d, a, b, c, x[15],round4ShiftB, 0xfe2ce6e0L ); /* 58 */
        c = roundI( c, d, a, b, x[6], round4ShiftC, 0xa3014314L ); /* 59 */
        b = roundI( b, c, d, a, x[13],round4ShiftD, 0x4e0811a1L ); /* 60 */
        a = roundI( a, b, c, d, x[4], round4ShiftA, 0xf7537e82L ); /* 61 */
        d = roundI( d, a, b, c, x[11],round4ShiftB, 0xbd3af235L ); /* 62 */
        c = roundI( c, d, a, b, x[2], round4ShiftC, 0x2ad7d2bbL ); /* 63 */
        b = roundI( b, c, d, a, x[9], round4ShiftD, 0xeb86d391L ); /* 64 */

        // Adding rather than replacing chains the blocks, so each block's result depends on all
        // earlier ones.
        this.state[ 0 ] += a;
        this.state[ 1 ] += b;
        this.state[ 2 ] += c;
        this.state[ 3 ] += d;
        return;
    }

    /**
     * Writes len bytes to output, four per input word, lowest byte first, using only the low 32
     * bits of each word; for example, 0x67452301 becomes 01 23 45 67.
     */
    private void encodeLongs( byte[] output, long[] input, int len )
    {
        int i = 0, j = 0;

        for( ; j < len; i++, j += 4 )
        {
            output[ j    ] = (byte)( ( input[ i ]        ) & 0xffL );
            output[ j + 1 ] = (byte)( ( input[ i ] >>>  8 ) & 0xffL );
            output[ j + 2 ] = (byte)( ( input[ i ] >>> 16 ) & 0xffL );
            output[ j + 3 ] = (byte)( ( input[ i ] >>> 24 ) & 0xffL );
        }

        return;
    }

    /**
     * Reverse of encodeLongs: builds len / 4 words from len bytes, lowest byte first. unsignedByte
     * keeps each byte in 0..255; otherwise a byte such as 0x80 would sign-extend and set the upper
     * bits through the OR.
     */
    private void decodeBytes( long[] output, byte[] input, int len )
    {
        int i = 0, j = 0;
        for( ; j < len; i++, j += 4 )
        {
            output[ i ] = unsignedByte( input[ j ] )                     |
                          ( unsignedByte( input[ j + 1 ] ) << 8 ) |
                          ( unsignedByte( input[ j + 2 ] ) << 16 ) |
                          ( unsignedByte( input[ j + 3 ] ) << 24 );
        }

        return;
    }

    /* internal member fields ---------- --- 成员变量 */
    private static final int round1ShiftA = 7;
    /**
     * Each round has four rotation amounts, used in turn A, B, C, D across its 16 steps; for
     * example, round 1 steps 1, 5, 9 and 13 all rotate by 7.
     */
    private static final int round1ShiftB = 12;
    private static final int round1ShiftC = 17;
    private static final int round1ShiftD = 22;

    private static final int round2ShiftA = 5;
    private static final int round2ShiftB = 9;
    private static final int round2ShiftC = 14;
    private static final int round2ShiftD = 20;

    private static final int round3ShiftA = 4;
    private static final int round3ShiftB = 11;
    private static final int round3ShiftC = 16;
    private static final int round3ShiftD = 23;

    private static final int round4ShiftA = 6;
    private static final int round4ShiftB = 10;
    private static final int round4ShiftC = 15;
    private static final int round4ShiftD = 21;

    /**
     * Source bytes for padAndFinish. The leading 0x80 marks the end of the message, and padLen
     * never exceeds 64, so the array always covers the request.
     */
    private static final byte[] PADDING =
    {
        (byte)0x80, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Chaining words; they can hold bits above 32 over time, but every reader uses only the low 32
     * bits.
     */
    private long[] state = new long[4];
    /**
     * Two-word count of message bits processed since resetState.
     */
    private long[] bitCount = new long[2];
    /**
     * Holds up to 63 bytes that wait for a full block between update calls.
     */
    private byte[] buffer = new byte[ 64 ];

    private String hexResult;
    /**
     * Filled only by padAndFinish.
     */
    private byte[] digestBytes = new byte[ 16 ];

    /**
     * Returns the byte's value in 0..255; for example, -1 becomes 255 and 127 stays 127.
     */
    public static long unsignedByte( byte bits )
    {
        long unsignedBits = 0;

        if( bits < 0 )
        {
            unsignedBits = 0x0000FF & bits;
        }
        else
        {
            unsignedBits = bits;
        }

        return( unsignedBits );
    }

    /*把byte转换成两位十六进制字符串*/
    public static String byteToHex( byte bits )
    {
        // Upper-case digits, so results look like 3FA0, not 3fa0.
        char[] lookupTable = { '0', '1', '2', '3', '4', '5', '6', '7'
                               , '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
                             };
        char[] resultCharArray = new char[ 2 ];

        // The byte is promoted to int with sign extension before the shift, and the mask removes
        // it: (byte)0xA5 is 0xFFFFFFA5, shifted gives 0x0FFFFFFA, masked gives A, so the result is
        // A5.
        resultCharArray[ 0 ] = lookupTable[ ( ( bits >>> 4 ) & 0x0f ) ];
        resultCharArray[ 1 ] = lookupTable[ ( bits & 0x0f ) ];

        return( new String( resultCharArray ) );
    }


    /**
	 * 文件的 MD5 摘要计算.
	 * @param file 文件
	 * @return MD5 摘要码
	 */
	public static String md5File(File file) {
		// Returns null for anything that is not an existing regular file, such as a directory.
		if(!file.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			// Reads in 1024-byte chunks, so the whole file is never held in memory; read returns
			// -1 only at end of file.
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try { in.close(); } catch (IOException ignored) { }
			}
			// Any failure, such as an unknown algorithm or a read error, is printed and reported
			// as null rather than thrown.
			return null;
		}

		// Signum 1 keeps the value positive.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// %032X zero-pads to 32 upper-case digits, so a digest that starts with zero bytes keeps
		// its full length.
		return String.format("%032X", bigInt);
	}

	/**
	 * 文件的 SHA-1 摘要计算.
	 * @param file 文件
	 * @return SHA-1 摘要码
	 */
	public static String sha1File(File file) {
		if(!file.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			// Same streaming scheme as md5File, using the SHA1 algorithm name.
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try { in.close(); } catch (IOException ignored) { }
			}
			return null;
		}

		BigInteger bigInt = new BigInteger(1, digest.digest());
		// SHA-1 gives 20 bytes, hence 40 padded hex digits.
		return String.format("%040X", bigInt);
	}

	/**
	 * 文件的 CRC32 摘要计算.
	 * @param file 文件
	 * @return CRC32 摘要码
	 */
	public static String crc32File(File file) {
		// There is no isFile check here: a missing file or a directory makes FileInputStream throw
		// FileNotFoundException, and the method returns null.
		try {
			CRC32 crc = new CRC32();
			FileInputStream inStream = new FileInputStream(file);
			CheckedInputStream checked = new CheckedInputStream(inStream, crc);
			try {
			while (true) {
				// Each byte read through CheckedInputStream also updates crc, so the loop only
				// drains the stream, one byte per call.
				int b = checked.read();
				if (b == -1) break;
			}
			} finally {
				// Closing the wrapper also closes inStream, whether reading succeeded or not.
				checked.close();
			}
			long l = crc.getValue();
			// This is lower-case hex padded to 8 digits, unlike the upper-case MD5 and SHA-1
			// strings.
			return String.format("%08x", l);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 目录所有文件的MD5摘要记录
	 * @param dir 目录
	 * @param recursion 是否递归
	 * @return 文件路径到摘要的映射，不是目录时为 null
	 */
	public static Map md5Directory(File dir, boolean recursion){
		// Null signals a non-directory argument; an empty map means a directory with no files that
		// could be digested.
		if(!dir.isDirectory()){
			return null;
		}
		Map result = new HashMap();
		File[] list = dir.listFiles();
		// listFiles returns null on an I/O error, and that case is treated like an empty
		// directory.
		if(list == null){
			return result;
		}
		for(int i = 0; i < list.length; i++){
			File f = list[i];
			// When recursion is false, a subdirectory goes to md5File, which returns null for it,
			// so it is skipped.
			if(f.isDirectory() && recursion){
				result.putAll(FileDigest.md5Directory(f, recursion));
			}else{
				String md5 = FileDigest.md5File(f);
				if(md5 != null){
					// Keys are paths built from dir's path, so they are relative or absolute just
					// as dir was given.
					result.put(f.getPath(), md5);
				}
			}
		}
		return result;
	}

	/**
	 * 目录所有文件的SHA-1摘要记录
	 * @param dir 目录
	 * @param recursion 是否递归
	 * @return 文件路径到摘要的映射，不是目录时为 null
	 */
	public static Map sha1Directory(File dir, boolean recursion){
		if(!dir.isDirectory()){
			return null;
		}
		Map result = new HashMap();
		File[] list = dir.listFiles();
		if(list == null){
			return result;
		}
		for(int i = 0; i < list.length; i++){
			File f = list[i];
			// Same walk as md5Directory; without recursion, a subdirectory is skipped because
			// sha1File returns null for non-files.
			if(f.isDirectory() && recursion){
				result.putAll(FileDigest.sha1Directory(f, recursion));
			}else{
				String sha1 = FileDigest.sha1File(f);
				if(sha1 != null){
					result.put(f.getPath(), sha1);
				}
			}
		}
		return result;
	}

	/**
	 * 目录所有文件的CRC32摘要记录
	 * @param dir 目录
	 * @param recursion 是否递归
	 * @return 文件路径到摘要的映射，不是目录时为 null
	 */
	public static Map crc32Directory(File dir, boolean recursion){
		if(!dir.isDirectory()){
			return null;
		}
		Map result = new HashMap();
		File[] list = dir.listFiles();
		if(list == null){
			return result;
		}
		for(int i = 0; i < list.length; i++){
			File f = list[i];
			// Without recursion, a subdirectory reaches crc32File, which cannot open it, prints a
			// stack trace and returns null, so it is skipped.
			if(f.isDirectory() && recursion){
				result.putAll(FileDigest.crc32Directory(f, recursion));
			}else{
				String crc32 = FileDigest.crc32File(f);
				if(crc32 != null){
					result.put(f.getPath(), crc32);
				}
			}
		}
		return result;
	}
}
