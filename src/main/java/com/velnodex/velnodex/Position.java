/*
 * Holds a resizable square grid of Piece references with red at the bottom rows and black at the
 * top, and answers geometry questions about it: halves, river row, a three-column palace and the
 * ring around it. setStart() must run first, since it fixes the size and river and refills the
 * grid. Every query derives its answer from cols, rows, river and palaceDepth.
 */
package com.velnodex.velnodex;

/** 逻辑格盘面 + 核心几何查询。无 AWT/Android 依赖。 */
public class Position {
    public static final char RED = 'r', BLK = 'b';
    public static final int MAP_COUNT = 3;
    /**
     * These defaults describe an 11x11 board; setStart overwrites all four fields for each
     * variant.
     */
    public int cols = 11, rows = 11, river = 5, palaceDepth = 3;
    /**
     * Row-major storage whose length must equal cols * rows; idx maps (c, r) to r * cols + c.
     */
    public Piece[] sqs = new Piece[11 * 11];

    public int idx(int c, int r) { return r * cols + c; }
    public boolean inBoard(int c, int r) { return c >= 0 && c < cols && r >= 0 && r < rows; }
    public boolean isRiver(int r) { return r == river; }
    /**
     * The river row belongs to neither half: with river 5, red owns rows 6 to 10 and black owns
     * rows 0 to 4.
     */
    public boolean ownHalf(char side, int r) { return side == RED ? r >= river + 1 : r <= river - 1; }
    public boolean oppHalf(char side, int r) { return side == RED ? r < river : r > river; }

    // ---------------- 九宫（三列宽，按 cols 居中） ----------------
    public int palaceColLo() { return (cols - 3) / 2; }
    public int palaceCenterCol() { return (cols - 1) / 2; }
    /**
     * The center sits one row in from each side's back line, whatever palaceDepth is.
     */
    public int palaceCenterRow(char side) { return side == RED ? rows - 2 : 1; }
    public boolean inPalace(int c, int r, char side) {
        if (c < palaceColLo() || c > palaceColLo() + 2) return false;
        if (side == RED) return r >= rows - palaceDepth && r <= rows - 1;
        return r >= 0 && r <= palaceDepth - 1;
    }

    // ---------------- 外圈（紧贴九宫外侧的一圈格子）----------------
    public boolean inOuterRing(int c, int r, char side) {
        // The ring uses the column just left and just right of the palace, plus the first row past
        // it; for red on 11x11 with depth 3 that is columns 3 and 7 over rows 7 to 10, and row 7
        // over columns 3 to 7.
        int wL = palaceColLo() - 1, wR = palaceColLo() + 3;
        if (side == RED) {
            int wallRow = rows - 1 - palaceDepth, homeBack = rows - 1;
            if ((c == wL || c == wR) && r >= wallRow && r <= homeBack) return true;
            if (r == wallRow && c >= wL && c <= wR) return true;
            return false;
        }
        int wallRow = palaceDepth, homeBack = 0;
        if ((c == wL || c == wR) && r >= homeBack && r <= wallRow) return true;
        if (r == wallRow && c >= wL && c <= wR) return true;
        return false;
    }

    /**
     * at() returns null when off the board, but set() has no bounds check and needs valid
     * coordinates.
     */
    public Piece at(int c, int r) { return inBoard(c, r) ? sqs[idx(c, r)] : null; }
    public void set(int c, int r, Piece p) { sqs[idx(c, r)] = p; }

    /**
     * Scans row by row from the top and returns the first king of that side, or null if it has
     * none.
     */
    public int[] kingSq(char side) {
        for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
            Piece p = at(c, r);
            if (p != null && p.t == 'K' && p.s == side) return new int[]{c, r};
        }
        return null;
    }
    public int count(char side, char kind) {
        int n = 0;
        for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
            Piece p = at(c, r); if (p != null && p.t == kind && p.s == side) n++;
        }
        return n;
    }

    // ---------------- 三局开局阵型（黑顶/红底） ----------------
    // 0 标准: 11x11 九宫3深, 兵在第四行 0;2;5;8;10
    // 1 紧凑: 9x9 九宫2深
    // 2 宽面: 9x9 九宫3深
    public void setStart(int variant) {
        if (variant == 0) { cols = 11; rows = 11; palaceDepth = 3; }
        else if (variant == 1) { cols = 9; rows = 9; palaceDepth = 2; }
        else { cols = 9; rows = 9; palaceDepth = 3; } // WIDE
        // River is the middle row: 5 for 11 rows, 4 for 9 rows.
        river = rows / 2;
        // A fresh array clears any earlier pieces before both sides are laid out.
        sqs = new Piece[cols * rows];
        layout(BLK, variant, 0, 1, 2, 3);
        // Red mirrors black, using the rows counted up from the bottom edge.
        layout(RED, variant, rows - 1, rows - 2, rows - 3, rows - 4);
    }
    private void put(int col, int row, char kind, char side) { set(col, row, new Piece(kind, side)); }
    /** 底线 r0，往中线依次为 r1、r2、r3。 */
    private void layout(char s, int v, int r0, int r1, int r2, int r3) {
        if (v == 0) {
            // These columns run up to 10, so this layout needs the 11-column board from variant 0.
            put(0, r0, 'R', s); put(2, r0, 'B', s); put(5, r0, 'K', s); put(8, r0, 'B', s); put(10, r0, 'R', s);
            put(1, r1, 'H', s); put(5, r1, 'A', s); put(9, r1, 'H', s);
            put(3, r2, 'C', s); put(7, r2, 'C', s);
            for (int c : new int[]{0, 2, 5, 8, 10}) put(c, r3, 'P', s);
            return;
        }
        // 9x9：底线满排，中列依次为士、车、兵
        put(0, r0, 'H', s); put(1, r0, 'B', s); put(2, r0, 'C', s); put(3, r0, 'P', s);
        put(4, r0, 'K', s); put(5, r0, 'P', s); put(6, r0, 'C', s); put(7, r0, 'B', s);
        put(8, r0, 'H', s); put(4, r1, 'A', s); put(4, r2, 'R', s);
        put(4, r3, 'P', s);
    }

    public Piece movePiece(int fc, int fr, int tc, int tr) {
        // Whatever stood on the target square is overwritten without any capture handling.
        Piece p = at(fc, fr); set(tc, tr, p); set(fc, fr, null); return p;
    }
    public Position cloneShallow() {
        // Only the reference array is copied, so both positions share the same Piece objects:
        // changing a piece's flags shows in both, while placing or removing pieces does not.
        Position q = new Position();
        q.cols = cols; q.rows = rows; q.river = river; q.palaceDepth = palaceDepth;
        q.sqs = new Piece[cols * rows]; System.arraycopy(sqs, 0, q.sqs, 0, sqs.length);
        return q;
    }
    /**
     * Any char that is not RED, not just BLK, maps to RED.
     */
    public static char other(char s) { return s == RED ? BLK : RED; }
}
