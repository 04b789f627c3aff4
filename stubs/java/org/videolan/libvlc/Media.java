// Stand-in for libVLC's Media (org.videolan.libvlc): a stream by its address, with its options, its state
// (Media.State) and a listener told of each state change.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Ended = 6;
        public static final int Error = 7;
    }

    public static class Event {
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static final int StateChanged = 5;

    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private int state = State.NothingSpecial;
    private EventListener listener;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public int getState() {
        return state;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    void setState(int state) {
        this.state = state;
        if (listener != null) listener.onEvent(new Event(StateChanged));
    }

    // Frees the native media; there is none here, so this does nothing.
    public void release() {
    }
}
