// Stand-in for libVLC's LibVLC (org.videolan.libvlc; the served libvlc-all loads native libraries that can't run
// here): the instance the player and media are made from, keeping its options.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final List<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = new ArrayList<>(options);
    }

    // Frees the native instance; there is none here, so this does nothing.
    public void release() {
    }
}
