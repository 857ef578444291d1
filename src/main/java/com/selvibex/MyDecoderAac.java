package com.selvibex;

import net.sourceforge.jaad.aac.Decoder;

import java.util.Arrays;
import java.util.List;

/**
 * Decodes the AAC stream's ADTS frames to interleaved 16-bit PCM. The decoder is set up from the
 * first frame's header.
 */
public class MyDecoderAac {
    private Decoder decoder;
    private short[] output;
    private int count;

    /**
     * Decodes every whole ADTS frame of the first length bytes of in into out and returns the
     * number of samples written. Bytes before a frame's sync word, a trailing part of a frame and
     * the samples that would not fit into out are left out.
     */
    public int decode(byte[] in, int length, short[] out) throws Exception {
        output = out;
        count = 0;
        int pos = 0;
        while (pos + 7 <= length) {
            if ((in[pos] & 0xFF) != 0xFF || (in[pos + 1] & 0xF6) != 0xF0) {
                pos++;
                continue;
            }
            int headerLength = (in[pos + 1] & 0x01) == 0 ? 9 : 7;
            int frameLength = ((in[pos + 3] & 0x03) << 11) | ((in[pos + 4] & 0xFF) << 3) | ((in[pos + 5] & 0xE0) >> 5);
            if (frameLength <= headerLength || pos + frameLength > length) {
                break;
            }
            if (decoder == null) {
                decoder = Decoder.create(audioSpecificConfig(in, pos));
            }
            decoder.decodeFrame(Arrays.copyOfRange(in, pos + headerLength, pos + frameLength), this::interleave);
            pos += frameLength;
        }
        return count;
    }

    private void interleave(List<float[]> channels, int samples, int sampleRate) {
        if (count + samples * channels.size() > output.length) {
            return;
        }
        for (int i = 0; i < samples; i++) {
            for (float[] channel : channels) {
                output[count++] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(channel[i])));
            }
        }
    }

    /**
     * The two bytes that describe the stream to the decoder, from an ADTS header: object type
     * (profile + 1), sampling frequency index and channel configuration.
     */
    private static byte[] audioSpecificConfig(byte[] in, int pos) {
        int objectType = ((in[pos + 2] & 0xC0) >> 6) + 1;
        int frequency = (in[pos + 2] & 0x3C) >> 2;
        int channels = ((in[pos + 2] & 0x01) << 2) | ((in[pos + 3] & 0xC0) >> 6);
        return new byte[] { (byte) ((objectType << 3) | (frequency >> 1)), (byte) (((frequency & 1) << 7) | (channels << 3)) };
    }
}
