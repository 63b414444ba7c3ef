package com.velnodex.velnodex;

public final class R {
    private R() {}

    public static final class array {
        public static int map_names = 0x7f010000;

        private array() {}
    }

    public static final class drawable {
        public static int barrier = 0x7f020000;
        public static int bbishop = 0x7f020001;
        public static int bcannon = 0x7f020002;
        public static int bishop = 0x7f020003;
        public static int bking = 0x7f020004;
        public static int bknight = 0x7f020005;
        public static int board_bg = 0x7f020006;
        public static int bpawn = 0x7f020007;
        public static int bqueen = 0x7f020008;
        public static int brook = 0x7f020009;
        public static int cannon = 0x7f02000a;
        public static int ic_launcher = 0x7f02000b;
        public static int king = 0x7f02000c;
        public static int knight = 0x7f02000d;
        public static int pawn = 0x7f02000e;
        public static int queen = 0x7f02000f;
        public static int rook = 0x7f020010;

        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f030000;
        public static int base_mount = 0x7f030001;
        public static int base_shield = 0x7f030002;
        public static int base_swap = 0x7f030003;
        public static int btn_reset = 0x7f030004;
        public static int log_empty = 0x7f030005;
        public static int log_title = 0x7f030006;
        public static int poison_off = 0x7f030007;
        public static int poison_on = 0x7f030008;
        public static int side_blk = 0x7f030009;
        public static int side_red = 0x7f03000a;
        public static int status_draw = 0x7f03000b;
        public static int status_pending_advisor = 0x7f03000c;
        public static int status_pending_barrier_enemy = 0x7f03000d;
        public static int status_pending_barrier_own = 0x7f03000e;
        public static int status_pending_base = 0x7f03000f;
        public static int status_pending_poison = 0x7f030010;
        public static int status_turn = 0x7f030011;
        public static int status_win = 0x7f030012;

        private string() {}
    }
}
