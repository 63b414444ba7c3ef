/*
 * Drives one match of a chess variant. reset lays out the chosen map and, when poison is enabled,
 * first asks each side in turn to mark one of its pawns. After that, movesFor and doMove play the
 * moves. Capturing certain piece types opens a placement phase, and the caller finishes it with
 * placeBase, placeAdvisor or placeBarrier. While any pending flag is set, movesFor offers nothing,
 * and the turn passes only through endTurn, which also judges check, checkmate and stalemate for
 * the side now to move. pendingSide is shared by every phase and names the side making the current
 * choice.
 */
package com.velnodex.velnodex;

import java.util.ArrayList;
import java.util.List;

/** 游戏流程：开局下毒 → 走子 → 吃子后车出墙/马出坑/炮出面，鱼吃子后设士。 */
public class Game {
    public Position pos = new Position();
    public MoveGen gen = new MoveGen();
    public char turn = Position.RED;
    public boolean over = false;
    /**
     * Stays null after a stalemate, so null together with over=true means a draw.
     */
    public Character winner = null;
    public List<String> log = new ArrayList<>();

    /**
     * Set only when more than one host piece qualifies; a single host is given the base at once
     * and this stays null.
     */
    public String pendingBase = null;     // "mount"|"swap"
    public boolean pendingAdvisor = false;
    public boolean pendingBarrier = false; // 轮子「出墙」：待落障碍物
    /**
     * pendingBarrierZone is the side whose palace and outer ring receive the barrier, which is the
     * captured piece's side, while pendingSide is the capturer.
     */
    public char pendingSide; public char pendingBarrierZone;
    /**
     * While non-null, movesFor allows only the piece on this square to move, and endTurn clears
     * it.
     */
    public int[] bonus = null;            // 换位后可再走一步的格 [c,r]
    public boolean pendingPoison = false; // true=开局可毒标记
    public int mapId = 0;                 // 当前地图
    public boolean poisonEnabled = true;  // 是否使用毒标记
    public String lang = "zh"; // 界面与引擎消息语言

    public Game() { reset(); }

    public void reset() {
        // mapId and poisonEnabled must be set before calling reset, because they choose the layout
        // and whether the poison phase runs.
        pos.setStart(mapId); turn = Position.RED; over = false; winner = null;
        pendingBase = null; pendingAdvisor = false; pendingBarrier = false; bonus = null;
        log.clear();
        if (poisonEnabled) {            // 开局可毒
            pendingPoison = true; pendingSide = Position.RED;
            emit(Msg.t(lang, "opening_poison", Msg.map(lang, mapId), Msg.sideName(lang, Position.RED)));
        } else {
            pendingPoison = false; turn = Position.RED;
            emit(Msg.t(lang, "opening_nopoison", Msg.map(lang, mapId), Msg.sideName(lang, Position.RED)));
        }
    }

    /** 选兵标毒（互斥）。两方各标一格 → 进入对弈。 */
    public boolean selectPoison(int c, int r) {
        if (!pendingPoison) return false;
        Piece p = pos.at(c, r);
        // Only a pawn of the side currently choosing can be marked.
        if (p == null || p.t != 'P' || p.s != pendingSide) return false;
        // Clears any earlier mark of that side so exactly one of its pawns is poisoned.
        for (int i = 0; i < pos.rows; i++) for (int j = 0; j < pos.cols; j++) {
            Piece q = pos.at(j, i);
            if (q != null && q.t == 'P' && q.s == pendingSide) q.poison = false;
        }
        p.poison = true;
        emit(Msg.t(lang, "poison_set", Msg.sideName(lang, pendingSide)));
        // Red marks first, then black; once black has marked, play starts with red.
        if (pendingSide == Position.RED) { pendingSide = Position.BLK; emit(Msg.t(lang, "poison_prompt", Msg.sideName(lang, Position.BLK))); }
        else { pendingPoison = false; turn = Position.RED; emit(Msg.t(lang, "poison_both", Msg.sideName(lang, Position.RED))); }
        return true;
    }

    /**
     * Inserting at index 0 keeps the log newest-first.
     */
    private void emit(String m) { log.add(0, m); }
    /**
     * Any other letter, including the barrier type 'X', maps to the barrier glyph.
     */
    public static String ch(char t) {
        switch (t) { case 'K': return "王"; case 'R': return "车"; case 'H': return "马";
            case 'C': return "炮"; case 'A': return "士"; case 'B': return "象";
            case 'P': return "兵"; default: return "障"; }
    }
    // 列用字母 a-k，行从底部起算
    private String sqName(int c, int r) { return "" + "abcdefghijk".charAt(c) + (pos.rows - r); }

