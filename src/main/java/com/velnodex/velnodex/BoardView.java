/*
 * Draws a grid board for a Game's Position and turns taps into game actions. onMeasure derives the
 * square cell size from the available width, and onDraw paints the board, hints, highlights and
 * pieces from game.pos plus the view's own selection. onTouchEvent maps a tap to a cell and routes
 * it to whichever pending placement step is active, or otherwise to piece selection and moves.
 * After each change it invalidates the view, and it calls the listener only when game state
 * changed. The selection fields, the move list, the cell size and the reused Paint and Path
 * objects are shared between drawing and touch handling, and Paint settings carry over from one
 * drawing step to the next.
 */
package com.velnodex.velnodex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 棋盘自定义 View：绘制棋盘、棋子与合法走法提示，并处理点击。
 */
public class BoardView extends View {
    /**
     * Called after reset, after a successful poison, base, advisor or barrier placement, and after
     * a move; merely selecting or deselecting a piece does not call it.
     */
    public interface Listener {
        void onStateChanged();
    }

    private Game game = new Game();
    private Listener listener;

    /**
     * Column and row of the selected piece, or -1 when nothing is selected; they are always set
     * and cleared together, and only selC is tested.
     */
    private int selC = -1, selR = -1;
    /**
     * Target moves of the selected piece as returned by game.movesFor; a tap is matched against
     * each move's c and r.
     */
    private List<Mv> legal = new ArrayList<>();
    /**
     * Side length of one square cell in pixels; onMeasure recomputes it, so 60 is only used before
     * the first measure.
     */
    private int cell = 60;

    /**
     * These paints are shared by every drawing step and keep their color, style, shader and stroke
     * width between steps, so each step sets what it relies on before drawing.
     */
    private final Paint pFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pImg = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds only the sprites that actually loaded, keyed by resource name such as "king" or
     * "bking"; a missing key makes spriteOf return null and the vector fallback is drawn.
     */
    private final Map<String, Bitmap> sprites = new HashMap<>();
    /** 棋子类型 → 精灵资源名（黑方加前缀 b）。 */
    private static final Map<Character, String> SPRITE_FILE = new HashMap<>();
    static {
        // 'A' maps to the queen sprite and 'H' to the knight; the barrier type 'X' has no entry
        // and is drawn separately.
        SPRITE_FILE.put('K', "king");   SPRITE_FILE.put('R', "rook");
        SPRITE_FILE.put('B', "bishop"); SPRITE_FILE.put('H', "knight");
        SPRITE_FILE.put('P', "pawn");   SPRITE_FILE.put('A', "queen");
        SPRITE_FILE.put('C', "cannon");
    }
    /**
     * Both stay null when the drawable is absent, and onDraw then uses a flat fill or a plain
     * square instead.
     */
    private Bitmap boardBg;
    private Bitmap barrierBmp;
    // 复用绘制缓冲，避免在 onDraw 中分配
    private final RectF dst = new RectF();
    private final Path ip = new Path();        // 图标多边形
    private final RectF ir = new RectF();      // 图标圆角矩形 RectF

    /**
     * Sprites are decoded once here rather than during drawing, and the language is stored on the
     * game before game.reset runs.
     */
    public BoardView(Context c) {
        super(c);
        pText.setTextAlign(Paint.Align.CENTER);
        loadSprites(c);
        // 按系统语言选择中文或英文
        String lang = Locale.getDefault().getLanguage();
        // Any language code that starts with "zh" selects "zh"; every other code falls back to
        // "en".
        game.lang = lang.startsWith("zh") ? "zh" : "en";
        game.reset();
    }

    public void setListener(Listener l) { this.listener = l; }
    public Game getGame() { return game; }

    /**
     * Clears the selection and hints, then calls requestLayout so onMeasure recomputes cell and
     * the view size from the reset position's cols and rows.
     */
    public void reset() {
        game.reset();
        selR = selC = -1;
        legal.clear();
        requestLayout();
        invalidate();
        if (listener != null) listener.onStateChanged();
    }

