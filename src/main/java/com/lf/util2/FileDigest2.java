/*
 * Computes message digests in two ways. An instance runs its own MD5 over a string's bytes, and
 * static helpers hash files and directory trees with the platform MessageDigest, CRC32 and
 * CheckedInputStream. For the instance path, hashString calls reset, then update, then finish.
 * update gathers bytes into a 64-byte buffer and passes each full block to processBlock. finish
 * pads the data, appends the bit length and writes the state into digestBytes. state, bitCount,
 * buffer and digestBytes are instance fields shared by these calls, so one instance carries one
 * hash at a time. The directory helpers recurse and map each file path to its hex string.
 */
package com.lf.util2;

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

public class FileDigest2 {
    //重置MD5计算的初始状态
    private void reset() {
        // Clears the byte count and loads the four fixed starting words. hashString calls this
        // first, so the same instance can hash again without leftover state.
        bitCount[0] = bitCount[1] = 0L;

        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    //第一轮运算
    private long auxF( long x, long y, long z ) {
        return ( x & y ) | ( ~x & z );
    }
    //第二轮运算
    private long auxG( long x, long y, long z ) {
        return ( x & z ) | ( y & ~z );
    }
    //第三轮运算
    private long auxH( long x, long y, long z ) {
        return x^y^z;
    }
    //第四轮运算
    private long auxI( long x, long y, long z ) {
        return y^( x | ~z );
    }

    //移位(左移)，按32位整数循环
    private long rotateLeft( long n, long rotateBits ) {
        // Casting to int makes both shifts act on 32 bits, so bits leaving the top come back at
        // the bottom: n = 0x80000000 with rotateBits = 1 gives 1. The int result is sign-extended
        // into the long, which does not matter because every later use reads only the low 32 bits.
        return ((int) n << (int) rotateBits) | ((int) n >>> (int) (32 - rotateBits));
    }


    /**
     * Adds the round-one mix of b, c and d, the message word x and the constant ac to a, rotates
     * by s and adds b. The caller stores the result back into whichever of a, b, c or d it passed
     * first. The sum can run past 32 bits in the long, but only its low 32 bits matter, since
     * rotateLeft casts to int before shifting and encode keeps four bytes.
     */
    private long stepF( long a, long b, long c, long d, long x, long s, long ac ) {
        a +=  auxF(b, c, d) + x + ac ;
        a = rotateLeft( a,  s );

        a += b;
        return a;
    }
    //分别为a、b、c、d的值按组计算
    private long stepG( long a, long b, long c, long d, long x, long s, long ac ) {
        //a为输出参数
        //左移操作
        a += auxG(b, c, d) + x + ac ;
        a = rotateLeft( a, s );
        //对移动后的值再与b相加返回结果
        a += b;
        return a;
    }
    //H阶段
    private long stepH( long a, long b, long c, long d, long x, long s, long ac ) {
        /*采用左移的循环位移s位，即“向左的循环位的卷绕”*/
        a +=  auxH(b, c, d) + x + ac ;
        a = rotateLeft( a, s );
        a += b;
        return a;
    }
    //I阶段
    private long stepI(long a, long b, long c, long d, long x, long s, long ac) {
        a += auxI(b, c, d) + x + ac;
        a = rotateLeft (a, s );
        a += b;

        return a;
    }

    //更新哈希状态，未满一块的数据留在缓冲区
    private void update( byte[] input, int length ) {
        int index, partlen;
        int i;

        byte[] block = new byte[64];

        // The byte count so far, modulo 64, is where new bytes start in buffer. For example, after
        // 100 bytes bitCount[0] is 800 and index is 800 / 8 & 63 = 36.
        index = (int)(bitCount[0] >>> 3) & 0x3f;

        // The length parameter is the number of bytes of input to take, not a start position. The bit
        // length is added to the low word; if the new value is below the amount added, it wrapped,
        // so a carry goes to the high word.
        if ( (bitCount[0] += ( length << 3 )) < ( length << 3) ) {
            ++bitCount[1];
        }
        // The top three bits of length do not fit in length << 3, so they go to the high word.
        bitCount[1] += (length >>> 29);

        // partlen is how many bytes complete the buffered block; with index 36 that is 28.
        partlen = 64 - index;

        // Worked case with index 40 and length 100: 24 bytes fill buffer and it is processed, then
        // the loop processes input 24..87 as one whole block. i stops at 88, so the last 12 bytes
        // go to buffer at position 0. If length is below partlen, nothing is processed and all
        // bytes are appended at index.
        if ( length >= partlen ) {
            copyBytes( buffer, input, index, 0, partlen );
            processBlock( buffer );

            // The test i + 63 < length holds only while a full 64 bytes remain from i.
            for ( i = partlen; i + 63 < length; i += 64 ) {
                copyBytes( block, input, 0, i, 64 );
                processBlock( block );
            }

            index = 0;
        } else {
            i = 0;
        }
        // Leftover bytes wait in buffer until a later update or finish completes the block; when
        // length - i is zero nothing is copied.
        copyBytes( buffer, input, index, i, length-i );
    }

    //对齐拷贝字节
    private void copyBytes( byte[] dest, byte[] src, int destPos, int srcPos, int count ) {
        // The caller must keep destPos + count within dest; the arithmetic in update keeps it at
        // most 64.
        for ( int i = 0; i < count; i++ )
            dest[destPos+i] = src[srcPos+i];
    }

    //处理每个数据块
    private void processBlock( byte[] buffer ) {
        // Runs 64 steps, 16 per round, over the 16 little-endian words of the block. Each step
        // changes one of a, d, c, b in turn, and rounds two to four read the words in shuffled
        // order.
        long a = state[0], b = state[1], c = state[2], d = state[3];

        long[] x = new long[16];

        decode( x, buffer, 64 );

        a = stepF( a, b, c, d, x[ 0], ROUND1_SHIFT_A, 0xd76aa478L ); /*第一轮*/
        d = stepF( d, a, b, c, x[ 1], ROUND1_SHIFT_B, 0xe8c7b756L );
        c = stepF( c, d, a, b, x[ 2], ROUND1_SHIFT_C, 0x242070dbL );
        b = stepF( b, c, d, a, x[ 3], ROUND1_SHIFT_D, 0xc1bdceeeL );
        a = stepF( a, b, c, d, x[ 4], ROUND1_SHIFT_A, 0xf57c0fafL );
        d = stepF( d, a, b, c, x[ 5], ROUND1_SHIFT_B, 0x4787c62aL );
        c = stepF( c, d, a, b, x[ 6], ROUND1_SHIFT_C, 0xa8304613L );
        b = stepF( b, c, d, a, x[ 7], ROUND1_SHIFT_D, 0xfd469501L );
        a = stepF( a, b, c, d, x[ 8], ROUND1_SHIFT_A, 0x698098d8L );
        d = stepF( d, a, b, c, x[ 9], ROUND1_SHIFT_B, 0x8b44f7afL );
        c = stepF( c, d, a, b, x[10], ROUND1_SHIFT_C, 0xffff5bb1L );
        b = stepF( b, c, d, a, x[11], ROUND1_SHIFT_D, 0x895cd7beL );
        a = stepF( a, b, c, d, x[12], ROUND1_SHIFT_A, 0x6b901122L );
        d = stepF( d, a, b, c, x[13], ROUND1_SHIFT_B, 0xfd987193L );
        c = stepF( c, d, a, b, x[14], ROUND1_SHIFT_C, 0xa679438eL );
        b = stepF( b, c, d, a, x[15], ROUND1_SHIFT_D, 0x49b40821L );

        a = stepG( a, b, c, d, x[ 1], ROUND2_SHIFT_A, 0xf61e2562L );  /*第二轮*/
        d = stepG( d, a, b, c, x[ 6], ROUND2_SHIFT_B, 0xc040b340L );
        c = stepG( c, d, a, b, x[11], ROUND2_SHIFT_C, 0x265e5a51L );
        b = stepG( b, c, d, a, x[ 0], ROUND2_SHIFT_D, 0xe9b6c7aaL );
        a = stepG( a, b, c, d, x[ 5], ROUND2_SHIFT_A, 0xd62f105dL );
        d = stepG( d, a, b, c, x[10], ROUND2_SHIFT_B, 0x02441453L );
        c = stepG( c, d, a, b, x[15], ROUND2_SHIFT_C, 0xd8a1e681L );
        b = stepG( b, c, d, a, x[ 4], ROUND2_SHIFT_D, 0xe7d3fbc8L );
        a = stepG( a, b, c, d, x[ 9], ROUND2_SHIFT_A, 0x21e1cde6L );
        d = stepG( d, a, b, c, x[14], ROUND2_SHIFT_B, 0xc33707d6L );
        c = stepG( c, d, a, b, x[ 3], ROUND2_SHIFT_C, 0xf4d50d87L );
        b = stepG( b, c, d, a, x[ 8], ROUND2_SHIFT_D, 0x455a14edL );
        a = stepG( a, b, c, d, x[13], ROUND2_SHIFT_A, 0xa9e3e905L );
        d = stepG( d, a, b, c, x[ 2], ROUND2_SHIFT_B, 0xfcefa3f8L );
        c = stepG( c, d, a, b, x[ 7], ROUND2_SHIFT_C, 0x676f02d9L );
        b = stepG( b, c, d, a, x[12], ROUND2_SHIFT_D, 0x8d2a4c8aL );

        a = stepH( a, b, c, d, x[ 5], ROUND3_SHIFT_A, 0xfffa3942L );/*第三轮*/
        d = stepH( d, a, b, c, x[ 8], ROUND3_SHIFT_B, 0x8771f681L );
        c = stepH( c, d, a, b, x[11], ROUND3_SHIFT_C, 0x6d9d6122L );
        b = stepH( b, c, d, a, x[14], ROUND3_SHIFT_D, 0xfde5380cL );
        a = stepH( a, b, c, d, x[ 1], ROUND3_SHIFT_A, 0xa4beea44L );
        d = stepH( d, a, b, c, x[ 4], ROUND3_SHIFT_B, 0x4bdecfa9L );
        c = stepH( c, d, a, b, x[ 7], ROUND3_SHIFT_C, 0xf6bb4b60L );
        b = stepH( b, c, d, a, x[10], ROUND3_SHIFT_D, 0xbebfbc70L );
        a = stepH( a, b, c, d, x[13], ROUND3_SHIFT_A, 0x289b7ec6L );
        d = stepH( d, a, b, c, x[ 0], ROUND3_SHIFT_B, 0xeaa127faL );
        c = stepH( c, d, a, b, x[ 3], ROUND3_SHIFT_C, 0xd4ef3085L );
        b = stepH( b, c, d, a, x[ 6], ROUND3_SHIFT_D, 0x04881d05L );
        a = stepH( a, b, c, d, x[ 9], ROUND3_SHIFT_A, 0xd9d4d039L );
        d = stepH( d, a, b, c, x[12], ROUND3_SHIFT_B, 0xe6db99e5L );
        c = stepH( c, d, a, b, x[15], ROUND3_SHIFT_C, 0x1fa27cf8L );
        b = stepH( b, c, d, a, x[ 2], ROUND3_SHIFT_D, 0xc4ac5665L );

        a = stepI( a, b, c, d, x[ 0], ROUND4_SHIFT_A, 0xf4292244L );   /*第四轮*/
        d = stepI( d, a, b, c, x[ 7], ROUND4_SHIFT_B, 0x432aff97L );
        c = stepI( c, d, a, b, x[14], ROUND4_SHIFT_C, 0xab9423a7L );
        b = stepI( b, c, d, a, x[ 5], ROUND4_SHIFT_D, 0xfc93a039L );
        a = stepI( a, b, c, d, x[12], ROUND4_SHIFT_A, 0x655b59c3L );
        d = stepI( d, a, b, c, x[ 3], ROUND4_SHIFT_B, 0x8f0ccc92L );
        c = stepI( c, d, a, b, x[10], ROUND4_SHIFT_C, 0xffeff47dL );
        b = stepI( b, c, d, a, x[ 1], ROUND4_SHIFT_D, 0x85845dd1L );
        a = stepI( a, b, c, d, x[ 8], ROUND4_SHIFT_A, 0x6fa87e4fL );
        d = stepI( d, a, b, c, x[15], ROUND4_SHIFT_B, 0xfe2ce6e0L );
        c = stepI( c, d, a, b, x[ 6], ROUND4_SHIFT_C, 0xa3014314L );
        b = stepI( b, c, d, a, x[13], ROUND4_SHIFT_D, 0x4e0811a1L );
        a = stepI( a, b, c, d, x[ 4], ROUND4_SHIFT_A, 0xf7537e82L );
        d = stepI( d, a, b, c, x[11], ROUND4_SHIFT_B, 0xbd3af235L );
        c = stepI( c, d, a, b, x[ 2], ROUND4_SHIFT_C, 0x2ad7d2bbL );
        b = stepI( b, c, d, a, x[ 9], ROUND4_SHIFT_D, 0xeb86d391L );

        // Adding to the state rather than assigning it chains the blocks, so each block's result
        // depends on all earlier ones.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;

    }

    //将长整型数组按小端序写入字节数组
    private void encode( byte[] dest, long[] src, int length ) {
        // Writes the low 32 bits of each long as four bytes, lowest first; length counts bytes and
        // must be a multiple of 4. For example, 0x12345678 becomes 78 56 34 12.
        for ( int i = 0, j = 0; j < length; i++, j += 4 ) {
            dest[j  ] = (byte)(  src[i] & 0xffL );
            dest[j+1] = (byte)( (src[i] >>> 8) & 0xffL );
            dest[j+2] = (byte)( (src[i] >>> 16) & 0xffL );
            dest[j+3] = (byte)( (src[i] >>> 24) & 0xffL );
        }
    }
    //将字节数组按小端序组合成长整型数组
    private void decode( long[] dest, byte[] src, int length ) {
        for ( int i = 0, j = 0; j < length; i++, j += 4 ) {
            // Reverses encode: bytes 78 56 34 12 give 0x12345678. unsignedByte keeps each byte in
            // 0..255, so a negative byte does not set high bits.
            dest[i] = unsignedByte(src[j]) |
                    (unsignedByte(src[j+1]) << 8L) |
                    (unsignedByte(src[j+2]) << 16L) |
                    (unsignedByte(src[j+3]) << 24L);
        }
    }

    //字节转换为无符号数据
    public static long unsignedByte(byte b) {
        // Example: byte -1 gives 255, and 5 stays 5.
        return b < 0
                ? (b & 0xffL)
                : b;
    }

    //将字节转换为十六进制字符串
    public static String byteToHex(byte value) {
        //生成查询索引对照表
        char[] hexChars = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        //定义长度为2的数组
        char[] s = new char[2];
        //取高四位
        s[0] = hexChars[ (value >>> 4) & 0x0F ];
        //取低四位
        s[1] = hexChars[ value & 0x0F ];

        // For value (byte)0xAB, which is -85, the shift sees the sign-extended int, but the 0x0F
        // mask leaves 0xA. The low nibble gives 0xB, so the result is "AB"; digits are always
        // uppercase.
        return new String(s);
    }

    //各轮循环左移的位数
    //第一行
    private static final int ROUND1_SHIFT_A = 7;
    private static final int ROUND1_SHIFT_B = 12;
    private static final int ROUND1_SHIFT_C = 17;
    private static final int ROUND1_SHIFT_D = 22;
    //第二行
    private static final int ROUND2_SHIFT_A = 5;
    private static final int ROUND2_SHIFT_B = 9;
    private static final int ROUND2_SHIFT_C = 14;
    private static final int ROUND2_SHIFT_D = 20;
    //第三行
    private static final int ROUND3_SHIFT_A = 4;
    private static final int ROUND3_SHIFT_B = 11;
    private static final int ROUND3_SHIFT_C = 16;
    private static final int ROUND3_SHIFT_D = 23;
    //第四行
    private static final int ROUND4_SHIFT_A = 6;
    private static final int ROUND4_SHIFT_B = 10;
    private static final int ROUND4_SHIFT_C = 15;
    private static final int ROUND4_SHIFT_D = 21;

    /**
     * finish feeds between 1 and 64 bytes of this array to update, so the padding is always a
     * single 0x80 byte followed by zeros.
     */
    private static final byte[] PADDING = new byte[]{(byte) 0x80,0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private long[] state = new long[4];//四个32位状态值
    private long[] bitCount = new long[2];//已处理的位数（低位、高位）
    /**
     * Holds bytes not yet processed; the number in use is the byte count modulo 64.
     */
    private byte[] buffer = new byte[64];//512位输入缓冲区

    //摘要结果的十六进制字符串和字节形式
    private String hexDigest;
    /**
     * Filled by finish with the four state words, 16 bytes in all.
     */
    private byte[] digestBytes = new byte[16];

    /**
     * message.getBytes() uses the platform default charset, so the same text can hash differently
     * where defaults differ. A null message throws NullPointerException.
     */
    public String hashString(String message){
        //初始化参数
        reset();
        //更新哈希值
        byte[] bytes = message.getBytes();
        update(bytes, bytes.length);
        //完成其余运算
        finish();
        //生成十六进制形式的字符串
        hexDigest = "";

        //把字符连接字符串
        for( int i = 0; i<16; i++ ) {
            // Each of the 16 bytes becomes two uppercase hex digits, 32 characters in all.
            hexDigest += byteToHex(digestBytes[i]);
        }
        return hexDigest;
    }

    //构造方法重置参数
    public FileDigest2() {
        // hashString resets again on its own, so this only readies the fields before a first call.
        reset();
    }

    private void finish(){
        //填充
        byte[] bits = new byte[8];
        // The bit count is captured before padding because the update calls below add the padding
        // to bitCount, and the appended length must count the message alone.
        encode(bits, bitCount, 8);

        int index = (int) (bitCount[0] >>> 3) & 0x3f;
        // Padding brings the byte count to 56 modulo 64 so the 8 length bytes end a block. At
        // index 10, padlen is 46 and 10 + 46 + 8 = 64. At index 60 there is no room, so padlen is
        // 60 and the total is 128, two blocks.
        int padlen = (index < 56) ? (56 - index) : (120-index);
        update(PADDING, padlen);

        update(bits, 8);
        // After the length bytes, buffer is empty and state holds the final digest, written lowest
        // byte first.
        encode(digestBytes,state,16);
    }

    //计算文件的MD5值
    public static String md5File(File file) {
        // Returns null for a missing path or a directory, and also when any exception occurs while
        // opening or reading.
        if ( !file.isFile() ) {
            return( null );
        }

        MessageDigest digest = null;
        FileInputStream in = null;

        byte buffer[] = new byte[ 1024 ];
        int len;

        try {
            digest = MessageDigest.getInstance( "MD5" );
            in = new FileInputStream( file );

            // read returns the count actually filled, which may be under 1024, so only len bytes
            // are passed on.
            while ( ( len = in.read(buffer, 0, 1024) ) != -1 ) {
                digest.update(buffer, 0, len);
            }

            in.close();

        } catch ( Exception e ) {
            e.printStackTrace();
            if ( in != null ) {
                try {
                    in.close();
                } catch ( IOException ignored ) {
                }
            }
            return( null );
        }

        // BigInteger with signum 1 reads the digest as a positive number. %032X pads it with
        // leading zeros to 32 uppercase hex digits, so a digest starting with a zero byte keeps
        // its full length.
        return( String.format( "%032X", new BigInteger( 1, digest.digest() ) ) );
    }
    /**
     * Same flow as md5File with the SHA1 algorithm; the 20-byte result is padded to 40 hex digits.
     */
    public static String sha1File(File file) {
        if ( !file.isFile() ) {
            return( null );
        }

        MessageDigest digest = null;
        FileInputStream in = null;

        byte buffer[] = new byte[ 1024 ];
        int len;

        try {
            digest = MessageDigest.getInstance("SHA1");
            in = new FileInputStream( file );

            while ( ( len = in.read( buffer, 0, 1024 ) ) != -1 ) {
                digest.update(buffer, 0, len);
            }

            in.close();

        } catch ( Exception e ) {
            e.printStackTrace();
            if ( in != null ) {
                try {
                    in.close();
                } catch ( IOException ignored ) {
                }
            }
            return( null );
        }

        return( String.format( "%040X", new BigInteger( 1, digest.digest() ) ) );
    }

    /**
     * Reads the file one byte at a time through CheckedInputStream, which updates crc32 with each
     * byte read. There is no isFile check: a path that cannot be opened or read ends in a printed
     * stack trace and null. The finally block closes the stream whenever it was opened.
     */
    public static String crc32File(File file) {
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            CRC32 crc32 = new CRC32();
            CheckedInputStream checkedinputstream = new CheckedInputStream(fileinputstream, crc32);

            // The loop body is empty because reading alone drives the checksum.
            while (checkedinputstream.read() != -1)
                ;
            // The result is lowercase and padded to 8 digits, unlike the MD5 and SHA-1 helpers.
            return String.format("%08x", crc32.getValue());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns null if dir is not a directory; otherwise returns a map from each file's path to its
     * MD5 hex string. With listSubFiles set, subdirectories are walked recursively and their
     * entries merged. Without it, a subdirectory is passed to md5File, which returns null for it,
     * so it is left out. Files whose hashing fails are also left out.
     */
    public static Map md5Files(File dir, boolean listSubFiles) {
        if ( !dir.isDirectory() ) {
            return( null );
        }

        Map table = new HashMap();

        File files[] = dir.listFiles();
        File file;
        String md5;

        // listFiles returns null when the directory cannot be listed; that case gives an empty map
        // rather than null.
        if ( files == null ) {
            return( table );
        }

        for ( int i = 0; i < files.length; i++ ) {
            file = files[ i ];

            if (file.isDirectory() && listSubFiles ) {
                table.putAll(md5Files(file, listSubFiles));
            } else if ( ( md5 = FileDigest2.md5File( file ) ) != null ) {
                table.put( file.getPath(), md5 );
            }
        }

        return( table );
    }

    /**
     * Same walk as md5Files, with values from sha1File.
     */
    public static Map sha1Files(File dir, boolean listSubFiles) {
        if ( !dir.isDirectory() ) {
            return( null );
        }

        Map table = new HashMap();

        File files[] = dir.listFiles();
        File file;
        String sha1;

        if ( files == null ) {
            return( table );
        }

        for ( int i = 0; i < files.length; i++ ) {
            file = files[ i ];

            if (file.isDirectory() && listSubFiles ) {
                table.putAll(sha1Files(file, listSubFiles));
            } else if ( ( sha1 = FileDigest2.sha1File( file ) ) != null ) {
                table.put( file.getPath(), sha1 );
            }
        }

        return( table );
    }

    /**
     * Same walk again using crc32File. A subdirectory met while listSubFiles is false is passed to
     * crc32File and added only if that returns a value.
     */
    public static Map crc32Files(File dir, boolean listSubFiles) {
        if (!dir.isDirectory())
            return null;

        Map map = new HashMap();

        File afile[] = dir.listFiles();
        if (afile == null)
            return map;

        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            String s;
            if (file.isDirectory() && listSubFiles)
                map.putAll(crc32Files(file, listSubFiles));
            else
            if ((s=crc32File(file)) != null)
            {
                map.put(file.getPath(), s);
            }

        }

        return map;
    }
}
