/*
 * Five fixed triples of tempo, pitch and rate slider positions, one per preset page, read as
 * compile-time constants. Measured from the neutral 50, 12 and 50, they give percent and semitone
 * changes.
 */
package org.norletra.model;

/**
 * Slider positions of the preset pages: tempo and rate 0..150 and pitch 0..24, where 50, 12 and
 * 50 leave the voice unchanged.
 */
public class Presets {

    /** The first page; DesignFragment starts at the neutral positions until a page is selected. */
    public static class BoyPreset {
        public static final int tempo = 50;
        /**
         * Eight semitones below neutral, which scales every frequency by 2 ^ (-8 / 12), about
         * 0.63.
         */
        public static final int pitch = 4;
        public static final int rate = 50;
    }

    /**
     * The second page, reached with one tap to the right; it is six semitones up, about 1.41 times
     * every frequency.
     */
    public static class GirlPreset {
        public static final int tempo = 50;
        public static final int pitch = 18;
        public static final int rate = 50;
    }

    public static class NormalPreset {
        public static final int tempo = 50;
        public static final int pitch = 12;
        public static final int rate = 50;
    }

    public static class Robot1Preset {
        /**
         * Tempo 20 percent slower than neutral and rate 10 percent slower, so the length grows by
         * about 1.25 and then by 1.1.
         */
        public static final int tempo = 30;
        public static final int pitch = 8;
        public static final int rate = 40;
    }

    /**
     * The last page: further right taps stay here.
     */
    public static class Robot2Preset {
        public static final int tempo = 70;
        public static final int pitch = 20;
        public static final int rate = 80;
    }
}
