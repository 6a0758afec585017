package com.gardevo.pcnetandroid.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The order previews load in: those in view before those fetched ahead, and among them the latest
 * request first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {
    private static final AtomicLong _nextSequence = new AtomicLong();

    private final LoadReason _reason;
    private final long _sequence;

    PreviewLoadPriority(LoadReason reason, long sequence) {
        _reason = reason;
        _sequence = sequence;
    }

    @Override
    public int compareTo(PreviewLoadPriority other) {
        return _reason != other._reason ? _reason.compareTo(other._reason) : Long.compare(other._sequence, _sequence);
    }

    public enum LoadReason {
        IN_VIEW,
        PREFETCH
    }

    /**
     * Hands out priorities for one reason.
     */
    public static class PreviewLoadPriorityGenerator {
        private final LoadReason _reason;

        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority next() {
            return new PreviewLoadPriority(_reason, _nextSequence.incrementAndGet());
        }
    }
}
