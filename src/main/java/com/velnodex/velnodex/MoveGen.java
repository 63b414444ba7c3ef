/*
 * Generates moves for the piece on one square in two layers. pseudo collects candidate targets by
 * piece letter, plus the "fish" and "swap" specials. legalMoves replays each candidate on a
 * shallow clone and keeps it only if the mover's king is not attacked afterwards. inCheck looks
 * for an attack by scanning every enemy piece's pseudo moves for a plain move onto the king.
 * Pieces of type 'X' are barriers: they get no moves and can never be taken, but they block lines
 * and count as cannon screens.
 */
package com.velnodex.velnodex;

import java.util.ArrayList;
import java.util.List;

/** 走法生成：各兵种走法 + 特殊动作（钓鱼/换位），滤去送王的走法。 */
public class MoveGen {
    /**
     * ORTHO serves the rook and cannon, DIAG the advisor and bishop, ALL8 the king and swap
     * neighbours, and LEAP the knight. LEAP has no blocking-leg check, so knights jump over
     * anything.
     */
    private static final int[][] ORTHO = {{1,0},{-1,0},{0,1},{0,-1}};
    private static final int[][] DIAG = {{1,1},{1,-1},{-1,1},{-1,-1}};
    private static final int[][] ALL8 = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
    private static final int[][] LEAP = {{1,2},{2,1},{-1,2},{-2,1},{1,-2},{2,-1},{-1,-2},{-2,-1}};

    /** 合法走法：试走于浅拷贝盘面，己方王不被攻击者保留。 */
    public List<Mv> legalMoves(Position pos, int c, int r) {
        List<Mv> res = new ArrayList<>();
        Piece p = pos.at(c, r);
        // Empty squares and barriers yield an empty list.
        if (p == null || p.t == 'X') return res;
        for (Mv m : pseudo(pos, c, r)) {
            Position q = pos.cloneShallow();
            // Each special is replayed the way the game applies it: fish only removes the target
            // pawn and the advisor stays put, while swap exchanges the two pieces.
            if ("fish".equals(m.special)) q.set(m.c, m.r, null);
            else if ("swap".equals(m.special)) { q.set(c, r, q.at(m.c, m.r)); q.set(m.c, m.r, p); }
            else q.movePiece(c, r, m.c, m.r);
            // Check is tested for the mover's side p.s, so a move that leaves its own king
            // attacked is dropped.
            if (!inCheck(q, p.s)) res.add(m);
        }
        return res;
    }

    /** 被将军：敌方某子的普通走法落在本方王上。无王则为 false。 */
    public boolean inCheck(Position pos, char side) {
        int[] k = pos.kingSq(side);
        // With no king on the board, a side is never in check, so none of its moves are filtered.
        if (k == null) return false;
        for (int r = 0; r < pos.rows; r++) for (int c = 0; c < pos.cols; c++) {
            Piece p = pos.at(c, r);
            if (p == null || p.s == side || p.t == 'X') continue;
            for (Mv m : pseudo(pos, c, r))
                if (m.special == null && m.c == k[0] && m.r == k[1]) return true;
        }
        return false;
    }

    private List<Mv> pseudo(Position pos, int c, int r) {
        List<Mv> res = new ArrayList<>();
        Piece p = pos.at(c, r); char s = p.s;
        switch (p.t) {
            // King and advisor steps pass through the palace filter for their own side.
            case 'K': steps(pos, c, r, s, ALL8, true, res); break;
            case 'A':
                steps(pos, c, r, s, DIAG, true, res);
                // 钓鱼：本方外圈内的敌兵，士原地不动
                for (int rr = 0; rr < pos.rows; rr++) for (int cc = 0; cc < pos.cols; cc++) {
                    Piece q = pos.at(cc, rr);
                    // The pawn may stand anywhere in the advisor side's outer ring, whatever the
                    // advisor's position; the move's target is the pawn's square.
                    if (q != null && q.t == 'P' && q.s != s && pos.inOuterRing(cc, rr, s)) res.add(new Mv(cc, rr, "fish"));
                }
                break;
            case 'R': slide(pos, c, r, s, ORTHO, res); break;
            case 'H': steps(pos, c, r, s, LEAP, false, res); break;
            case 'C': cannon(pos, c, r, s, res); break;
            case 'B': bishop(pos, c, r, p, res); break;
            case 'P': {
                // Red advances toward row 0 and black toward the last row. Sideways steps are
                // added only once oppHalf reports the pawn's row as enemy territory.
                int fwd = s == Position.RED ? -1 : 1;
                steps(pos, c, r, s, pos.oppHalf(s, r) ? new int[][]{{0, fwd}, {1, 0}, {-1, 0}} : new int[][]{{0, fwd}}, false, res);
                break; }
            default: break;
        }
        // 炮底座「移动攻击」：与相邻友方棋子换位
        if ("swap".equals(p.baseType)) for (int[] d : ALL8) {
            Piece q = pos.at(c + d[0], r + d[1]);
            if (q != null && q.s == s && q.t != 'X') res.add(new Mv(c + d[0], r + d[1], "swap"));
        }
        return res;
    }

