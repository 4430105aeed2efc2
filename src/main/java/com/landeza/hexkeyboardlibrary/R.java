package com.landeza.hexkeyboardlibrary;

public final class R {

    public static final class drawable {
        public static final int sym_keyboard_allleft = 2130837521;
        public static final int sym_keyboard_allright = 2130837522;
        public static final int sym_keyboard_delete = 2130837523;
        public static final int sym_keyboard_done = 2130837524;
        public static final int sym_keyboard_left = 2130837525;
        public static final int sym_keyboard_return = 2130837526;
        public static final int sym_keyboard_right = 2130837527;
    }

    public static final class string {
        public static final int app_name = 2131099655;
    }

    public static final class style {
        public static final int Keyboard = 2131427342;
    }

    public static final class xml {
        public static final int hexkbd = 2131034113;
    }
}
