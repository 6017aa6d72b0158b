/*
 * Tests Recorder with real Encoders under Robolectric, each test writing into its own temporary
 * folder through the static Recorder.documentsPath. The tests expect the file to hold only
 * non-config samples and the delegate to get one path only after the last encoder finishes. They
 * also expect finishEncoder to wait on the recorder's monitor, and startRecording to fail when the
 * folder is missing.
 */
package com.pelmeria.natcorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> videos = new ArrayList<>();

    @Before
    public void setUp() {
        // documentsPath is static, so it is reset before each test.
        Recorder.documentsPath = folder.getRoot().getPath();
    }

    private static Encoder encoder() throws Exception {
        return new Encoder(MediaFormat.createVideoFormat("video/avc", 16, 16));
    }

    @Test
    public void recordingHoldsTheEncodedInputAndTheDelegateGetsItsPath() throws Exception {
        Encoder encoder = encoder();
        Recorder recorder = new Recorder(videos::add, encoder);
        assertTrue(recorder.startRecording());
        assertTrue(recorder.isRecording());
        encoder.encode("first frame ".getBytes(), 0);
        encoder.encode("second frame".getBytes(), 33_000);
        recorder.recordingWillStop();
        assertFalse(recorder.isRecording());
        encoder.finish(66_000);

        assertEquals(1, videos.size());
        File file = new File(videos.get(0));
        assertEquals(folder.getRoot(), file.getParentFile());
        // The name is recording_, a four-digit group, five two-digit groups and a three-digit
        // group, then .mp4.
        assertTrue(file.getName().matches("recording_\\d{4}(_\\d\\d){5}_\\d{3}\\.mp4"));
        // The file is expected to hold the two inputs joined, byte for byte.
        assertArrayEquals("first frame second frame".getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void lastEncoderWaitsForASampleBeingWrittenBeforeReleasingTheMuxer() throws Exception {
        Encoder encoder = encoder();
        Recorder recorder = new Recorder(videos::add, encoder);
        assertTrue(recorder.startRecording());
        encoder.encode("frame".getBytes(), 0);
        Thread finisher = new Thread(() -> recorder.finishEncoder(encoder));
        synchronized (recorder) { // as writeSampleData holds it on another encoder's thread
            finisher.start();
            while (finisher.isAlive() && finisher.getState() != Thread.State.BLOCKED) Thread.sleep(1);
            // No delegate call may happen while the monitor is held, so finishEncoder must take it
            // before the recording is finished.
            assertTrue(videos.isEmpty());
        }
        finisher.join();
        assertEquals(1, videos.size());
    }

    @Test
    public void muxerWaitsForEveryTrackAndReadinessForAFrame() throws Exception {
        Encoder video = encoder(), audio = encoder();
        Recorder recorder = new Recorder(videos::add, video, null, audio);
        assertTrue(recorder.startRecording());
        // isReady is expected to turn true only after the first encoder output.
        assertFalse(recorder.isReady());
        video.encode("dropped".getBytes(), 0);
        assertTrue(recorder.isReady());
        audio.encode("kept".getBytes(), 0);
        // After both encoders have produced output, a further addTrack is expected to return -1.
        assertEquals(-1, recorder.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)));
        video.finish(1);
        // The first encoder to finish does not end the recording.
        assertTrue(videos.isEmpty());
        audio.finish(1);
        // The file is expected to hold only kept, not the video's earlier sample.
        assertArrayEquals("kept".getBytes(), Files.readAllBytes(new File(videos.get(0)).toPath()));
    }

    @Test
    public void startRecordingFailsWhenTheFileCannotBeCreated() {
        Recorder.documentsPath = new File(folder.getRoot(), "missing").getPath();
        // A Recorder with no encoders; because the file would go in a missing folder,
        // startRecording returns false.
        assertFalse(new Recorder(videos::add).startRecording());
    }
}