    /** 可落：盘内空格，或可吃的敌子（障碍物不可吃）。 */
    private boolean canLand(Position pos, int c, int r, char s) {
        // An off-board square fails here first, so slide and step rays end at the edge.
        if (!pos.inBoard(c, r)) return false;
        Piece q = pos.at(c, r);
        return q == null || (q.s != s && q.t != 'X');
    }

    private void steps(Position pos, int c, int r, char s, int[][] dirs, boolean palace, List<Mv> out) {
        for (int[] d : dirs) {
            int nc = c + d[0], nr = r + d[1];
            if (palace && !pos.inPalace(nc, nr, s)) continue;
            if (canLand(pos, nc, nr, s)) out.add(new Mv(nc, nr, null));
        }
    }

    private void slide(Position pos, int c, int r, char s, int[][] dirs, List<Mv> out) {
        for (int[] d : dirs) {
            int nc = c + d[0], nr = r + d[1];
            // The ray collects empty squares, then offers the first occupied square as a capture
            // if canLand allows it.
            while (pos.inBoard(nc, nr) && pos.at(nc, nr) == null) { out.add(new Mv(nc, nr, null)); nc += d[0]; nr += d[1]; }
            if (canLand(pos, nc, nr, s)) out.add(new Mv(nc, nr, null));
        }
    }

    /** 炮：直走空格；隔一子（障碍物也算炮架）打敌子。 */
    private void cannon(Position pos, int c, int r, char s, List<Mv> out) {
        for (int[] d : ORTHO) {
            int nc = c + d[0], nr = r + d[1];
            while (pos.inBoard(nc, nr) && pos.at(nc, nr) == null) { out.add(new Mv(nc, nr, null)); nc += d[0]; nr += d[1]; }
            // Skips over the piece that stopped the first loop, which serves as the screen; a
            // barrier can be a screen too.
            nc += d[0]; nr += d[1];
            while (pos.inBoard(nc, nr) && pos.at(nc, nr) == null) { nc += d[0]; nr += d[1]; }
            // Only the first piece beyond the screen can be taken, and only if it is an enemy
            // non-barrier. For a cannon on (0,0), a barrier on (0,3) and an enemy on (0,5), the
            // moves are (0,1) and (0,2) plus a capture on (0,5).
            if (pos.at(nc, nr) != null && canLand(pos, nc, nr, s)) out.add(new Mv(nc, nr, null));
        }
    }

    /** 象：斜走；未骑乘不过河，飞马可过河且遇左右边折射。 */
    private void bishop(Position pos, int c, int r, Piece p, List<Mv> out) {
        for (int[] d : DIAG) {
            int dc = d[0], nc = c, nr = r;
            while (true) {
                nr += d[1];
                // When mounted, the horizontal direction flips before stepping if the next column
                // is off the board. From (2,10) going up-right: (3,9)…(10,2), then the flip gives
                // (9,1) and (8,0). Running off the top or bottom edge ends the ray.
                if (p.mounted && !pos.inBoard(nc + dc, nr)) dc = -dc; // 折射
                nc += dc;
                // An unmounted bishop stops at the first row outside its own half, so it never
                // reaches the river.
                if (!pos.inBoard(nc, nr) || (!p.mounted && !pos.ownHalf(p.s, nr))) break;
                Piece q = pos.at(nc, nr);
                // Empty squares continue the ray; the first piece ends it, and is taken only if
                // canLand allows.
                if (q == null) { out.add(new Mv(nc, nr, null)); continue; }
                if (canLand(pos, nc, nr, p.s)) out.add(new Mv(nc, nr, null));
                break;
            }
        }
    }
}
