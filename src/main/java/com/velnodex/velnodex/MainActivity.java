/*
 * Builds one screen in code: a scroll view wrapping a vertical column of status line, board, reset
 * button, poison toggle, map spinner, log title and log text. The board creates and owns the Game.
 * The activity takes that same Game object and reads its fields directly. It registers itself as
 * the board's listener, so each state change the board reports redraws the status, the poison
 * label and the log through onStateChanged. The buttons and the spinner change a game setting and
 * then call board.reset to start over.
 */
package com.velnodex.velnodex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/** 主界面：状态行、棋盘、控制按钮与对局记录。 */
public class MainActivity extends Activity implements BoardView.Listener {
    private BoardView board;
    private Game game;
    private TextView status, logView;
    private Button poison;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        board = new BoardView(this);
        // The activity keeps no game state of its own; every label is derived from this shared
        // Game.
        game = board.getGame();
        board.setListener(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        box.addView(status);
        box.addView(board);

        Button reset = new Button(this);
        reset.setText(R.string.btn_reset);
        reset.setOnClickListener(v -> board.reset());
        box.addView(reset);
        poison = new Button(this);
        // The flag flips before reset so the new game starts with or without the poison setup
        // step. The label text is refreshed only when the board notifies the listener.
        poison.setOnClickListener(v -> { game.poisonEnabled = !game.poisonEnabled; board.reset(); });
        box.addView(poison);
        Spinner maps = new Spinner(this);
        maps.setAdapter(ArrayAdapter.createFromResource(this, R.array.map_names, android.R.layout.simple_spinner_item));
        maps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                // The first layout reports the current map too; only a new choice starts a game.
                if (i != game.mapId) { game.mapId = i; board.reset(); }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        box.addView(maps);

        TextView title = new TextView(this);
        title.setText(R.string.log_title);
        box.addView(title);
        logView = new TextView(this);
        box.addView(logView);
        // The whole column scrolls because the board takes the full width and the log can outgrow
        // the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(box);
        setContentView(scroll);
        // Fills the status, poison label and log once, before any listener callback has happened.
        onStateChanged();
    }

    @Override
    public void onStateChanged() {
        status.setText(statusText());
        poison.setText(game.poisonEnabled ? R.string.poison_on : R.string.poison_off);
        // Log entries are shown one per line; an empty log shows a placeholder string instead.
        logView.setText(game.log.isEmpty() ? getString(R.string.log_empty) : String.join("\n", game.log));
    }

    private String side(char s) { return getString(s == Position.RED ? R.string.side_red : R.string.side_blk); }

    /**
     * The checks run in priority order and the first match wins: game over, poison setup, base
     * choice, advisor placement, barrier placement, then the ordinary turn. A finished game with a
     * null winner reads as a draw.
     */
    private String statusText() {
        if (game.over) return game.winner == null ? getString(R.string.status_draw) : getString(R.string.status_win, side(game.winner));
        if (game.pendingPoison) return getString(R.string.status_pending_poison, side(game.pendingSide));
        if (game.pendingBase != null) {
            // Any pendingBase other than "mount" or "swap" falls back to the shield label.
            int base = "mount".equals(game.pendingBase) ? R.string.base_mount
                    : "swap".equals(game.pendingBase) ? R.string.base_swap : R.string.base_shield;
            return getString(R.string.status_pending_base, side(game.pendingSide), getString(base));
        }
        if (game.pendingAdvisor) return getString(R.string.status_pending_advisor, side(game.pendingSide));
        // The barrier prompt differs depending on whether the zone to fill belongs to the side
        // placing the barrier.
        if (game.pendingBarrier) return getString(game.pendingBarrierZone == game.pendingSide
                ? R.string.status_pending_barrier_own : R.string.status_pending_barrier_enemy, side(game.pendingSide));
        return getString(R.string.status_turn, side(game.turn));
    }
}
