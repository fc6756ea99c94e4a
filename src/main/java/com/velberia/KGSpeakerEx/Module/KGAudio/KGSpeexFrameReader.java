/*
 * Splits a byte array into frames, each stored as an unsigned 2-byte little-endian length followed
 * by that many bytes. Each nextFrame call returns the next frame, or null once the rest cannot
 * hold a full one.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGSpeexFrameReader implements IKGFrameReader {
    ByteBuffer mBuffer;

    private KGSpeexFrameReader(byte[] data) {
        mBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static KGSpeexFrameReader wrap(byte[] data) {
        return new KGSpeexFrameReader(data);
    }

    @Override
    public byte[] nextFrame() {
        // first two bytes stored frame length
        if (mBuffer.remaining() >= 2) {
            // Masking keeps lengths of 32768 and up positive; bytes 0x26 0x00 give 38.
            int frameLength = mBuffer.getShort() & 0xffff;
            if (mBuffer.remaining() >= frameLength) {
                byte[] frame = new byte[frameLength];
                mBuffer.get(frame);
                return frame;
            }
        }
        return null;
    }
}
