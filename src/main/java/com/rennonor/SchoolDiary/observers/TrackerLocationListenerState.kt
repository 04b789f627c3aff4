/*
 * Four connection states, recoverable from their integer ordinal via fromInt.
 */
package com.rennonor.SchoolDiary.observers

enum class TrackerLocationListenerState {

    Connecting,
    Connected,
    Reconnecting,
    Disconnected;

    companion object {

        /**
         * Matches by declaration order, so 0 gives Connecting; values outside 0..3 throw
         * NoSuchElementException.
         */
        fun fromInt(value: Int) = values().first { it.ordinal == value }
    }

}
