/*
 * Computes MD5 digests of strings with a hand-written block routine, and MD5, SHA-1 and CRC32
 * checksums of files and directory trees with the JDK's MessageDigest and CRC32. For strings,
 * digestString drives reset, update and finish over the instance fields state, bitCount and
 * buffer. update passes each full 64-byte block to transformBlock. Because these fields persist
 * between calls, one instance digests one string at a time. The static file methods read in chunks
 * and return hex text, or null on failure, and the directory methods map each file path to that
 * text.
 */
package com.lf.util9;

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

// MD5 of strings, and MD5, SHA-1 and CRC32 checksums of files and directories
public class FileDigest
{
    /**
     * Resets the state, feeds all bytes of the string in the platform default charset, pads, then
     * turns the 16 digest bytes into 32 uppercase hex digits, two per byte via toHex. On one
     * platform the same text always gives the same result, because reset discards what earlier
     * calls left in state and bitCount.
     */
    public String digestString(String ms)
    {

        reset();
        update(ms.getBytes(),ms.getBytes().length);
        finish();
        // hexResult is rebuilt from empty on each call, so no digits from an earlier call remain.
        hexResult = "";
        for(int i=0;i<16;i++ )
        {
            hexResult = hexResult + toHex(digestBytes[i]);
        }return hexResult;
    }

    /**
     * Allocates four state words, a two-word bit count, a 64-byte block buffer and the 16-byte
     * output, then seeds them through reset so the first digestString starts from the initial
     * state.
     */
    public FileDigest()
    {
        state = new long[4];
        bitCount = new long[2];
        buffer = new byte[64];
        digestBytes = new byte[16];
        reset();
    }

