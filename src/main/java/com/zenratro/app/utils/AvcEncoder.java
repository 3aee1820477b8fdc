package com.zenratro.app.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the camera's NV21 preview frames to H.264 with Android's MediaCodec. Key frames carry the
 * stream's SPS and PPS in front, so a receiver can start at any of them.
 */
public class AvcEncoder {
    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10_000;

    private final MediaCodec mediaCodec;
    private final int width;
    private final int height;
    private final byte[] nv12;
    private byte[] config = new byte[0];
    private long frames;
    private final int frameRate;

    public AvcEncoder(int width, int height, int frameRate, int bitRate) throws IOException {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.nv12 = new byte[width * height * 3 / 2];
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaCodec = MediaCodec.createEncoderByType(MIME);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }

    /**
     * Encodes one NV21 frame into output and returns the number of bytes written there, 0 when the
     * encoder gave nothing yet.
     */
    public int offerEncoder(byte[] input, byte[] output) {
        toNv12(input);
        int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
            inputBuffer.clear();
            inputBuffer.put(nv12);
            mediaCodec.queueInputBuffer(inputIndex, 0, nv12.length, frames++ * 1_000_000L / frameRate, 0);
        }

        int size = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIndex = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Told once, before the first output.
            outputIndex = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
        }
        while (outputIndex >= 0) {
            ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
            outputBuffer.position(info.offset);
            outputBuffer.limit(info.offset + info.size);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                config = new byte[info.size];
                outputBuffer.get(config);
            } else {
                if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    System.arraycopy(config, 0, output, size, config.length);
                    size += config.length;
                }
                outputBuffer.get(output, size, info.size);
                size += info.size;
            }
            mediaCodec.releaseOutputBuffer(outputIndex, false);
            outputIndex = mediaCodec.dequeueOutputBuffer(info, 0);
        }
        return size;
    }

    /** NV21 has V before U in its chroma plane; the encoder takes U first. */
    private void toNv12(byte[] nv21) {
        int ySize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, ySize);
        for (int i = ySize; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }

    public void close() {
        mediaCodec.stop();
        mediaCodec.release();
    }
}
