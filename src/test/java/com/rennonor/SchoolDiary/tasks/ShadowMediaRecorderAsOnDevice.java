package com.rennonor.SchoolDiary.tasks;

import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's recorder writes no file. On a device the output file holds what the microphone gave when the recording
 * stops: here a second of silence, AAC in a 3GPP file (audio/silence.3gp), which the device's player then plays.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderAsOnDevice extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (InputStream silence = getClass().getResourceAsStream("/audio/silence.3gp")) {
            Files.copy(silence, Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("stop failed", e); // as a device's recorder that could not write its file
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