    /**
     * Zeroes the bit count and loads the fixed starting values into the four state words. buffer
     * is not cleared, because a zero bit count makes update start writing at offset 0.
     */
    private void reset()
    {
        bitCount[0] = bitCount[1] = 0L;
        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    /**
     * The four mixing functions work on longs, but the complement sets high bits that the int
     * casts in the step methods drop, so only the low 32 bits affect the result.
     */
    private long roundF(long x, long y, long z)
    {
        return x & y | ~x & z;
    }

    private long roundG(long x, long y, long z)
    {
        return x & z | y & ~z;
    }

    private long roundH(long x, long y, long z)
    {
        return x ^ y ^ z;
    }

    private long roundI(long x, long y, long z)
    {
        return y ^ (x | ~z);
    }

    // the rotation works on the low 32 bits only
    private long stepF(long a, long b, long c, long d, long word, long shift, long constant)
    {
        // Adds the mixed value, message word and round constant, truncates to 32 bits, rotates
        // left by shift and adds b. For example, with shift 7 the bits leaving the top of the int
        // come back at the bottom through the unsigned right shift by 25. The rotated int is
        // widened to long before b is added, so higher bits can be set, and later casts ignore
        // them.
        a += roundF(b, c, d) + word + constant;
        a = ((int)a << (int)shift | (int)a >>> (int)(32L - shift)) + b;
        return a;
    }

    /**
     * stepG, stepH and stepI differ from stepF only in the mixing function they call.
     */
    private long stepG(long a, long b, long c, long d, long word, long shift, long constant)
    {
        a += roundG(b, c, d) + word + constant;
        a = ((int)a << (int)shift | (int)a >>> (int)(32L - shift)) + b;
        return a;
    }

    private long stepH(long a, long b, long c, long d, long word, long shift, long constant)
    {
        a += roundH(b, c, d) + word + constant;
        a = ((int)a << (int)shift | (int)a >>> (int)(32L - shift)) + b;
        return a;
    }

    private long stepI(long a, long b, long c, long d, long word, long shift, long constant)
    {
        a += roundI(b, c, d) + word + constant;
        a = ((int)a << (int)shift | (int)a >>> (int)(32L - shift)) + b;
        return a;
    }

    /**
     * index is the number of bytes already buffered, that is the bit count divided by 8, modulo
     * 64. If the input reaches the end of the block, the buffer is completed and transformed,
     * whole 64-byte runs are transformed from a scratch copy, and the remainder is buffered from
     * offset 0. Example: with 10 bytes buffered and 100 arriving, partLen is 54 and one block is
     * transformed. The loop stops at j 54 because 117 is not below 100, and the last 46 bytes go
     * to buffer[0..45].
     */
    private void update(byte input[], int inputLen)
    {
        byte tBuffer[] = new byte[64];
        int index = (int)(bitCount[0] >>> 3) & 0x3f;
        // Adds the length in bits to the low word and carries into the high word when the sum
        // comes out smaller than what was added. The next line adds the top three bits of the
        // length that the int shift by 3 loses.
        if((bitCount[0] += inputLen << 3) < inputLen << 3)
            bitCount[1]++;
        bitCount[1] += inputLen >>> 29;
        int partLen = 64 - index;
        int j = 0;
        if(inputLen >= partLen)
        {
            copyBytes(buffer, input, index, 0, partLen);
            transformBlock(buffer);
            for(j = partLen; j + 63 < inputLen; j += 64)
            {
                copyBytes(tBuffer, input, 0, j, 64);
                transformBlock(tBuffer);
            }

            index = 0;
        }
        copyBytes(buffer, input, index, j, inputLen - j);
    }

    /**
     * Pads the buffered length to 56 bytes modulo 64, then appends the 8-byte little-endian bit
     * count, which completes a final block. The state is then written out as the 16 digest bytes.
     */
    private void finish()
    {
        byte bits[] = new byte[8];
        // The bit count is captured before padding, because the update calls below add the padding
        // and length bytes to bitCount.
        longsToBytes(bits, bitCount, 8);
        int index = (int)(bitCount[0] >>> 3) & 0x3f;
        // Example: 3 bytes buffered gives padLen 53, so 56 bytes plus the 8 length bytes fill one
        // block. With 60 buffered, padLen is 60, which closes the current block and leaves 56
        // bytes for the length to complete the next one. padLen therefore ranges from 1 to 64.
        int padLen = index < 56 ? 56 - index : 120 - index;
        update(padding, padLen);
        update(bits, 8);
        longsToBytes(digestBytes, state, 16);
    }

    /**
     * Does no bounds checks of its own. update keeps each copy within the 64-byte buffer, because
     * it copies only what fits before the block end.
     */
    private void copyBytes(byte output[], byte input[], int outPos, int inPos, int len)
    {
        for(int i = 0; i < len; i++)
        {
            output[outPos + i] = input[inPos + i];
        }

    }

    /**
     * The first byte is -128, with only the top bit set, and the rest are zeros. finish takes
     * between 1 and 64 of these bytes.
     */
    private static final byte padding[] = {
        -128, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    };

    // processes one 64-byte block into the state
    private void transformBlock(byte block[])
    {
        // Works on copies of the four state words and adds them back only after all 64 steps. Each
        // step rewrites one of a, b, c, d and passes the other three in rotated order.
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[] = new long[16];
        // Turns the 64-byte block into sixteen 32-bit little-endian words.
        bytesToLongs(x, block, 64);
        a = stepF(a, b, c, d, x[0], shiftR1a, 3614090360L);
        d = stepF(d, a, b, c, x[1], shiftR1b, 3905402710L);
        c = stepF(c, d, a, b, x[2], shiftR1c, 606105819L);
        b = stepF(b, c, d, a, x[3], shiftR1d, 3250441966L);
        a = stepF(a, b, c, d, x[4], shiftR1a, 4118548399L);
        d = stepF(d, a, b, c, x[5], shiftR1b, 1200080426L);
        c = stepF(c, d, a, b, x[6], shiftR1c, 2821735955L);
        b = stepF(b, c, d, a, x[7], shiftR1d, 4249261313L);
        a = stepF(a, b, c, d, x[8], shiftR1a, 1770035416L);
        d = stepF(d, a, b, c, x[9], shiftR1b, 2336552879L);
        c = stepF(c, d, a, b, x[10], shiftR1c, 4294925233L);
        b = stepF(b, c, d, a, x[11], shiftR1d, 2304563134L);
        a = stepF(a, b, c, d, x[12], shiftR1a, 1804603682L);
        d = stepF(d, a, b, c, x[13], shiftR1b, 4254626195L);
        c = stepF(c, d, a, b, x[14], shiftR1c, 2792965006L);
        b = stepF(b, c, d, a, x[15], shiftR1d, 1236535329L);
        // The second group of sixteen steps visits the words starting at index 1 and advancing by
        // 5 modulo 16.
        a = stepG(a, b, c, d, x[1], shiftR2a, 4129170786L);
        d = stepG(d, a, b, c, x[6], shiftR2b, 3225465664L);
        c = stepG(c, d, a, b, x[11], shiftR2c, 643717713L);
        b = stepG(b, c, d, a, x[0], shiftR2d, 3921069994L);
        a = stepG(a, b, c, d, x[5], shiftR2a, 3593408605L);
        d = stepG(d, a, b, c, x[10], shiftR2b, 38016083L);
        c = stepG(c, d, a, b, x[15], shiftR2c, 3634488961L);
        b = stepG(b, c, d, a, x[4], shiftR2d, 3889429448L);
        a = stepG(a, b, c, d, x[9], shiftR2a, 568446438L);
        d = stepG(d, a, b, c, x[14], shiftR2b, 3275163606L);
        c = stepG(c, d, a, b, x[3], shiftR2c, 4107603335L);
        b = stepG(b, c, d, a, x[8], shiftR2d, 1163531501L);
        a = stepG(a, b, c, d, x[13], shiftR2a, 2850285829L);
        d = stepG(d, a, b, c, x[2], shiftR2b, 4243563512L);
        c = stepG(c, d, a, b, x[7], shiftR2c, 1735328473L);
        b = stepG(b, c, d, a, x[12], shiftR2d, 2368359562L);
        // The third group starts at word 5 and advances by 3 modulo 16.
        a = stepH(a, b, c, d, x[5], shiftR3a, 4294588738L);
        d = stepH(d, a, b, c, x[8], shiftR3b, 2272392833L);
        c = stepH(c, d, a, b, x[11], shiftR3c, 1839030562L);
        b = stepH(b, c, d, a, x[14], shiftR3d, 4259657740L);
        a = stepH(a, b, c, d, x[1], shiftR3a, 2763975236L);
        d = stepH(d, a, b, c, x[4], shiftR3b, 1272893353L);
        c = stepH(c, d, a, b, x[7], shiftR3c, 4139469664L);
        b = stepH(b, c, d, a, x[10], shiftR3d, 3200236656L);
        a = stepH(a, b, c, d, x[13], shiftR3a, 681279174L);
        d = stepH(d, a, b, c, x[0], shiftR3b, 3936430074L);
        c = stepH(c, d, a, b, x[3], shiftR3c, 3572445317L);
        b = stepH(b, c, d, a, x[6], shiftR3d, 76029189L);
        a = stepH(a, b, c, d, x[9], shiftR3a, 3654602809L);
        d = stepH(d, a, b, c, x[12], shiftR3b, 3873151461L);
        c = stepH(c, d, a, b, x[15], shiftR3c, 530742520L);
        b = stepH(b, c, d, a, x[2], shiftR3d, 3299628645L);
        // The fourth group starts at word 0 and advances by 7 modulo 16.
        a = stepI(a, b, c, d, x[0], shiftR4a, 4096336452L);
        d = stepI(d, a, b, c, x[7], shiftR4b, 1126891415L);
        c = stepI(c, d, a, b, x[14], shiftR4c, 2878612391L);
        b = stepI(b, c, d, a, x[5], shiftR4d, 4237533241L);
        a = stepI(a, b, c, d, x[12], shiftR4a, 1700485571L);
        d = stepI(d, a, b, c, x[3], shiftR4b, 2399980690L);
        c = stepI(c, d, a, b, x[10], shiftR4c, 4293915773L);
        b = stepI(b, c, d, a, x[1], shiftR4d, 2240044497L);
        a = stepI(a, b, c, d, x[8], shiftR4a, 1873313359L);
        d = stepI(d, a, b, c, x[15], shiftR4b, 4264355552L);
        c = stepI(c, d, a, b, x[6], shiftR4c, 2734768916L);
        b = stepI(b, c, d, a, x[13], shiftR4d, 1309151649L);
        a = stepI(a, b, c, d, x[4], shiftR4a, 4149444226L);
        d = stepI(d, a, b, c, x[11], shiftR4b, 3174756917L);
        c = stepI(c, d, a, b, x[2], shiftR4c, 718787259L);
        b = stepI(b, c, d, a, x[9], shiftR4d, 3951481745L);
        // Adding into longs lets bits collect above bit 31. longsToBytes and the step casts read
        // only the low 32 bits.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    // little-endian: each long contributes its low 4 bytes
    private void longsToBytes(byte output[], long input[], int len)
    {
        // Example: a long of 258 writes the bytes 2, 1, 0, 0. A len of 16 reads four longs and a
        // len of 8 reads two.
        int j = 0;
        for(int k = 0; k < len; k += 4)
        {
            output[k] = (byte)(input[j] & 255L);
            output[k + 1] = (byte)(input[j] >>> 8 & 255L);
            output[k + 2] = (byte)(input[j] >>> 16 & 255L);
            output[k + 3] = (byte)(input[j] >>> 24 & 255L);
            j++;
        }

    }

    /**
     * Inverse of longsToBytes: every 4 bytes, lowest first, form one long from 0 to 2^32-1.
     * toUnsigned stops negative bytes from sign-extending, so the bytes 2, 1, 0, 0 give 258.
     */
    private void bytesToLongs(long output[], byte input[], int len)
    {
        int j = 0;
        for(int k = 0; k < len; k += 4)
        {
            output[j] = toUnsigned(input[k]) | toUnsigned(input[k + 1]) << 8 | toUnsigned(input[k + 2]) << 16 | toUnsigned(input[k + 3]) << 24;
            j++;
        }

    }

    /**
     * Maps a byte to the range 0..255, so -1 becomes 255.
     */
    public static long toUnsigned(byte value)
    {
        if(value < 0)
            return (long)(value & 255);
        else
            return (long)value;
    }

    /**
     * Produces two uppercase hex digits, high nibble first. Example: -1 widens to the int -1, and
     * >>> 4 & 0xf gives 15, as does the low nibble, so the result is "FF". A value of 10 gives
     * "0A".
     */
    public static String toHex(byte value)
    {
        char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'
        };
        char chars[] = new char[2];
        int i = value;
        i = (i >>> 4) & 0xf;
        chars[0] = hexDigits[i];
        i = value;
        i &= 0xf;
        chars[1] = hexDigits[i];
        return new String(chars);
    }

    /**
     * Left rotation amounts, four per group of steps, used in turn by the a, b, c and d positions
     * of that group.
     */
    private static final int shiftR1a = 7;
    private static final int shiftR1b = 12;
    private static final int shiftR1c = 17;
    private static final int shiftR1d = 22;

    private static final int shiftR2a = 5;
    private static final int shiftR2b = 9;
    private static final int shiftR2c = 14;
    private static final int shiftR2d = 20;

    private static final int shiftR3a = 4;
    private static final int shiftR3b = 11;
    private static final int shiftR3c = 16;
    private static final int shiftR3d = 23;

    private static final int shiftR4a = 6;
    private static final int shiftR4b = 10;
    private static final int shiftR4c = 15;
    private static final int shiftR4d = 21;

    /**
     * The last 32-digit result of digestString.
     */
    private String hexResult;
    /**
     * Four chaining words, meaningful only in their low 32 bits.
     */
    private long state[];
    /**
     * Message length in bits, low word first. finish writes the low 4 bytes of each word as the 8
     * length bytes.
     */
    private long bitCount[];
    /**
     * Bytes of the current incomplete block. The bit count tells how many of them are valid.
     */
    private byte buffer[];
    /**
     * Output of the most recent finish.
     */
    private byte digestBytes[];


    // ========================================================================

    private static void closeQuietly( FileInputStream fis )
    {
        // Accepts null, so finally blocks can call it whether or not the stream was opened. A
        // close failure is printed and not rethrown.
        if( fis == null )
        {
            return;
        }
        try
        {
            fis.close();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the argument is not an existing regular file, or if any exception occurs
     * while reading, after printing the stack trace. Otherwise returns 32 uppercase hex digits.
     */
    public static String md5File( File file )
    {
        String result = null;
        if( ! file.isFile() )
        {
            return null;
        }
        FileInputStream fis = null;
        byte[] md5Bytes = null;
        MessageDigest md = null;
        byte[] buf = new byte[1024];
        try
        {
            md = MessageDigest.getInstance( "MD5" );
            fis = new FileInputStream( file );
            int len;
            // read returns -1 only at end of file, so each chunk of up to 1024 bytes is hashed
            // with its actual length.
            while( ( len = fis.read( buf, 0, buf.length ) )!= -1 )
            {
                md.update( buf, 0, len );
            }
            fis.close();
            // The %032X width below pads with leading zeros, so a digest that starts with zero
            // bytes still gives 32 digits, which BigInteger alone would drop.
            md5Bytes = md.digest();
            // The digest is turned into a positive BigInteger, printed in base 16 and uppercased.
            result = String.format( "%032X", new BigInteger( 1, md5Bytes ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on both paths. After the close in the try block, a second close of the stream
            // has no effect.
            closeQuietly( fis );
        }
        return result;
    }

    /**
     * Follows md5File step for step and differs only in the algorithm name and the output width.
     */
    public static String sha1File( File file )
    {
        String result = null;
        if( ! file.isFile() )
        {
            return null;
        }
        FileInputStream fis = null;
        byte[] sha1Bytes = null;
        MessageDigest md = null;
        byte[] buf = new byte[1024];
        try
        {
            // Same output rules as md5File, here with 40 hex digits.
            md = MessageDigest.getInstance( "SHA1" );
            fis = new FileInputStream( file );
            int len;
            while( ( len = fis.read( buf, 0, buf.length ) )!= -1 )
            {
                md.update( buf, 0, len );
            }
            fis.close();
            sha1Bytes = md.digest();
            result = String.format( "%040X", new BigInteger( 1, sha1Bytes ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            closeQuietly( fis );
        }
        return result;
    }

    /**
     * There is no isFile check here. A missing file, or one that cannot be opened, ends in the
     * FileNotFoundException branch, and any failure returns null.
     */
    public static String crc32File( File file )
    {
        String result = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream( file );
            CRC32 crcO = new CRC32();
            CheckedInputStream check = new CheckedInputStream( fis, crcO );
            while( true )
            {
                // Reading through CheckedInputStream one byte at a time feeds every byte into
                // crcO. The values read are discarded. For example, a CRC of 255 prints as
                // "000000ff".
                int value = check.read();
                if( value == -1 )
                {
                    break;
                }
            }
            // Lowercase hex padded to 8 digits, unlike the uppercase MD5 and SHA-1 results.
            result = String.format( "%08x", crcO.getValue() );
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            closeQuietly( fis );
        }
        return result;
    }


    /**
     * Maps each file's path, as File.getPath builds it from the given directory, to its MD5 text.
     * Returns null if the argument is not a directory. When recursive is true, subdirectories are
     * merged in. Otherwise md5File returns null for them and they are left out, as are files that
     * fail.
     */
    public static Map md5Directory( File directory, final boolean recursive )
    {
        if( ! directory.isDirectory() )
        {
            return null;
        }
        Map result = new HashMap();
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error, which gives an empty map here rather than null.
        if( files == null )
        {
            return result;
        }
        for( int i = 0; i < files.length; i++ )
        {
            File file = files[ i ];
            if( file.isDirectory() && recursive )
            {
                result.putAll( md5Directory( file, recursive ) );
                continue;
            }
            String md5 = md5File( file );
            if( md5 != null )
            {
                result.put( file.getPath(), md5 );
            }
        }
        return result;
    }

    /**
     * Same traversal and result rules as md5Directory, using sha1File.
     */
    public static Map sha1Directory( File directory, final boolean recursive )
    {
        if( ! directory.isDirectory() )
        {
            return null;
        }
        Map result = new HashMap();
        File[] files = directory.listFiles();
        if( files == null )
        {
            return result;
        }

        for( int i = 0; i < files.length; i++ )
        {
            File file = files[ i ];
            if( file.isDirectory() && recursive )
            {
                result.putAll( sha1Directory( file, recursive ) );
                continue;
            }
            String sha1 = sha1File( file );
            if( sha1 != null )
            {
                result.put( file.getPath(), sha1 );
            }
        }
        return result;
    }

    /**
     * Same traversal using crc32File. When recursive is false, a subdirectory fails to open in
     * crc32File, which prints a trace, and the subdirectory is left out.
     */
    public static Map crc32Directory( File directory, final boolean recursive )
    {
        if( ! directory.isDirectory() )
        {
            return null;
        }
        Map result = new HashMap();
        File[] files = directory.listFiles();
        if( files == null )
        {
            return result;
        }
        for( int i = 0; i < files.length; i++ )
        {
            File file = files[ i ];
            if( file.isDirectory() && recursive )
            {
                result.putAll( crc32Directory( file, recursive ) );
                continue;
            }
            String crc32 = crc32File( file );
            if( crc32 != null )
            {
                result.put( file.getPath(), crc32 );
            }
        }
        return result;
    }

}
