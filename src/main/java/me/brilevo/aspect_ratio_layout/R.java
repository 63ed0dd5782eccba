package me.brilevo.aspect_ratio_layout;

public final class R {
    private R() {}

    public static final class attr {
        public static final int aspect_height = 0x7f030039;
        public static final int aspect_orientation = 0x7f03003a;
        public static final int aspect_width = 0x7f03003b;
        public static final int relative_height = 0x7f0303dc;
        public static final int relative_width = 0x7f0303df;

        private attr() {}
    }

    public static final class id {
        public static final int auto = 0x7f08005e;
        public static final int height = 0x7f0801c3;
        public static final int width = 0x7f080344;

        private id() {}
    }

    public static final class styleable {
        public static final int[] FixedAspectRatio = {
                0x7f030039, 0x7f03003a, 0x7f03003b, 0x7f0303dc,
                0x7f0303df
        };
        public static final int FixedAspectRatio_aspect_height = 0;
        public static final int FixedAspectRatio_aspect_orientation = 1;
        public static final int FixedAspectRatio_aspect_width = 2;
        public static final int FixedAspectRatio_relative_height = 3;
        public static final int FixedAspectRatio_relative_width = 4;

        private styleable() {}
    }
}