    public List<Mv> movesFor(int c, int r) {
        // No piece moves until both sides have set their poison mark, nor while a base, advisor or
        // barrier placement is pending.
        if (pendingPoison || pendingBase != null || pendingAdvisor || pendingBarrier) return new ArrayList<>();
        Piece p = pos.at(c, r);
        if (p == null || p.s != turn || p.t == 'X') return new ArrayList<>();
        // During a swap follow-up step, every other piece is refused.
        if (bonus != null && (c != bonus[0] || r != bonus[1])) return new ArrayList<>();
        return gen.legalMoves(pos, c, r);
    }
    /**
     * Expects m to come from movesFor for this square, so mover is non-null and belongs to the
     * side to move.
     */
    public void doMove(int fc, int fr, Mv m) {
        Piece mover = pos.at(fc, fr);
        int tc = m.c, tr = m.r; Piece target = pos.at(tc, tr);
        if ("swap".equals(m.special)) {
            // A swap made during the bonus step ends the turn, so at most two swaps chain in one
            // turn.
            boolean bonusStep = bonus != null;
            Piece other = pos.at(tc, tr);
            pos.set(tc, tr, mover); pos.set(fc, fr, other);
            emit(Msg.t(lang, "swap_move", Msg.piece(lang, mover.s, mover.t), Msg.piece(lang, other.s, other.t)));
            if (bonusStep) endTurn(); else {
                bonus = new int[]{tc, tr};
                // If the swapped piece has no move from its new square, the turn passes now
                // instead of waiting for a follow-up that cannot happen.
                if (gen.legalMoves(pos, tc, tr).isEmpty()) endTurn(); // 无后续走法自动结束
            }
            return;
        }
        if ("fish".equals(m.special)) {
            if (target != null && target.poison) { // 毒兵互吃
                pos.set(tc, tr, null); pos.set(fc, fr, null);
                emit(Msg.t(lang, "fish_poison", Msg.piece(lang, mover.s, mover.t)));
                endTurn(); return;
            }
            pos.set(tc, tr, null);
            emit(Msg.t(lang, "fish_eat", Msg.piece(lang, mover.s, mover.t)));
            // Zero free spots just ends the turn, one spot is filled automatically, and two or
            // more leave the choice to placeAdvisor, which ends the turn.
            List<int[]> sp = palaceSpots(mover.s);           // 九宫中可放仕的空格
            if (sp.isEmpty()) { emit(Msg.t(lang, "advisor_void")); endTurn(); }
            else if (sp.size() == 1) { applyAdvisor(mover.s, sp.get(0)[0], sp.get(0)[1]); endTurn(); }
            else { pendingAdvisor = true; pendingSide = mover.s; }
            return;
        }
        if (target != null) {
            // Taking the king ends the game at once without endTurn, so turn stays with the
            // winner.
            if (target.t == 'K') { pos.movePiece(fc, fr, tc, tr); over = true; winner = mover.s; emit(Msg.t(lang, "king_captured")); return; }
            if ("shield".equals(target.baseType)) {           // 盾牌：相邻友方棋子代替被吃
                // The first friendly neighbour found, orthogonal before diagonal, is removed in
                // place of the target. The attacker does not move, and the shield is used up.
                int[] adj = adjFriend(tc, tr, target.s);
                if (adj != null) {
                    Piece dec = pos.at(adj[0], adj[1]); pos.set(adj[0], adj[1], null);
                    target.baseType = null;
                    emit(Msg.t(lang, "shield_decoy", Msg.piece(lang, target.s, target.t), Msg.piece(lang, dec.s, dec.t)));
                    endTurn(); return;
                }
            }
            if (target.poison) { // 毒标记互吃
                pos.set(tc, tr, null); pos.set(fc, fr, null);
                emit(Msg.t(lang, "poison_mutual", Msg.piece(lang, mover.s, mover.t)));
                // A king that takes a poisoned piece dies with it, so the opponent wins; endTurn
                // is skipped once the game is over.
                if (mover.t == 'K') { over = true; winner = Position.other(mover.s); emit(Msg.t(lang, "king_poison", Msg.sideShort(lang, mover.s))); }
                if (!over) endTurn(); return;
            }
            pos.movePiece(fc, fr, tc, tr);
            // The board is updated before the transform so host and barrier searches see the
            // position after the capture.
            transformOnCapture(target, mover);
        } else pos.movePiece(fc, fr, tc, tr);
        // When the capture opened a placement choice, the turn passes later in placeBase or
        // placeBarrier instead.
        if (pendingBase == null && !pendingBarrier) endTurn();
    }

