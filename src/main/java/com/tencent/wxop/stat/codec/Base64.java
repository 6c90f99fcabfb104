/*
 * Encodes and decodes byte arrays as Base64 by sizing the output buffer first, then handing the
 * work to Base64Encoder or Base64Decoder, which write into that buffer and advance outputPos.
 */
package com.tencent.wxop.stat.codec;

public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] input) {
        int length = input.length;

        Base64Encoder encoder = new Base64Encoder();
        // Each full group of 3 input bytes gives 4 characters; for example, 10 bytes give 3
        // groups, or 12 characters, with 1 byte left over.
        int len = (length / 3) * 4;
        if (!encoder.doPadding) {
            switch (length % 3) {
                case 1:
                    // Without padding, 1 leftover byte needs 2 characters and 2 leftover bytes
                    // need 3, so 10 bytes come to 14.
                    len += 2;
                    break;
                case 2:
                    len += 3;
                    break;
                default:
                    break;
            }
        } else if (length % 3 > 0) {
            len += 4;
        }
        // One line terminator for every 57 input bytes (76 output characters)
        if (encoder.breakLines && length > 0) {
            len += (((length - 1) / 57) + 1) * (encoder.useCrlf ? 2 : 1);
        }
        encoder.output = new byte[len];

        encoder.process(input, length);

        // Checks that the precomputed size matched what the encoder wrote.
        assert encoder.outputPos == len;
        return encoder.output;
    }

    public static byte[] decode(byte[] input) {
        int length = input.length;
        // 3 bytes per 4 characters is an upper bound, so the result is trimmed below to outputPos.
        Base64Decoder decoder = new Base64Decoder(new byte[length * 3 / 4]);
        boolean result = decoder.process(input, length);
        if (!result) {
            throw new IllegalArgumentException("bad base-64");
        }
        int outLength = decoder.outputPos;
        byte[] output = decoder.output;
        if (outLength != output.length) {
            byte[] temp = new byte[outLength];
            System.arraycopy(output, 0, temp, 0, outLength);
            output = temp;
        }
        return output;
    }
}
