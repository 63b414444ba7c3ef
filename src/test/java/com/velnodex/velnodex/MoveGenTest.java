/*
 * Unit tests call MoveGen directly on a fresh Position, place pieces by hand and compare each
 * piece's legal targets as a sorted set of strings. Most tests place no king, so inCheck is false
 * and no candidate is filtered out. The last test places a red king to check pins and check
 * escapes.
 */
package com.velnodex.velnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class MoveGenTest {
    private final MoveGen gen = new MoveGen();
    private final Position pos = new Position(); // empty 11x11 board, river row 5

    private Piece put(int c, int r, char t, char s) { Piece p = new Piece(t, s); pos.set(c, r, p); return p; }

    /** Targets of the piece at (c, r) as "c,r" or "c,r,special". */
    private Set<String> moves(int c, int r) {
        Set<String> res = new TreeSet<>();
        // A TreeSet makes the comparison independent of generation order.
        for (Mv m : gen.legalMoves(pos, c, r)) res.add(m.c + "," + m.r + (m.special == null ? "" : "," + m.special));
        return res;
    }
    private static Set<String> set(String... s) { return new TreeSet<>(java.util.Arrays.asList(s)); }

    @Test public void kingAndAdvisorStayInPalaceAndAdvisorFishesRingPawns() {
        put(5, 10, 'K', 'r');
        put(6, 8, 'A', 'r');
        put(7, 7, 'P', 'b');   // in red's outer ring
        put(2, 9, 'P', 'b');   // outside it
        put(3, 8, 'P', 'r');   // own pawn in the ring
        assertEquals(set("4,10", "6,10", "4,9", "5,9", "6,9"), moves(5, 10));
        // Only the black pawn on (7,7) can be fished: (2,9) lies outside the ring and (3,8) is
        // red's own.
        assertEquals(set("5,9", "7,7,fish"), moves(6, 8));
    }

    @Test public void rookSlidesAndTakesWhileBarriersBlockAndHaveNoMoves() {
        put(0, 0, 'R', 'r');
        put(3, 0, 'X', 'b');
        put(0, 5, 'P', 'b');
        put(0, 6, 'P', 'b');
        // Along row 0 the rook stops before the barrier on (3,0). Down file 0 it takes the pawn on
        // (0,5) and never reaches (0,6).
        assertEquals(set("1,0", "2,0", "0,1", "0,2", "0,3", "0,4", "0,5"), moves(0, 0));
        assertTrue(moves(3, 0).isEmpty());
        assertTrue(moves(7, 7).isEmpty());
    }

    @Test public void knightLeapsOverPiecesButNotOntoItsOwn() {
        put(5, 5, 'H', 'r');
        put(5, 4, 'P', 'r');
        put(4, 4, 'P', 'b');
        put(6, 7, 'P', 'r');
        put(7, 6, 'P', 'b');
        // Seven of the eight leaps remain: (6,7) holds a red pawn, (7,6) is a capture, and the
        // pieces on (5,4) and (4,4) block nothing.
        assertEquals(set("6,3", "4,3", "7,4", "3,4", "3,6", "7,6", "4,7"), moves(5, 5));
    }

    @Test public void cannonMovesToEmptySquaresAndTakesOnlyOverOneScreen() {
        put(0, 0, 'C', 'r');
        put(0, 3, 'X', 'r');   // a barrier serves as a screen
        put(0, 5, 'P', 'b');
        put(2, 0, 'P', 'b');   // no screen before it
        put(4, 0, 'P', 'r');   // own piece beyond the screen
        // Going right, (1,0) is a quiet move and the black pawn on (2,0) becomes the screen; the
        // red pawn on (4,0) beyond it cannot be taken.
        assertEquals(set("0,1", "0,2", "1,0", "0,5"), moves(0, 0));
    }

    @Test public void bishopKeepsToItsHalfUntilMountedThenCrossesAndRefracts() {
        Piece b = put(2, 10, 'B', 'r');
        // Row 5 is off limits to the unmounted bishop, so the up-right ray ends at (6,6).
        assertEquals(set("1,9", "0,8", "3,9", "4,8", "5,7", "6,6"), moves(2, 10));
        b.mounted = true;
        Set<String> m = moves(2, 10);
        assertTrue(m.containsAll(set("7,5", "8,4", "10,2", "9,1", "1,7", "3,5", "8,0")));
        // Each upward ray yields 10 squares after refracting: the left ray turns at column 0, the
        // right ray at column 10. Both end on (8,0), so the set holds 19.
        assertEquals(19, m.size());
    }

    @Test public void pawnStepsForwardAndSidewaysOnlyInTheEnemyHalf() {
        put(3, 7, 'P', 'r');
        put(3, 5, 'P', 'r');
        put(3, 4, 'P', 'r');
        put(8, 3, 'P', 'b');
        put(8, 7, 'P', 'b');
        put(2, 4, 'P', 'b');
        assertEquals(set("3,6"), moves(3, 7));
        assertTrue(moves(3, 5).isEmpty());            // blocked by its own pawn
        // On row 4, in black's half, the red pawn gets forward and both sideways steps; (2,4) is a
        // capture.
        assertEquals(set("3,3", "2,4", "4,4"), moves(3, 4));
        assertEquals(set("8,4"), moves(8, 3));
        // The black pawn on row 7, in red's half, gains sideways steps, while the one on row 3
        // only advances.
        assertEquals(set("8,8", "7,7", "9,7"), moves(8, 7));
    }

    @Test public void strikeBaseSwapsWithFriendlyNeighboursButNotBarriers() {
        Piece k = put(5, 5, 'H', 'r');
        put(5, 6, 'P', 'r');
        put(4, 4, 'X', 'r');
        put(6, 6, 'P', 'b');
        assertFalse(moves(5, 5).contains("5,6,swap"));
        k.baseType = "swap";
        Set<String> m = moves(5, 5);
        assertTrue(m.contains("5,6,swap"));
        // Barriers and enemy neighbours are never swap targets.
        assertFalse(m.contains("4,4,swap") || m.contains("6,6,swap"));
    }

    @Test public void movesThatExposeTheKingAreDroppedAndInCheckSeesAttacks() {
        put(5, 10, 'K', 'r');
        put(5, 8, 'R', 'r');
        put(5, 0, 'R', 'b');
        assertFalse(gen.inCheck(pos, 'r'));
        assertFalse(gen.inCheck(pos, 'b'));          // black has no king
        // The rook on (5,8) is pinned on file 5; any sideways step would expose the king.
        assertEquals(set("5,9", "5,7", "5,6", "5,5", "5,4", "5,3", "5,2", "5,1", "5,0"), moves(5, 8));
        pos.set(5, 8, null);
        assertTrue(gen.inCheck(pos, 'r'));
        // (5,9) is excluded because it stays on the rook's file.
        assertEquals(set("4,10", "6,10", "4,9", "6,9"), moves(5, 10));
    }
}