    // ---------------- 吃子转换 ----------------
    private void transformOnCapture(Piece captured, Piece mover) {
        // The capturer's side gains the reward; for a captured 'R', the barrier goes into the
        // captured side's zone.
        char s = mover.s, t = captured.t;
        if (t == 'R') setupBarrier(s, captured.s);           // 轮子：出墙（障碍物）
        else if (t == 'H') setupBase("mount", s);            // 马：出坑（象骑乘）
        else if (t == 'C') setupBase("swap", s);             // 炮：出面（换位）
    }

    private void setupBase(String type, char side) {
        List<int[]> spots = baseHosts(type, side);
        // With no host, pendingBase stays null, so doMove still ends the turn normally.
        if (spots.isEmpty()) { emit(Msg.t(lang, "base_none", Msg.base(lang, type))); return; }
        if (spots.size() == 1) { applyBase(type, spots.get(0)[0], spots.get(0)[1]); return; }
        pendingBase = type; pendingSide = side;
        emit("mount".equals(type) ? Msg.t(lang, "base_prompt_bishop", Msg.base(lang, type))
                                   : Msg.t(lang, "base_prompt_any", Msg.base(lang, type)));
    }

    private void applyBase(String type, int c, int r) {
        Piece p = pos.at(c, r);
        if ("mount".equals(type)) { p.mounted = true; emit(Msg.t(lang, "mount_made", Msg.piece(lang, p.s, p.t), sqName(c, r))); }
        else { p.baseType = type; emit(Msg.t(lang, "base_got", Msg.piece(lang, p.s, p.t), Msg.base(lang, type))); }
    }

    public List<int[]> baseHosts(String type, char side) {
        List<int[]> res = new ArrayList<>();
        for (int r = 0; r < pos.rows; r++) for (int c = 0; c < pos.cols; c++) {
            Piece p = pos.at(c, r);
            if (p == null || p.s != side || p.t == 'X' || p.t == 'K') continue;
            // Mount hosts must be unmounted bishops, and the other base types accept any non-king,
            // non-barrier piece that has no base yet and is not mounted.
            if ("mount".equals(type)) { if (p.t == 'B' && !p.mounted) res.add(new int[]{c, r}); } // 未骑乘的象
            else { if (p.baseType == null && !p.mounted) res.add(new int[]{c, r}); } // 尚无能力且未骑乘的棋子
        }
        return res;
    }
    /**
     * Returns an empty list when no base choice is pending, so the UI can call it at any time.
     */
    public List<int[]> baseHosts() { return pendingBase == null ? new ArrayList<>() : baseHosts(pendingBase, pendingSide); }

    // ---------------- 鱼「出仕」：在本方九宫斜线空格放仕 ----------------
    private boolean isAdvisorSpot(int c, int r, char side) {
        int midC = pos.palaceCenterCol(), midR = pos.palaceCenterRow(side);
        // The centre square itself qualifies, since 0 equals 0. For example, with centre (4,8),
        // (3,7) and (5,9) qualify but (4,7) does not.
        return pos.inPalace(c, r, side) && Math.abs(c - midC) == Math.abs(r - midR);
    }
    private List<int[]> palaceSpots(char side) {
        List<int[]> s = new ArrayList<>(); int c0 = pos.palaceColLo();
        // Red's palace is in the bottom rows and black's in the top rows, and r1 is exclusive.
        // With 10 rows and depth 3, red scans rows 7 to 9.
        int r0 = side == Position.RED ? pos.rows - pos.palaceDepth : 0, r1 = side == Position.RED ? pos.rows : pos.palaceDepth;
        // The palace is three columns wide, starting at palaceColLo.
        for (int r = r0; r <= r1 - 1; r++) for (int c = c0; c <= c0 + 2; c++)
            if (isAdvisorSpot(c, r, side) && pos.at(c, r) == null) s.add(new int[]{c, r});
        return s;
    }
    private void applyAdvisor(char side, int c, int r) { pos.set(c, r, new Piece('A', side)); emit(Msg.t(lang, "advisor_placed", sqName(c, r))); }
    public List<int[]> advisorSpots() { return pendingAdvisor ? palaceSpots(pendingSide) : new ArrayList<>(); }
    public boolean placeAdvisor(int c, int r) {
        if (!pendingAdvisor) return false;
        // Repeats the same test as palaceSpots, so a square outside the offered list is refused
        // and the choice stays pending.
        if (isAdvisorSpot(c, r, pendingSide) && pos.at(c, r) == null) {
            applyAdvisor(pendingSide, c, r); pendingAdvisor = false; endTurn(); return true;
        }
        return false;
    }

