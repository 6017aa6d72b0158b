/*
 * Muxes the encoded output of a fixed set of encoders into one MP4 file and reports its path to
 * the delegate when all of them finish. The caller opens the muxer with startRecording, then each
 * encoder registers its format through addTrack. The muxer starts only once every encoder has a
 * track, and writeSampleData drops samples until then. Each encoder calls finishEncoder when done,
 * and the last call stops and releases the muxer. All public methods are synchronized on the
 * instance, so encoder callbacks and caller queries are serialized.
 */
package com.pelmeria.natcorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Recorder
 * Muxes the output of its encoders into an MP4 file
 */
public class Recorder {

    private final NatCorderDelegate delegate;
    /**
     * Shrinks as encoders finish, and addTrack compares its size with the track count to decide
     * when to start the muxer.
     */
    private final List<Encoder> encoders;
    private MediaMuxer muxer;
    private List<Integer> tracks;
    /**
     * Nothing in this class resets recordingStopping or firstFrame, so one Recorder serves a
     * single recording.
     */
    private volatile boolean muxerStarted, recordingStopping, firstFrame;
    private File outputFile;
    /**
     * Static and shared by every Recorder, so it must be set before startRecording. A null value
     * makes the file name resolve as a relative path.
     */
    public static String documentsPath;

    //<constructor>
    /**
     * Create a recorder that muxes the data of the given encoders
     * @param delegate The recorder's notification listener
     * @param encoders Encoders for data used by the recorder
     */
    public Recorder (NatCorderDelegate delegate, Encoder... encoders) {
        this.delegate = delegate;
        this.encoders = new ArrayList<Encoder>();
        this.tracks = new ArrayList<Integer>();
        for (Encoder encoder : encoders)
            if (encoder != null) {
                encoder.setRecorder(this);
                this.encoders.add(encoder);
            }
    }
    //</constructor>

    //<recording>
    public synchronized boolean startRecording () {
        // The name carries the current time down to milliseconds, so two recordings started within
        // the same millisecond would share a file.
        outputFile = new File(
            documentsPath, "recording_" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date())) + ".mp4"
        );
        try {
            muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (IOException ex) {
            // On failure the muxer stays null, so isRecording keeps returning false.
            Log.e("Unity", "NatCorder Error: Failed to create video muxer with error: " + ex.getLocalizedMessage());
        }
        return false;
    }

    public synchronized void recordingWillStop () {
        // Makes isRecording report false at once, while the muxer stays open so encoders can drain
        // their remaining output.
        recordingStopping = true;
    }

    public synchronized boolean isRecording () {
        return muxer != null && !recordingStopping;
    }

    public synchronized boolean isReady () {
        // With a single encoder there is nothing to wait for; with two or more, readiness waits
        // for the first onFrame call.
        return encoders.size() < 2 || firstFrame;
    }
    //</recording>

    //<encoding API>
    public synchronized void finishEncoder (Encoder encoder) {
        this.encoders.remove(encoder);
        // Only the removal of the last encoder tears down the muxer. stop runs only if start ran,
        // but release always runs.
        if (this.encoders.size() <= 0) {
            if (muxerStarted) muxer.stop();
            muxer.release();
            muxer = null;
            tracks.clear();
            tracks = null;
            muxerStarted = false;
            Log.d("Unity", "NatCorder: Released recorder");
            // The delegate learns the path only after every encoder has finished.
            delegate.onVideo(outputFile.getAbsolutePath());
        }
    }

    public synchronized int addTrack (MediaFormat format) {
        if (muxerStarted) {
            Log.e("Unity", "NatCorder Error: Attempted to add track while muxer is running");
            return -1;
        }
        int index = muxer.addTrack(format);
        tracks.add(index);
        Log.d("Unity", "NatCorder: Recorder added track " + index + " with format: " + format);
        // For example, with video and audio encoders the first call adds track 0 and waits (1 of
        // 2). The second call reaches 2 of 2 and starts the muxer.
        if (tracks.size() == encoders.size()) {
            muxer.start();
            muxerStarted = true;
            Log.d("Unity", "NatCorder: Recorder started recording");
        }

        return index;
    }

    public synchronized void writeSampleData (int track, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before every track is added are discarded, not queued.
        if (muxerStarted)
            muxer.writeSampleData(track, buffer, bufferInfo);
    }

    public synchronized void onFrame () {
        firstFrame = true;
    }
    //</encoding API>
}