    /**
     * getIdentifier returns 0 for a name with no drawable, and decodeResource can return null, so
     * those names are skipped rather than stored.
     */
    private void loadSprites(Context c) {
        String[] names = {"king", "rook", "bishop", "knight", "pawn", "queen", "cannon",
                "bking", "brook", "bbishop", "bknight", "bpawn", "bqueen", "bcannon"};
        for (String n : names) {
            int id = getResources().getIdentifier(n, "drawable", c.getPackageName());
            if (id != 0) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), id);
                if (b != null) sprites.put(n, b);
            }
        }
        boardBg = loadBmp(c, "board_bg");
        barrierBmp = loadBmp(c, "barrier");
    }

    /**
     * Returns null when no drawable has this name.
     */
    private Bitmap loadBmp(Context c, String name) {
        int id = getResources().getIdentifier(name, "drawable", c.getPackageName());
        if (id == 0) return null;
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /** 取棋子精灵（棋子键名 + 方），无则返回 null 走兜底矢量。 */
    private Bitmap spriteOf(Piece p) {
        // Any side other than Position.RED gets the "b" prefix, so a black 'R' looks up "brook"
        // and a red one looks up "rook".
        String f = SPRITE_FILE.get(p.t);
        if (f == null) return null;
        return sprites.get((p.s == Position.RED ? "" : "b") + f);
    }

    /**
     * Only the width spec is used; the height follows from the row count and ignores hSpec.
     */
    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int w = MeasureSpec.getSize(wSpec);
        int cols = game.pos.cols, rows = game.pos.rows;
        // Integer division can leave a strip unused: a width of 1000 with 9 columns gives a cell
        // of 111 and a measured width of 999. Math.max keeps cell at least 1 when the width is
        // smaller than cols or zero.
        cell = Math.max(1, w / cols);
        setMeasuredDimension(cols * cell, cell * rows);
    }

    @Override
    protected void onDraw(Canvas cv) {
        // Layers are drawn back to front: background, river band, outer-ring tint, grid, palaces,
        // border, column numbers, move hints, selection, pending highlights, and finally the
        // pieces.
        Position pos = game.pos;
        int cols = pos.cols, rows = pos.rows;
        int wPx = cols * cell, hPx = cell * rows;

        // Clears any gradient left on pFill so that the flat fills below use plain colors.
        pFill.setShader(null);
        if (boardBg != null) {
            // 纹理棋盘：整图拉伸铺满棋盘
            dst.set(0, 0, wPx, hPx);
            cv.drawBitmap(boardBg, null, dst, pImg);
        } else {
            pFill.setColor(0xFFEAD2A0);
            cv.drawRect(0, 0, wPx, hPx, pFill);
        }
        pFill.setColor(0x18FFFFFF);
        // Tints the full-width band of row pos.river.
        cv.drawRect(0, pos.river * cell, wPx, (pos.river + 1) * cell, pFill);
        // 外环格高光（任一方）
        pFill.setColor(0x1A27AE60);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++) {
                // A cell is tinted once if it lies in either side's outer ring, even when it
                // belongs to both.
                if (pos.inOuterRing(c, r, Position.RED) || pos.inOuterRing(c, r, Position.BLK))
                    cv.drawRect(c * cell, r * cell, (c + 1) * cell, (r + 1) * cell, pFill);
            }

        // 网格线：亮线 + 暗线双层
        pLine.setStyle(Paint.Style.STROKE);
        // Two passes give a bevel: light lines shifted 1px right and down, then dark lines on the
        // exact cell boundaries. There are rows+1 and cols+1 lines because both outer edges are
        // included; with a cell of 120 the strokes are 2.16 and 1.92 px wide.
        pLine.setColor(0x2AFFFFFF);
        pLine.setStrokeWidth(Math.max(1f, cell * 0.018f));
        for (int r = 0; r <= rows; r++)
            cv.drawLine(0, r * cell + 1, wPx, r * cell + 1, pLine);
        for (int c = 0; c <= cols; c++)
            cv.drawLine(c * cell + 1, 0, c * cell + 1, hPx, pLine);
        pLine.setColor(0x44472A0E);
        pLine.setStrokeWidth(Math.max(1f, cell * 0.016f));
        for (int r = 0; r <= rows; r++)
            cv.drawLine(0, r * cell, wPx, r * cell, pLine);
        for (int c = 0; c <= cols; c++)
            cv.drawLine(c * cell, 0, c * cell, hPx, pLine);
        // 双方九宫（底色 + 斜线）
        int palDepth = pos.palaceDepth;   // 九宫深（行）
        // The top palace spans rows 0 to palDepth-1 and the bottom one spans rows rows-palDepth to
        // rows-1.
        drawPalace(cv, 0, palDepth, 0x1A3498DB);
        // The bottom palace starts palDepth rows above the last row, so with 10 rows and a depth
        // of 3 it covers rows 7 to 9.
        drawPalace(cv, rows - palDepth, palDepth, 0x1AE67E22);
        // 边框：图片棋盘用细描边，矢量棋盘用粗深色边
        pLine.setStyle(Paint.Style.STROKE);
        // The textured board gets a thin border inset 1.5px, while the flat board gets a thick
        // border inset by 5% of a cell.
        if (boardBg != null) {
            pLine.setColor(0x66472A0E);
            pLine.setStrokeWidth(cell * 0.025f);
            cv.drawRect(1.5f, 1.5f, wPx - 1.5f, hPx - 1.5f, pLine);
        } else {
            pLine.setColor(0xFF6B4416);
            pLine.setStrokeWidth(cell * 0.07f);
            cv.drawRect(cell * 0.05f, cell * 0.05f, wPx - cell * 0.05f, hPx - cell * 0.05f, pLine);
        }
        // Puts pLine back to FILL after the stroked border.
        pLine.setStyle(Paint.Style.FILL);

        // 列号（每列顶部）— 统一 1..cols
        pText.setColor(0x66301A08);
        pText.setTextSize(cell * 0.20f);
        // Column labels are left-aligned 3px inside each cell with the baseline at a quarter cell,
        // for example 24px text on a 30px baseline when the cell is 120. Alignment returns to
        // CENTER afterward because the barrier text, badges and base tags are all centered on cx.
        pText.setTextAlign(Paint.Align.LEFT);
        for (int c = 0; c < cols; c++)
            cv.drawText(String.valueOf(c + 1), c * cell + 3, cell * 0.25f, pText);
        pText.setTextAlign(Paint.Align.CENTER);

        // 合法走法提示
        for (Mv m : legal) {
            float cx = m.c * cell + cell / 2f, cy = m.r * cell + cell / 2f;
            // A green dot marks a move to an empty cell with no special effect; any capture or
            // special move gets a red ring instead.
            if (pos.at(m.c, m.r) == null && m.special == null) {
                pFill.setColor(0xCC27AE60);
                cv.drawCircle(cx, cy, cell * 0.14f, pFill);
            } else {
                pLine.setColor(0xFFE74C3C);
                pLine.setStyle(Paint.Style.STROKE);
                pLine.setStrokeWidth(cell * 0.06f);
                cv.drawCircle(cx, cy, cell * 0.43f, pLine);
            }
        }
        // 选中框
        if (selC >= 0) {
            pLine.setColor(0xFF2980B9);
            pLine.setStyle(Paint.Style.STROKE);
            pLine.setStrokeWidth(cell * 0.06f);
            // The selection box is inset 2px so that it sits inside the grid lines.
            cv.drawRect(selC * cell + 2, selR * cell + 2, (selC + 1) * cell - 2,
                    (selR + 1) * cell - 2, pLine);
        }
        // 待放置目标高亮：底座宿主、仕位、障碍位
        if (game.pendingBase != null) {
            pLine.setColor(0xFFD81B60);
            pLine.setStyle(Paint.Style.STROKE);
            pLine.setStrokeWidth(cell * 0.08f);
            for (int[] h : game.baseHosts()) {
                cv.drawCircle(h[0] * cell + cell / 2f, h[1] * cell + cell / 2f, cell * 0.45f, pLine);
            }
        }
        if (game.pendingAdvisor) {
            pLine.setColor(0xFFD81B60);
            pLine.setStyle(Paint.Style.STROKE);
            pLine.setStrokeWidth(cell * 0.08f);
            for (int[] g : game.advisorSpots()) {
                cv.drawCircle(g[0] * cell + cell / 2f, g[1] * cell + cell / 2f, cell * 0.4f, pLine);
            }
        }
        if (game.pendingBarrier) {
            pLine.setColor(0xFFD81B60);
            pLine.setStyle(Paint.Style.STROKE);
            pLine.setStrokeWidth(cell * 0.08f);
            for (int[] g : game.barrierSpots()) {
                cv.drawCircle(g[0] * cell + cell / 2f, g[1] * cell + cell / 2f, cell * 0.4f, pLine);
            }
        }
        // 毒选兵：高亮待选方的兵
        if (game.pendingPoison) {
            // While a poison pick is pending, every pawn of game.pendingSide is ringed in green,
            // matching the pieces that onTouchEvent forwards to selectPoison.
            pLine.setColor(0xFF2ECC40);
            pLine.setStyle(Paint.Style.STROKE);
            pLine.setStrokeWidth(cell * 0.08f);
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    Piece p = pos.at(c, r);
                    if (p != null && p.t == 'P' && p.s == game.pendingSide)
                        cv.drawCircle(c * cell + cell / 2f, r * cell + cell / 2f, cell * 0.45f, pLine);
                }
        }

        // 棋子
        pLine.setStyle(Paint.Style.FILL);
        // Pieces are drawn row by row from the top, so a sprite taller than a cell that overlaps
        // the row above ends up drawn over that row's pieces.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Piece p = pos.at(c, r);
                if (p == null) continue;
                float cx = c * cell + cell / 2f, cy = r * cell + cell / 2f;
                // Barriers get only their bitmap or a fallback square, and continue skips the
                // glow, wings, badge and base tag.
                if (p.t == 'X') {
                    // 障碍位图
                    if (barrierBmp != null) {
                        pFill.setShader(null);
                        pFill.setColor(0x40000000);
                        cv.drawOval(new RectF(cx - cell * 0.40f, cy + cell * 0.20f,
                                cx + cell * 0.40f, cy + cell * 0.46f), pFill);
                        float half = cell * 0.46f;
                        dst.set(cx - half, cy - half, cx + half, cy + half);
                        cv.drawBitmap(barrierBmp, null, dst, pImg);
                    } else {
                        pFill.setShader(null);
                        pFill.setColor(0xFF5D5345);
                        cv.drawRect(cx - cell * 0.34f, cy - cell * 0.34f,
                                cx + cell * 0.34f, cy + cell * 0.34f, pFill);
                        pText.setColor(0xFFEEEEEE);
                        pText.setTextSize(cell * 0.36f);
                        cv.drawText("障", cx, cy + cell * 0.13f, pText);
                    }
                    continue;
                }
                // 骑乘或带底座：身下光晕
                boolean onBase = p.mounted || p.baseType != null;
                if (onBase) {
                    int glow = p.mounted ? 0xE68E44AD : ("swap".equals(p.baseType) ? 0xE62980B9 : 0xE616A085);
                    pFill.setColor(glow);
                    cv.drawOval(new RectF(cx - cell * 0.42f, cy + cell * 0.18f,
                            cx + cell * 0.42f, cy + cell * 0.46f), pFill);
                    pFill.setColor(0x55000000);
                    cv.drawOval(new RectF(cx - cell * 0.42f, cy + cell * 0.40f,
                            cx + cell * 0.42f, cy + cell * 0.48f), pFill);
                }
                // 骑乘棋子：背后画光翼
                if (p.mounted) drawWings(cv, cx, cy - cell * 0.04f, cell);

                float rad = cell * 0.42f;
                Bitmap sp = spriteOf(p);
                if (sp != null) {
                    // 精灵图：等比绘制，底边贴近格底
                    float tw = cell * 0.92f;                       // 棋子显示宽
                    // Worked example with a cell of 120: tw is 110.4, and a 200x300 sprite gives
                    // th 165.6. The bottom edge sits at cy+48, so the top is at cy-117.6, above
                    // the cell's own top edge at cy-60.
                    float th = tw * sp.getHeight() / sp.getWidth();// 等比高
                    float cb = cy + cell * 0.40f;                   // 底边（近格底，贴棋盘面）
                    dst.set(cx - tw / 2, cb - th, cx + tw / 2, cb);
                    cv.drawBitmap(sp, null, dst, pImg);
                } else {
                    // 兜底浮雕圆 + 矢量图标
                    pFill.setShader(null);
                    // The fallback piece is a shadow oval shifted down, a gradient disc, an outer
                    // rim, an inner ring, and then the icon drawn twice: first as an offset
                    // translucent shadow, then in the side's color.
                    pFill.setColor(0x44000000);
                    cv.drawOval(new RectF(cx - rad * 0.96f, cy - rad * 0.60f + cell * 0.12f,
                            cx + rad * 0.96f, cy + rad + cell * 0.12f), pFill);
                    int rimA = (p.s == Position.RED) ? 0xFFFCEFCF : 0xFF3C4A54;
                    int rimB = (p.s == Position.RED) ? 0xFFFFFEF6 : 0xFF67767F;
                    int rimC = (p.s == Position.RED) ? 0xFFD6B485 : 0xFF1B232A;
                    // The gradient center is offset toward the upper left and its radius is 1.3
                    // times the disc radius, so the rim color fills the outer edge; CLAMP keeps
                    // that last color beyond the radius.
                    pFill.setShader(new RadialGradient(cx - rad * 0.32f, cy - rad * 0.36f,
                            rad * 1.3f, new int[]{rimB, rimA, rimC},
                            new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
                    // The shader is cleared right away so that later pFill drawing is not
                    // gradient-filled.
                    cv.drawCircle(cx, cy, rad, pFill); pFill.setShader(null);
                    pLine.setColor(p.s == Position.RED ? 0xFFB07A3A : 0xFF0A0E12);
                    pLine.setStyle(Paint.Style.STROKE);
                    pLine.setStrokeWidth(cell * 0.045f);
                    cv.drawCircle(cx, cy, rad, pLine);
                    pLine.setColor(p.s == Position.RED ? 0x99FFFFFF : 0x55FFFFFF);
                    pLine.setStrokeWidth(cell * 0.03f);
                    cv.drawCircle(cx, cy, rad * 0.85f, pLine);
                    pLine.setStyle(Paint.Style.FILL);
                    drawIcon(cv, p.t, cx + cell * 0.015f, cy + cell * 0.018f, cell * 0.4f, 0x44000000);
                    // drawIcon checks for this exact red value in its rook and cannon branches to
                    // pick the inner detail color, so the two values must change together.
                    drawIcon(cv, p.t, cx, cy, cell * 0.4f,
                            (p.s == Position.RED) ? 0xFF9B2D1A : 0xFFEDE3D0);
                }
                // 毒徽记：毒选兵等待中显示待选方，否则显示当前行棋方
                if (p.poison) {
                    // While a poison pick is pending, the badge shows only on pendingSide's
                    // pieces; otherwise it shows only on pieces of the side to move.
                    boolean show = game.pendingPoison ? (p.s == game.pendingSide) : (p.s == game.turn);
                    if (show) {
                        pFill.setColor(0xDD2ECC40);
                        cv.drawCircle(cx + cell * 0.28f, cy - cell * 0.30f, cell * 0.16f, pFill);
                        pText.setColor(0xFF000000);
                        pText.setTextSize(cell * 0.20f);
                        cv.drawText("毒", cx + cell * 0.28f, cy - cell * 0.23f, pText);
                    }
                }
                // 底座标记符号
                if (onBase && !p.mounted) {
                    String tag = "swap".equals(p.baseType) ? "◆" : "◇";
                    pText.setColor(0xFFFFFFFF);
                    pText.setTextSize(cell * 0.26f);
                    cv.drawText(tag, cx, cy + cell * 0.40f, pText);
                }
            }
        }
    }

    /**
     * Every shape is laid out in fractions of s around (cx, cy) and uses the shared Path ip after
     * a reset. Branches that switch pFill to a detail color set it back to color before leaving.
     * The pLine style, cap, join and width are restored at the end, while pFill stays set to
     * color.
     */
    private void drawIcon(Canvas cv, char t, float cx, float cy, float s, int color) {
        pFill.setColor(color); pFill.setStyle(Paint.Style.FILL);
        pLine.setColor(color); pLine.setStyle(Paint.Style.STROKE);
        pLine.setStrokeWidth(s * 0.15f); pLine.setStrokeCap(Paint.Cap.ROUND); pLine.setStrokeJoin(Paint.Join.ROUND);
        ip.reset();
        switch (t) {
            case 'K': { // 王：冠冕 + 冠底 + 三珠
                ip.moveTo(cx - s * .55f, cy + s * .18f); ip.lineTo(cx - s * .55f, cy - s * .28f);
                ip.lineTo(cx - s * .27f, cy + s * .02f); ip.lineTo(cx, cy - s * .42f);
                ip.lineTo(cx + s * .27f, cy + s * .02f); ip.lineTo(cx + s * .55f, cy - s * .28f);
                ip.lineTo(cx + s * .55f, cy + s * .18f); ip.close(); cv.drawPath(ip, pFill);
                cv.drawRect(cx - s * .55f, cy + s * .24f, cx + s * .55f, cy + s * .48f, pFill);
                cv.drawCircle(cx - s * .55f, cy - s * .32f, s * .1f, pFill);
                cv.drawCircle(cx, cy - s * .46f, s * .1f, pFill);
                cv.drawCircle(cx + s * .55f, cy - s * .32f, s * .1f, pFill);
                break; }
            case 'A': { // 后：圆头 + 尖顶 + 弧形身
                cv.drawCircle(cx, cy - s * .2f, s * .27f, pFill);
                ip.moveTo(cx, cy - s * .46f); ip.lineTo(cx - s * .12f, cy - s * .62f);
                ip.lineTo(cx + s * .12f, cy - s * .62f); ip.close(); cv.drawPath(ip, pFill); ip.reset();
                ip.moveTo(cx - s * .5f, cy + s * .5f);
                ip.lineTo(cx - s * .36f, cy + s * .08f);
                ip.quadTo(cx, cy + s * .22f, cx + s * .36f, cy + s * .08f);
                ip.lineTo(cx + s * .5f, cy + s * .5f); ip.close();
                cv.drawPath(ip, pFill); break; }
            case 'B': { // 象：弓 + 箭
                pLine.setStrokeWidth(s * .13f);
                float bx = cx - s * .12f, top = cy - s * .52f, bottom = cy + s * .52f;
                ip.moveTo(bx, top);
                ip.quadTo(cx + s * .5f, cy, bx, bottom);
                cv.drawPath(ip, pLine);
                cv.drawLine(bx, top, bx, bottom, pLine);          // 弓弦
                cv.drawLine(cx - s * .5f, cy, cx + s * .5f, cy, pLine); // 箭杆
                ip.reset();                                         // 箭头
                ip.moveTo(cx + s * .58f, cy);
                ip.lineTo(cx + s * .34f, cy - s * .18f);
                ip.lineTo(cx + s * .34f, cy + s * .18f);
                ip.close(); cv.drawPath(ip, pFill);
                ip.reset();                                         // 箭羽
                ip.moveTo(cx - s * .5f, cy);
                ip.lineTo(cx - s * .62f, cy - s * .14f);
                ip.moveTo(cx - s * .5f, cy);
                ip.lineTo(cx - s * .62f, cy + s * .14f);
                cv.drawPath(ip, pLine);
                break; }
            case 'H': { // 马
                // 马头剪影：马脸向右；鬃毛垂在颈后（左）；额上一缩（右）
                ip.moveTo(cx - s * .42f, cy + s * .52f);      // ① 喉下（底）
                ip.lineTo(cx - s * .30f, cy - s * .05f);      // ② 颈后
                ip.quadTo(cx - s * .24f, cy - s * .50f, cx + s * .18f, cy - s * .52f); // ③ 脑后→眼上
                ip.lineTo(cx + s * .08f, cy - s * .34f);      // ④ 眼下（缩）
                ip.quadTo(cx + s * .34f, cy - s * .30f, cx + s * .50f, cy + s * .02f); // ⑤ 吻起
                ip.lineTo(cx + s * .32f, cy + s * .08f);      // ⑥ 下颚
                ip.quadTo(cx + s * .20f, cy + s * .20f, cx + s * .18f, cy + s * .52f);  // ⑦ 喉下弧 → 底
                ip.close(); cv.drawPath(ip, pFill);
                // 鬃毛（颈后一簇）
                ip.reset();
                ip.moveTo(cx - s * .28f, cy - s * .18f);
                ip.lineTo(cx - s * .50f, cy - s * .06f);
                ip.lineTo(cx - s * .30f, cy + s * .02f);
                ip.lineTo(cx - s * .50f, cy + s * .18f);
                ip.lineTo(cx - s * .26f, cy + s * .20f);
                ip.close(); cv.drawPath(ip, pFill); break; }
            case 'R': { // 车：城楼（垛口 + 门洞）
                cv.drawRect(cx - s * .38f, cy - s * .14f, cx + s * .38f, cy + s * .50f, pFill);
                cv.drawRect(cx - s * .38f, cy - s * .46f, cx - s * .20f, cy - s * .10f, pFill);
                cv.drawRect(cx - s * .10f, cy - s * .46f, cx + s * .10f, cy - s * .10f, pFill);
                cv.drawRect(cx + s * .20f, cy - s * .46f, cx + s * .38f, cy - s * .10f, pFill);
                // The door is cut out in a light color for red icons and a dark slate color for
                // any other color, then pFill goes back to the icon color.
                pFill.setColor(color == 0xFF9B2D1A ? 0xFFFFF2D8 : 0xFF3A4750);
                ir.set(cx - s * .16f, cy + s * .12f, cx + s * .16f, cy + s * .52f);
                cv.drawRoundRect(ir, s * .16f, s * .16f, pFill);
                pFill.setColor(color);
                break; }
            case 'C': { // 炮：轮 + 炮管 + 炮弹
                float bx = cx - s * .28f, by = cy + s * .30f, wr = s * .26f;
                cv.drawCircle(bx, by, wr, pFill);
                pFill.setColor(color == 0xFF9B2D1A ? 0xFFFFF2D8 : 0xFF3A4750);
                cv.drawCircle(bx, by, s * .1f, pFill);
                pFill.setColor(color);
                // The barrel is rotated 30 degrees counterclockwise about the icon center; restore
                // undoes the rotation so the shot and later drawing are not rotated.
                cv.save(); cv.rotate(-30f, cx, cy);
                ir.set(bx, cy - s * .20f, cx + s * .60f, cy + s * .08f);
                cv.drawRoundRect(ir, s * .08f, s * .08f, pFill);
                cv.restore();
                cv.drawCircle(cx + s * .5f, cy - s * .42f, s * .13f, pFill);
                break; }
            case 'P': { // 兵：圆头 + 身躯 + 晶片
                cv.drawCircle(cx, cy - s * .28f, s * .21f, pFill);
                ip.moveTo(cx - s * .4f, cy + s * .5f);
                ip.quadTo(cx - s * .32f, cy - s * .04f, cx, cy - s * .08f);
                ip.quadTo(cx + s * .32f, cy - s * .04f, cx + s * .4f, cy + s * .5f);
                ip.close(); cv.drawPath(ip, pFill);
                // The shards always use this light blue regardless of side, and the icon color is
                // restored afterward.
                pFill.setColor(0xFF8FD8F2);
                drawShard(cv, cx, cy - s * .60f, s * .17f);
                drawShard(cv, cx - s * .32f, cy + s * .22f, s * .12f);
                drawShard(cv, cx + s * .32f, cy + s * .22f, s * .12f);
                pFill.setColor(color);
                break; }
            // Any type without a branch is drawn as a filled square of side 0.9 s.
            default: float h = s * .45f; cv.drawRect(cx - h, cy - h, cx + h, cy + h, pFill); break;
        }
        pLine.setStyle(Paint.Style.FILL);
        pLine.setStrokeWidth(s * .16f); pLine.setStrokeCap(Paint.Cap.BUTT); pLine.setStrokeJoin(Paint.Join.MITER);
    }
    /**
     * Draws a vertical hexagon in pFill's current color, with points at ±r vertically and sides at
     * ±0.6 r, using and overwriting the shared Path ip.
     */
    private void drawShard(Canvas cv, float x, float y, float r) {
        ip.reset(); ip.moveTo(x, y - r); ip.lineTo(x + r * .6f, y - r * .3f); ip.lineTo(x + r * .6f, y + r * .3f);
        ip.lineTo(x, y + r); ip.lineTo(x - r * .6f, y + r * .3f); ip.lineTo(x - r * .6f, y - r * .3f); ip.close();
        cv.drawPath(ip, pFill);
    }

    /** 骑乘棋子的光翼（左右两片贝塞尔翼片，浅色填充带描边）。
     *  cx/cy = 翼根中心；翼向两侧张开。 */
    private void drawWings(Canvas cv, float cx, float cy, float cell) {
        pFill.setStyle(Paint.Style.FILL);
        for (int side = -1; side <= 1; side += 2) {
            ip.reset();
            float dx = side * cell;
            ip.moveTo(cx + dx * 0.10f, cy);                                  // 根：背侧
            ip.quadTo(cx + dx * 0.44f, cy - cell * 0.42f, cx + dx * 0.66f, cy - cell * 0.16f); // 上外翼尖
            ip.quadTo(cx + dx * 0.52f, cy - cell * 0.02f, cx + dx * 0.46f, cy + cell * 0.06f); // 翼缘弧
            ip.quadTo(cx + dx * 0.40f, cy - cell * 0.01f, cx + dx * 0.33f, cy + cell * 0.08f); // 小翼尖
            ip.quadTo(cx + dx * 0.27f, cy + cell * 0.01f, cx + dx * 0.20f, cy + cell * 0.09f);
            ip.quadTo(cx + dx * 0.15f, cy + cell * 0.02f, cx + dx * 0.10f, cy);              // 收回根
            ip.close();
            pFill.setColor(0xFFF3E4B0);                                      // 浅色翼面
            cv.drawPath(ip, pFill);
            pLine.setColor(0xFF9C7B3A);                                      // 褐色描边
            pLine.setStyle(Paint.Style.STROKE); pLine.setStrokeWidth(cell * 0.022f);
            cv.drawPath(ip, pLine);
            pLine.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * A palace always spans three columns starting at palaceColLo, with diagonals from corner to
     * corner. For example, a palaceColLo of 3, a cell of 100, r0 of 0 and a depth of 3 give the
     * rectangle 300..600 by 0..300.
     */
    private void drawPalace(Canvas cv, int r0, int depth, int color) {
        int ox = game.pos.palaceColLo();
        float x0 = ox * cell, x1 = (ox + 3) * cell, y0 = r0 * cell, y1 = (r0 + depth) * cell;
        pFill.setColor(color);
        cv.drawRect(x0, y0, x1, y1, pFill);
        pLine.setColor(0x66000000); pLine.setStyle(Paint.Style.STROKE);
        pLine.setStrokeWidth(cell * 0.03f);
        cv.drawLine(x0, y0, x1, y1, pLine);
        cv.drawLine(x1, y0, x0, y1, pLine);
        pLine.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the initial press acts on the board; returning true for every event keeps this view
        // receiving the rest of the gesture.
        if (e.getAction() != MotionEvent.ACTION_DOWN) return true;
        if (game.over) return true;
        // Float division truncated to int gives the cell, so a tap at x 250 with a cell of 120
        // lands in column 2; inBoard then drops any cell outside the grid.
        int c = (int) (e.getX() / cell), r = (int) (e.getY() / cell);
        if (!game.pos.inBoard(c, r)) return true;

        // Pending steps are checked in a fixed order (poison, base, advisor, barrier), and the
        // first active one takes the tap. A failed placement still consumes the tap but leaves the
        // selection and hints unchanged.
        if (game.pendingPoison) {
            if (game.selectPoison(c, r)) {
                selR = selC = -1; legal.clear();
                invalidate();
                if (listener != null) listener.onStateChanged();
            }
            return true;
        }
        if (game.pendingBase != null) {
            if (game.placeBase(c, r)) {
                selR = selC = -1; legal.clear();
                invalidate();
                if (listener != null) listener.onStateChanged();
            }
            return true;
        }
        if (game.pendingAdvisor) {
            if (game.placeAdvisor(c, r)) {
                selR = selC = -1; legal.clear();
                invalidate();
                if (listener != null) listener.onStateChanged();
            }
            return true;
        }
        if (game.pendingBarrier) {
            if (game.placeBarrier(c, r)) {
                selR = selC = -1; legal.clear();
                invalidate();
                if (listener != null) listener.onStateChanged();
            }
            return true;
        }

        // With a selection active, a tap on a legal target moves, a tap on another own piece that
        // is not a barrier reselects, and any other tap clears the selection.
        Piece at = game.pos.at(c, r);
        if (selC >= 0) {
            Mv hit = null;
            // If several moves share the tapped cell, the first one in the list is used.
            Iterator<Mv> it = legal.iterator();
            while (it.hasNext()) {
                Mv m = it.next();
                if (m.c == c && m.r == r) { hit = m; break; }
            }
            if (hit != null) {
                game.doMove(selC, selR, hit);
                // A non-null bonus keeps the turn going from the bonus square: for example, a
                // bonus of {4,5} reselects column 4, row 5 and reloads its moves.
                if (game.bonus != null) {
                    selC = game.bonus[0]; selR = game.bonus[1];
                    legal = game.movesFor(selC, selR);
                } else { selR = selC = -1; legal.clear(); }
                invalidate();
                if (listener != null) listener.onStateChanged();
            } else if (at != null && at.s == game.turn && at.t != 'X') {
                selC = c; selR = r; legal = game.movesFor(c, r);
                invalidate();
            } else {
                selR = selC = -1; legal.clear(); invalidate();
            }
            return true;
        }
        // With no selection, only a piece of the side to move that is not a barrier can be
        // selected; any other tap does nothing.
        if (at != null && at.s == game.turn && at.t != 'X') {
            selC = c; selR = r; legal = game.movesFor(c, r);
            invalidate();
        }
        return true;
    }

}