    public boolean placeBase(int c, int r) {
        if (pendingBase == null) return false;
        Piece p = pos.at(c, r);
        if (p == null || p.s != pendingSide || p.t == 'X') return false;
        // Rechecks the host rules so a click on a piece that cannot take this base returns false
        // and keeps the choice pending.
        if ("mount".equals(pendingBase)) { if (p.t != 'B' || p.mounted) return false; }
        else { if (p.baseType != null || p.mounted) return false; }
        applyBase(pendingBase, c, r); pendingBase = null; endTurn(); return true;
    }

    // ---------------- 轮子「出墙」：在被吃方九宫或外圈空格放障碍物 ----------------
    private void setupBarrier(char side, char zone) {
        List<int[]> sp = barrierSpots(zone);
        if (sp.isEmpty()) { emit(Msg.t(lang, "barrier_none")); return; }
        if (sp.size() == 1) { applyBarrier(zone, sp.get(0)[0], sp.get(0)[1]); return; }
        pendingBarrier = true; pendingSide = side; pendingBarrierZone = zone;
        emit(Msg.t(lang, "barrier_prompt", Msg.sideName(lang, side), Msg.sideName(lang, zone)));
    }
    /**
     * A square qualifies if it lies in either the palace or the outer ring of that side.
     */
    private boolean barrierZone(int c, int r, char zone) { return pos.inPalace(c, r, zone) || pos.inOuterRing(c, r, zone); }
    private List<int[]> barrierSpots(char zone) {
        List<int[]> s = new ArrayList<>();
        for (int r = 0; r < pos.rows; r++) for (int c = 0; c < pos.cols; c++)
            if (barrierZone(c, r, zone) && pos.at(c, r) == null) s.add(new int[]{c, r});
        return s;
    }
    /**
     * The barrier is owned by the zone side; the 'X' checks elsewhere keep it from moving, being
     * chosen as a host or counting as a legal mover.
     */
    private void applyBarrier(char zone, int c, int r) { pos.set(c, r, new Piece('X', zone)); emit(Msg.t(lang, "barrier_placed", sqName(c, r))); }
    public List<int[]> barrierSpots() { return pendingBarrier ? barrierSpots(pendingBarrierZone) : new ArrayList<>(); }
    public boolean placeBarrier(int c, int r) { // 选位即结束回合
        if (!pendingBarrier) return false;
        if (barrierZone(c, r, pendingBarrierZone) && pos.at(c, r) == null) {
            applyBarrier(pendingBarrierZone, c, r); pendingBarrier = false; endTurn(); return true;
        }
        return false;
    }

    private int[] adjFriend(int c, int r, char side) {
        // The fixed order decides which neighbour becomes the decoy when several qualify.
        int[][] d = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
        for (int[] x : d) {
            int nc = c + x[0], nr = r + x[1];
            if (pos.inBoard(nc, nr)) { Piece p = pos.at(nc, nr); if (p != null && p.s == side && p.t != 'X') return new int[]{nc, nr}; }
        }
        return null;
    }
    /**
     * Clearing bonus here ends any pending swap follow-up together with the turn.
     */
    private void endTurn() { turn = Position.other(turn); bonus = null; evalState(); } // 走完整步方换手

    private boolean hasLegal(char side) {
        for (int r = 0; r < pos.rows; r++) for (int c = 0; c < pos.cols; c++) {
            Piece p = pos.at(c, r); if (p == null || p.s != side || p.t == 'X') continue;
            if (!gen.legalMoves(pos, c, r).isEmpty()) return true;
        }
        return false;
    }
    /** normal / check / checkmate / stalemate */
    public String getGameState() {
        // Judges the side to move; hasLegal skips barriers, so a side left with only barriers and
        // a trapped king has no moves.
        char t = turn; boolean inC = gen.inCheck(pos, t); boolean legal = hasLegal(t);
        if (legal) return inC ? "check" : "normal";
        return inC ? "checkmate" : "stalemate";
    }
    private void evalState() {
        if (over) return;
        String s = getGameState();
        // turn has already passed to the side that cannot move, so the other side is the winner.
        if ("checkmate".equals(s)) { over = true; winner = Position.other(turn); emit(Msg.t(lang, "checkmate", Msg.sideName(lang, winner))); }
        else if ("stalemate".equals(s)) { over = true; winner = null; emit(Msg.t(lang, "stalemate")); }
        else if ("check".equals(s)) emit(Msg.t(lang, "check", Msg.sideName(lang, turn)));
    }
}
