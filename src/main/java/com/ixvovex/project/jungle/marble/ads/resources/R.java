package com.ixvovex.project.jungle.marble.ads.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0a0000;

        private string() {
        }
    }

    public static final class layout {
        public static final int dlg_dislike_custom = 0x7f080004;

        private layout() {
        }
    }

    public static final class id {
        public static final int lv_dislike_custom = 0x7f06004c;

        private id() {
        }
    }

    public static final class drawable {
        public static final int splash = 0x7f050026;

        private drawable() {
        }
    }
}
