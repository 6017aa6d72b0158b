/*
 * Drives an Encoder and a Recorder by hand: it starts a recording, feeds the input file in
 * 384-byte frames, then stops and finishes. Finally it prints the path the delegate got and the
 * file's size.
 */
package com.pelmeria.natcorder;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the game engine's part: records the bytes of -Dinput in frames of 384 bytes into -Ddir.
 * mvn -q test -Dtest=RecorderExample -Dinput=README.md
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderExample {
    @Test
    public void record() throws Exception {
        String dir = System.getProperty("dir", "");
        Recorder.documentsPath = dir.isEmpty() ? Files.createTempDirectory("recordings").toString() : dir;
        byte[] input = Files.readAllBytes(Paths.get(System.getProperty("input")));
        // A one-element array, since the lambda can only capture effectively final variables.
        String[] video = new String[1];
        Encoder encoder = new Encoder(MediaFormat.createVideoFormat("video/avc", 16, 16));
        Recorder recorder = new Recorder(path -> System.out.println("onVideo: " + (video[0] = path)), encoder);
        if (!recorder.startRecording()) throw new IllegalStateException("Cannot create a recording in " + Recorder.documentsPath);
        long timestamp = 0;
        // Presentation times step by 33,333 µs. A 1000-byte input gives frames of 384, 384 and 232
        // bytes at 0, 33333 and 66666, then finish at 99999.
        for (int offset = 0; offset < input.length; offset += 384, timestamp += 33_333) {
            encoder.encode(Arrays.copyOfRange(input, offset, Math.min(offset + 384, input.length)), timestamp);
        }
        recorder.recordingWillStop();
        encoder.finish(timestamp);
        System.out.println("Recording " + video[0] + ": " + new File(video[0]).length() + " bytes");
    }
}
