// Stand-in for SiliCompressor (com.iceteck.silicompressorr, not served here): compressVideo copies the video
// unchanged into the destination folder and returns the copy's path.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SiliCompressor {

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate) throws URISyntaxException {
        File source = new File(videoFilePath);
        File target = new File(destinationDir, source.getName());
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new URISyntaxException(videoFilePath, e.toString());
        }
        return target.getPath();
    }
}
