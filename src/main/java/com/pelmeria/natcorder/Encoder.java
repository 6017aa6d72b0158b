/*
 * Feeds byte arrays into a MediaCodec encoder and passes each output buffer to the Recorder set by
 * setRecorder, which must be set before the first encode. encode and finish each queue one input
 * buffer and then drain the output. finish sends an empty end-of-stream buffer and drains until
 * the codec reports end of stream. It then releases the codec and calls finishEncoder, after which
 * the encoder cannot be used.
 */
package com.pelmeria.natcorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encoder
 * Encodes raw data with a MediaCodec and hands its output to its recorder
 */
public class Encoder {

    private final MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Recorder recorder;
    /**
     * Stays -1 until the codec reports its output format and the recorder returns a track for it.
     */
    private int track = -1;

    //<constructor>
    public Encoder (MediaFormat format) throws IOException {
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    public void setRecorder (Recorder recorder) {
        this.recorder = recorder;
    }
    //</constructor>

    //<encoding>
    public void encode (byte[] data, long timestamp) {
        queue(data, timestamp, 0);
    }

    public void finish (long timestamp) {
        queue(new byte[0], timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private void queue (byte[] data, long timestamp, int flags) {
        // A timeout of -1 blocks until an input buffer is free.
        int index = codec.dequeueInputBuffer(-1);
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        buffer.put(data);
        codec.queueInputBuffer(index, 0, data.length, timestamp, flags);
        drain(flags != 0);
    }

    private void drain (boolean endOfStream) {
        while (true) {
            // The timeout is in microseconds. While encoding, 0 returns at once; after end of
            // stream, each poll waits up to 10 ms, so the loop keeps going until the last buffer
            // arrives.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                track = recorder.addTrack(codec.getOutputFormat());
            else if (index >= 0) {
                // Codec config buffers and empty buffers are not written, but they still reach
                // onFrame.
                if (bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                    recorder.writeSampleData(track, codec.getOutputBuffer(index), bufferInfo);
                recorder.onFrame();
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    codec.stop();
                    codec.release();
                    recorder.finishEncoder(this);
                    return;
                }
            }
            else if (!endOfStream)
                return;
        }
    }
    //</encoding>
}
