/*
 * Standard Base64 encoding and decoding with '+', '/' and '=' padding, used by RsaSigner for keys
 * and signatures. A static block fills a 128-entry decode table, where invalid characters hold -1,
 * and a 64-entry encode table. decode strips whitespace in place and decodes the full quartets. It
 * then allows one or two padding characters in the last quartet only, and returns null on any
 * malformed input.
 */
package app.alipay;

public final class Base64 {
	private static final int ASCII_LIMIT = 0x80;
	private static final int SIX_BIT_RANGE = 0x40;
	private static final int BITS_PER_GROUP = 24;
	private static final int BYTE_BITS = 8;
	private static final int HALF_WORD_BITS = 16;
	private static final int QUARTET_SIZE = 4;
	private static final int SIGN_BIT_MASK = -128;

	private static char PAD_CHAR = '=';
	/**
	 * Indexed by character code; an entry of -1 (stored as 0xff) marks a character outside the
	 * alphabet, including '='.
	 */
	private static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];
	private static char[] ENCODE_TABLE = new char[SIX_BIT_RANGE];

	static {
		for (int i = 0; i < ASCII_LIMIT; i++) {
			DECODE_TABLE[i] = (byte) 0xff;
		}

		// fill letter range
		for (int i = (byte) 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - (byte) 'A'); // -65+0 --> 0..25
		}
		for (int i = (byte) 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - (byte) 'a' + 26); // (-97+26) --> 26..51
		}

		// fill digit range,
		for (int i = (byte) '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - (byte) '0' + 52); // (-48+52) --> 52..61
		}

		DECODE_TABLE['+'] = (byte) 0x3e; // 62
		DECODE_TABLE['/'] = (byte) 0x3f; // 63

		for (int i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}

		ENCODE_TABLE[0x3e] = '+';
		ENCODE_TABLE[0x3f] = '/';
	}

	/**
	 * 解码
	 * @param base64String: input base64 string
	 */
	public static byte[] decode(String base64String) {
		// Example: "TWE=" gives T=19, W=22, E=4; 19<<2|22>>4 is 77 and (22&15)<<4|4>>2 is 97, so
		// the result is the two bytes of "Ma".
		if (base64String == null) {
			return null;
		}
		char[] base64Chars = base64String.toCharArray();
		int sIx = 0;
		int eIx = stripWhitespace(base64Chars);
		// After whitespace is removed the length must be a multiple of four, so "TWE" returns
		// null.
		if (eIx % QUARTET_SIZE != 0) {
			return null;
		}

		// Counts quartets, not characters; input that is empty or only whitespace gives an empty
		// array.
		int characterCount = eIx / QUARTET_SIZE;
		if (characterCount == 0) {
			return new byte[ 0 ];
		}

		byte[] decBuffer = new byte[characterCount * 3];
		// Every quartet but the last must hold four alphabet characters, so padding anywhere
		// earlier fails the validity check and yields null.
		for (int i = 0; i < characterCount - 1; i++) {
			char src1Ch = base64Chars[sIx++];
			if (!isValidBase64Char(src1Ch)) {
				return null;
			}

			char src2Ch = base64Chars[sIx++], s3 = base64Chars[sIx++];
			if (!isValidBase64Char(src2Ch) || !isValidBase64Char(s3)) {
				return null;
			}

			char src4Ch = base64Chars[sIx++];
			if (!isValidBase64Char(src4Ch)) {
				return null;
			}

			byte decByte1 = DECODE_TABLE[src1Ch];
			byte decByte2 = DECODE_TABLE[src2Ch];
			byte decByte3 = DECODE_TABLE[s3];
			byte decByte4 = DECODE_TABLE[src4Ch];
			// Each decoded value is 0..63, so the shifts pick up no sign bits, and the byte casts
			// drop bits above the low eight.
			decBuffer[ i * 3 ]= (byte)((decByte1 << 2) | (decByte2 >> 4)); // higher 6bits of byte1 and higher 2bits of byte2
			decBuffer[ i * 3 + 1] = (byte)(((decByte2 & 0x0f) << 4) | ((decByte3 >> 2) & 0x0f)); // lower 4bits of byte2 plus higher 4bits of byte3
			decBuffer[ i * 3 + 2] = (byte)((decByte3 << 6) | decByte4); // lower 2bits of byte3 and higher 6bits of byte4
		}

		// the last quartet may end with one or two padding characters
		int lastIx = (characterCount - 1) * 3;
		char src1Ch = base64Chars[sIx++];
		if (!isValidBase64Char(src1Ch)) {
			return null;
		}
		char src2Ch = base64Chars[sIx++];
		if (!isValidBase64Char(src2Ch)) {
			return null;
		}

		byte decByte1 = DECODE_TABLE[src1Ch];
		byte decByte2 = DECODE_TABLE[src2Ch];
		char src3Ch = base64Chars[sIx++];
		char src4Ch = base64Chars[sIx++];
		if (isValidBase64Char(src3Ch) && isValidBase64Char(src4Ch)) {
			// no padding
			byte decByte3 = DECODE_TABLE[src3Ch];
			byte decByte4 = DECODE_TABLE[src4Ch];
			decBuffer[ lastIx ] = (byte) (decByte1 << 2 | decByte2 >> 4);
			decBuffer[ lastIx + 1 ] = (byte) (((decByte2 & 0x0f) << 4) | ((decByte3 >> 2) & 0x0f));
			decBuffer[ lastIx + 2 ] = (byte) (decByte4 | decByte3 << 6);
			return decBuffer;
		}
		if (isPadChar(src3Ch) && isPadChar(src4Ch)) {
			// first 2 characters followed by "=="
			if ((decByte2 & 0x0f) != 0) {
				return null;
			}
			// The buffer was sized for three bytes per quartet, so it is copied into a shorter one
			// holding one byte for the final quartet.
			byte[] decBuffer2 = new byte[lastIx + 1];
			System.arraycopy(decBuffer, 0, decBuffer2, 0, lastIx);
			decBuffer2[ lastIx ] = (byte) (decByte1 << 2 | decByte2 >> 4);
			return decBuffer2;
		}
		if (!isPadChar(src3Ch) && isPadChar(src4Ch)) {
			// first 3 characters followed by '='
			byte decByte3 = DECODE_TABLE[src3Ch];
			// With a single '=' the low two bits of the third character must be zero.
			if ((decByte3 & 3) != 0) {
				return null;
			}
			byte[] decBuffer2 = new byte[lastIx + 2];
			System.arraycopy(decBuffer, 0, decBuffer2, 0, lastIx);
			decBuffer2[ lastIx ] = (byte) (decByte1 << 2 | decByte2 >> 4);
			decBuffer2[ lastIx + 1 ] = (byte) (((decByte2 & 0x0f) << 4) | ((decByte3 >> 2) & 0x0f));
			return decBuffer2;
		}
		// Any other ending, such as '=' followed by an alphabet character, is malformed.
		return null;
	}

	/**
	 * 编码
	 * @param binaryData: input data
	 */
	public static String encode(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		}
		int lengthDataBits = binaryData.length * BYTE_BITS;
		if (lengthDataBits == 0) {
			return "";
		}
		// Leftover bits are 0, 8 or 16, and any remainder adds one padded quartet; 5 bytes (40
		// bits) give one triplet plus one quartet, 8 characters.
		int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
		int numberTriplets = lengthDataBits / BITS_PER_GROUP;
		char[] encodedData = new char[(fewerThan24bits != 0) ? (numberTriplets + 1) * 4 : numberTriplets * 4 ];

		byte k, l;
		int encodedIndex = 0;
		int dataIndex = 0;
		for (int i = 0; i < numberTriplets; i++ ) {
			byte val1 = binaryData[ dataIndex++ ];
			byte val2 = binaryData[ dataIndex++ ];
			byte val3 = binaryData[ dataIndex++ ];
			l = (byte) (val2 & 0x0f);
			k = (byte) (val1 & 0x03);
			// A negative byte sign-extends when shifted, so the XOR clears the copied ones; for
			// 0xFF, -1>>2 is still -1, and ^0xc0 leaves 0x3F after the byte cast.
			byte val1Right2Bits = ( (val1 & SIGN_BIT_MASK) == 0 ) ? (byte)(val1 >> 2) : (byte) ((val1) >> 2 ^ 0xc0 );
			byte val2Right4Bits = ( (val2 & SIGN_BIT_MASK) == 0 ) ? (byte)(val2 >> 4) : (byte) ((val2) >> 4 ^ 0xf0 );
			byte valRight6Bits = ( (val3 & SIGN_BIT_MASK) == 0 ) ? (byte)(val3 >> 6) : (byte) ((val3) >> 6 ^ 0xfc );
			// Example: "Man" (77, 97, 110) gives indexes 19, 6|1<<4=22, 1<<2|1=5 and 46, which
			// read "TWFu".
			encodedData[ encodedIndex++ ] = ENCODE_TABLE[ val1Right2Bits ];
			encodedData[ encodedIndex++ ] = ENCODE_TABLE[ val2Right4Bits | ( k << 4 ) ];
			encodedData[ encodedIndex++ ] = ENCODE_TABLE[ (l << 2) | valRight6Bits ];
			encodedData[ encodedIndex++ ] = ENCODE_TABLE[ val3 & 0x3f ];
		}

		switch (fewerThan24bits) {
			case 8: {
				byte val1 = binaryData[dataIndex];
				k = (byte) (val1 & 0x03);
				byte valRight6Bits = ( (val1 & SIGN_BIT_MASK) == 0 ) ? (byte)(val1 >> 2) : (byte) ((val1) >> 2 ^ 0xc0 );
				encodedData[ encodedIndex++ ] = ENCODE_TABLE[ valRight6Bits ];
				// One leftover byte fills two characters, the second holding its low two bits
				// shifted up with zeros below, followed by two padding characters.
				encodedData[ encodedIndex++ ] = ENCODE_TABLE[ k << 4 ];
				encodedData[ encodedIndex++ ] = PAD_CHAR;
		      encodedData[ encodedIndex++ ] = PAD_CHAR;
		      break;
		   }
		   case 16: {
				byte val1 = binaryData[dataIndex];
				byte val2 = binaryData[dataIndex + 1];
				l = (byte) (val2 & 0x0f);
				k = (byte) (val1 & 0x03);
				byte valRight6Bits = ( (val1 & SIGN_BIT_MASK) == 0 ) ? (byte)(val1 >> 2) : (byte) ((val1) >> 2 ^ 0xc0 );
				byte val2Right4Bits = ( (val2 & SIGN_BIT_MASK) == 0 ) ? (byte)(val2 >> 4) : (byte) ((val2) >> 4 ^ 0xf0 );
				encodedData[ encodedIndex++ ] = ENCODE_TABLE[ valRight6Bits ];
				encodedData[ encodedIndex++ ] = ENCODE_TABLE[ val2Right4Bits | ( k << 4) ];
				// Two leftover bytes fill three characters, the last holding the low four bits of
				// the second byte followed by two zero bits.
				encodedData[ encodedIndex++ ] = ENCODE_TABLE[ l << 2 ];
				encodedData[ encodedIndex++ ] = PAD_CHAR;
		      break;
		   }
		}

		return new String( encodedData );
	}

	private static boolean isValidBase64Char(char testChar) {
		// The range check keeps non-ASCII characters from indexing past the table.
		return (testChar < ASCII_LIMIT && DECODE_TABLE[testChar] != -1);
	}

	private static boolean isPadChar(char testChar) {
		return (testChar == PAD_CHAR);
	}

	/**
	 * Compacts the caller's char array in place and returns how many leading characters are kept.
	 */
	private static int stripWhitespace(char[] data) {
		if (data == null) {
			return 0;
		}
		  // count characters that's not whitespace
		int newSize = 0;
		int len = data.length;
		for (int i = 0; i < len; i++) {
			if (!isWhitespace(data[i])) {
				data[newSize++] = data[i];
			}
		}
		return newSize;
	}

	private static boolean isWhitespace(char octect) {
		// Only space, carriage return, line feed and tab count as whitespace.
		return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
	}
}
