/*
 * Robolectric tests that drive the real activity. They find views by their index in the column,
 * tap board cells with synthetic touch events, and check the status text, the log and the squares
 * of the board's Game. Most rule tests call emptyBoard, place pieces with put, then tap the
 * piece's square followed by its target square.
 */
package com.velnodex.velnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity app;
    private BoardView board;
    private Game game;

    @Before public void start() {
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 is the board because of the order of addView calls in onCreate; reordering the
        // views breaks every lookup here.
        board = (BoardView) view(1);
        game = board.getGame();
    }

    /** The activity's rows: status, board, reset, poison, map, log title, log. */
    private View view(int i) {
        // Walks from the content frame to the scroll view and then to the column inside it.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) scroll.getChildAt(0)).getChildAt(i);
    }
    private String text(int i) { return ((TextView) view(i)).getText().toString(); }
    private String status(int id, char side) { return app.getString(id, app.getString(side == 'r' ? R.string.side_red : R.string.side_blk)); }
    private String firstLog() { return game.log.get(0); }

    private void tap(int c, int r) {
        // Cells are taken as square, with the board width divided by the column count. For a
        // 1100-pixel board with 11 columns, cell is 100 and (3,5) is tapped at (350,550). Only
        // ACTION_DOWN is sent.
        int cell = board.getWidth() / game.pos.cols;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c * cell + cell / 2f, r * cell + cell / 2f, 0));
    }
    /** Turns the poison step off and clears the standard board, leaving both kings home. */
    private void emptyBoard() {
        // Clicking the poison toggle also resets the game, so the test starts on a normal red
        // turn.
        view(3).performClick();
        // Replaces the square array outright, sized cols times rows, which removes every piece.
        game.pos.sqs = new Piece[game.pos.cols * game.pos.rows];
        put(5, 10, 'K', 'r');
        put(5, 0, 'K', 'b');
    }
    private Piece put(int c, int r, char t, char s) { Piece p = new Piece(t, s); game.pos.set(c, r, p); return p; }
    private void assertFillsWidth() {
        int parent = ((View) board.getParent()).getWidth();
        // The board may be up to cols−1 pixels narrower than its parent, so on an 11-column board
        // the width falls in (parent−11, parent].
        assertTrue(board.getWidth() <= parent && board.getWidth() > parent - game.pos.cols);
    }

    @Test public void startsOnThePoisonPromptWithTheBoardAndTheOpeningLog() {
        assertEquals(status(R.string.status_pending_poison, 'r'), text(0));
        assertEquals(11, game.pos.cols);
        assertFillsWidth();
        // The English opening line names red as "White".
        assertEquals(Msg.t("en", "opening_poison", Msg.map("en", 0), "White"), text(6));
        assertEquals(app.getString(R.string.poison_on), text(3));
    }

    @Test public void resetStartsANewGame() {
        // Red's poison pick hands the prompt over to black.
        tap(0, 7);
        assertEquals(status(R.string.status_pending_poison, 'b'), text(0));
        view(2).performClick();
        assertEquals(status(R.string.status_pending_poison, 'r'), text(0));
        assertEquals(1, game.log.size());
        // The reset cleared the poison mark set by the earlier tap.
        assertFalse(game.pos.at(0, 7).poison);
    }

    @Test public void poisonButtonTogglesThePoisonStep() {
        view(3).performClick();
        assertEquals(app.getString(R.string.poison_off), text(3));
        assertEquals(status(R.string.status_turn, 'r'), text(0));
        assertEquals(Msg.t("en", "opening_nopoison", Msg.map("en", 0), "White"), text(6));
        view(3).performClick();
        assertEquals(app.getString(R.string.poison_on), text(3));
        assertEquals(status(R.string.status_pending_poison, 'r'), text(0));
    }

    @Test public void mapChoiceStartsANineByNineGame() {
        ((Spinner) view(4)).setSelection(1);
        // Idling the main looper lets the spinner deliver its selection callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, game.pos.cols);
        assertEquals(9, game.pos.rows);
        assertFillsWidth();
        assertEquals(Msg.t("en", "opening_poison", Msg.map("en", 1), "White"), text(6));
    }

    @Test @Config(qualifiers = "zh")
    public void chineseLocaleLogsInChinese() {
        assertEquals(Msg.t("zh", "opening_poison", Msg.map("zh", 0), Msg.sideName("zh", 'r')), text(6));
    }

    @Test public void openingHidesOnePoisonPawnPerSide() {
        tap(5, 10);                                   // the king is no pawn
        assertEquals(1, game.log.size());
        tap(0, 7);
        assertTrue(game.pos.at(0, 7).poison);
        assertEquals(status(R.string.status_pending_poison, 'b'), text(0));
        tap(0, 3);
        assertTrue(game.pos.at(0, 3).poison);
        assertEquals(status(R.string.status_turn, 'r'), text(0));
    }

    @Test public void aMovePassesTheTurnAndLogsCheck() {
        emptyBoard();
        Piece rook = put(3, 5, 'R', 'r');
        tap(3, 5);
        tap(3, 0);
        assertSame(rook, game.pos.at(3, 0));
        assertEquals(status(R.string.status_turn, 'b'), text(0));
        // The check message is expected at index 0 of the log.
        assertEquals(Msg.t("en", "check", "Black"), firstLog());
    }

    @Test public void takingARookPlacesABarrierInTheLosersZone() {
        emptyBoard();
        put(0, 5, 'R', 'r');
        put(0, 1, 'R', 'b');
        tap(0, 5);
        tap(0, 1);
        // After taking a rook, red must place a barrier in black's zone, and red's king has no
        // moves until then.
        assertEquals(status(R.string.status_pending_barrier_enemy, 'r'), text(0));
        assertTrue(game.movesFor(5, 10).isEmpty());   // no move before the barrier stands
        tap(0, 5);                                    // outside black's palace and ring
        assertTrue(game.pendingBarrier);
        tap(3, 1);
        assertEquals('X', game.pos.at(3, 1).t);
        assertEquals(status(R.string.status_turn, 'b'), text(0));
    }

    @Test public void takingAKnightMakesAPegasusThatCrossesTheRiver() {
        emptyBoard();
        put(0, 5, 'R', 'r');
        put(0, 2, 'H', 'b');
        Piece bishop = put(2, 10, 'B', 'r');
        put(8, 10, 'B', 'r');
        tap(0, 5);
        tap(0, 2);
        assertEquals(app.getString(R.string.status_pending_base, "White", app.getString(R.string.base_mount)), text(0));
        // The capturing side picks a bishop to receive the mount. After black's king step, the
        // mounted bishop crosses the river from (2,10) to (8,4).
        tap(2, 10);
        assertTrue(bishop.mounted);
        tap(5, 0);
        tap(5, 1);
        tap(2, 10);
        tap(8, 4);
        assertSame(bishop, game.pos.at(8, 4));
    }

    @Test public void takingACannonGivesAStrikeSwapAndASecondStep() {
        emptyBoard();
        put(0, 5, 'R', 'r');
        put(0, 2, 'C', 'b');
        Piece knight = put(1, 9, 'H', 'r');
        Piece pawn = put(2, 9, 'P', 'r');
        tap(0, 5);
        tap(0, 2);
        assertEquals(app.getString(R.string.status_pending_base, "White", app.getString(R.string.base_swap)), text(0));
        // The knight receives the swap base. The swap with the pawn keeps red's turn, and the
        // knight's leap from (2,9) to (3,7) then ends it.
        tap(1, 9);
        assertEquals("swap", knight.baseType);
        tap(5, 0);
        tap(5, 1);
        tap(1, 9);
        tap(2, 9);
        assertSame(pawn, game.pos.at(1, 9));
        assertEquals(status(R.string.status_turn, 'r'), text(0));
        tap(3, 7);
        assertSame(knight, game.pos.at(3, 7));
        assertEquals(status(R.string.status_turn, 'b'), text(0));
    }

    @Test public void anAdvisorFishesARingPawnAndANewAdvisorIsPlaced() {
        emptyBoard();
        Piece advisor = put(5, 9, 'A', 'r');
        put(3, 8, 'P', 'b');
        tap(5, 9);
        // The fish removes the black pawn on (3,8) without moving the advisor, then red places a
        // new advisor on (4,8).
        tap(3, 8);
        assertNull(game.pos.at(3, 8));
        assertSame(advisor, game.pos.at(5, 9));
        assertEquals(status(R.string.status_pending_advisor, 'r'), text(0));
        tap(4, 8);
        assertEquals('A', game.pos.at(4, 8).t);
        assertEquals(status(R.string.status_turn, 'b'), text(0));
    }

    @Test public void takingAPoisonPawnRemovesBothAndKillsAKing() {
        emptyBoard();
        put(0, 5, 'R', 'r');
        put(0, 3, 'P', 'b').poison = true;
        put(4, 1, 'P', 'r').poison = true;
        tap(0, 5);
        // Taking a poisoned pawn removes both the pawn and the rook that took it. Black's king
        // taking the poisoned pawn on (4,1) later removes that king, and red wins.
        tap(0, 3);
        assertNull(game.pos.at(0, 3));
        assertNull(game.pos.at(0, 5));
        tap(5, 0);
        tap(4, 1);
        assertNull(game.pos.kingSq('b'));
        assertEquals(status(R.string.status_win, 'r'), text(0));
    }

    @Test public void checkmateEndsTheGameAndStalemateIsADraw() {
        emptyBoard();
        put(0, 1, 'R', 'r');
        Piece rook = put(9, 5, 'R', 'r');
        tap(9, 5);
        tap(9, 0);
        assertEquals(status(R.string.status_win, 'r'), text(0));
        int logged = game.log.size();
        // Once the game is over, taps change neither the board nor the log.
        tap(9, 0);
        tap(9, 3);
        assertSame(rook, game.pos.at(9, 0));
        assertEquals(logged, game.log.size());

        view(2).performClick();
        // The poison step stays off after reset because the flag persists in Game.
        game.pos.sqs = new Piece[game.pos.cols * game.pos.rows];
        put(5, 10, 'K', 'r');
        put(5, 0, 'K', 'b');
        put(0, 1, 'R', 'r');
        put(4, 5, 'R', 'r');
        put(8, 5, 'R', 'r');
        tap(8, 5);
        // Rooks on row 1 and on files 4 and 6 cover every square next to black's king, while its
        // own file stays open. Black is not in check but has no move, so the game is a draw.
        tap(6, 5);
        assertEquals(app.getString(R.string.status_draw), text(0));
    }
}
