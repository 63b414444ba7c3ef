/*
 * Supplies every player-facing string in Chinese or English: small helpers name sides, piece
 * kinds, base types and maps, and t() picks a template by key and fills it with positional
 * arguments. Each method takes the language code first, and only "zh" selects Chinese. The helpers
 * compose: piece() builds on sideShort() and type(), and sideName() builds on sideShort(). No
 * state is kept, so calls can come in any order.
 */
package com.velnodex.velnodex;

/** 所有面向玩家的文本与语言映射。 */
public final class Msg {
    private Msg() {}
    /**
     * Any code other than "zh", including null, falls through to English, because equals is called
     * on the literal.
     */
    private static boolean isZh(String lang) { return "zh".equals(lang); }

    public static String sideShort(String lang, char c) {
        // Only Position.RED counts as the white side; every other char, including 'b' or a stray
        // value, is labelled black.
        return isZh(lang) ? (c == Position.RED ? "白" : "黑") : (c == Position.RED ? "White" : "Black");
    }
    public static String sideName(String lang, char c) {
        // Only Chinese adds the side suffix; in English the full and short names are the same
        // word.
        return isZh(lang) ? sideShort(lang, c) + "方" : sideShort(lang, c);
    }
    public static String type(String lang, char k) {
        if (isZh(lang)) {
            switch (k) {
                case 'K': return "王"; case 'R': return "车"; case 'H': return "马";
                case 'C': return "炮"; case 'P': return "兵"; case 'A': return "士";
                // Any letter not listed, such as a barrier marker, gets the barrier label rather
                // than an error.
                case 'B': return "象"; default: return "障";
            }
        }
        switch (k) {
            case 'K': return "King"; case 'R': return "Rook"; case 'H': return "Knight";
            case 'C': return "Cannon"; case 'P': return "Pawn"; case 'A': return "Advisor";
            case 'B': return "Bishop"; default: return "Barrier";
        }
    }
    public static String piece(String lang, char side, char k) {
        // Chinese joins side and kind with no space, while English puts a space between them, e.g.
        // "White Rook".
        return isZh(lang) ? sideShort(lang, side) + type(lang, k) : sideShort(lang, side) + " " + type(lang, k);
    }
    public static String base(String lang, String t) {
        if ("mount".equals(t)) return isZh(lang) ? "飞马" : "Pegasus";
        if ("swap".equals(t)) return isZh(lang) ? "移动攻击◆" : "Strike ◆";
        // Every value other than "mount" or "swap", including null, is given the Decoy label.
        return isZh(lang) ? "变换替死◇" : "Decoy ◇";
    }
    public static String map(String lang, int i) {
        // The Chinese form indexes a three-character string, so i must be 0 to 2 or charAt throws;
        // English just shows i + 1, e.g. 1 gives "Map 2".
        return isZh(lang) ? "地图" + "①②③".charAt(i) : "Map " + (i + 1);
    }

    /** 模板化消息：键 + 格式化参数。 */
    public static String t(String lang, String key, Object... a) {
        // An unknown key comes back from zh()/en() as itself, so the key text is then used as the
        // format string.
        String tpl = isZh(lang) ? zh(key) : en(key);
        // Templates use %1$s and %2$s placeholders, so surplus arguments are ignored, but a
        // missing argument makes String.format throw MissingFormatArgumentException.
        return String.format(tpl, a);
    }
    private static String zh(String key) {
        switch (key) {
            // 开局
            case "opening_poison": return "开局(%1$s):%2$s先点己方一个兵设为暗毒兵。";
            case "opening_nopoison": return "开局(%1$s,无毒兵)。%2$s先。";
            case "poison_set": return "%1$s毒兵已定。";
            case "poison_both": return "双方毒兵已定,开局!%1$s先。";
            // 吃子 / 状态
            case "check": return "将军!%1$s需应将";
            case "checkmate": return "将死!%1$s胜";
            case "king_captured": return "王被吃,终局。";
            case "stalemate": return "无子可动(逼和),和棋";
            case "king_poison": return "%1$s王踩毒,负!";
            case "fish_poison": return "%1$s钓鱼吃到藏毒兵,士同归于尽!";
            case "fish_eat": return "%1$s钓鱼吃兵 → 在九宫安放新士";
            case "advisor_void": return "九宫无空位,新士作废";
            case "advisor_placed": return "新士落%1$s(再生一士)";
            case "poison_mutual": return "%1$s吃到藏毒兵,同归于尽!";
            case "mount_made": return "%1$s%2$s成飞马底座,可越线+折射!";
            case "shield_decoy": return "%1$s变换替死,%2$s替死!攻击化解";
            case "swap_move": return "%1$s换位与%2$s(可走两步)";
            // 选底座 / 障碍
            case "base_prompt_bishop": return "吃子→点一个己方象安放%1$s底座";
            case "base_prompt_any": return "吃子→点一个己方棋子安放%1$s底座";
            case "barrier_prompt": return "%1$s点高亮格安放障(落在%2$s区)";
            case "base_got": return "%1$s获%2$s底座";
            case "base_none": return "无可安放%1$s底座的棋子,作废";
            case "barrier_placed": return "障▣落%1$s";
            case "barrier_none": return "九宫/外圈无空位,障作废";
            case "poison_prompt": return "%1$s点己方一个兵设为暗毒兵。";
            // Falling back to the key keeps a missing translation visible on screen instead of
            // showing blank text.
            default: return key;
        }
    }
    private static String en(String key) {
        switch (key) {
            case "opening_poison": return "Game start (%1$s): %2$s — tap one of your pawns to set a hidden poison pawn.";
            case "opening_nopoison": return "Game start (%1$s, no poison). %2$s moves first.";
            case "poison_set": return "%1$s's poison pawn is set.";
            case "poison_both": return "Both poison pawns set — game on! %1$s moves first.";
            case "check": return "Check! %1$s must respond";
            case "checkmate": return "Checkmate! %1$s wins";
            case "king_captured": return "King captured — game over.";
            case "stalemate": return "No legal move (stalemate) — draw";
            case "king_poison": return "%1$s king stepped on poison — defeat!";
            case "fish_poison": return "%1$s fished a poison pawn — the advisor perishes too!";
            case "fish_eat": return "%1$s fishes a pawn → place a new advisor in the palace";
            case "advisor_void": return "No empty palace cell — new advisor discarded";
            case "advisor_placed": return "New advisor at %1$s (reborn)";
            case "poison_mutual": return "%1$s ate a poison pawn — both perish!";
            case "mount_made": return "%1$s at %2$s becomes a Pegasus base — can cross lines and refract!";
            case "shield_decoy": return "%1$s triggers Decoy — %2$s dies in its place! Attack neutralized.";
            case "swap_move": return "%1$s swaps with %2$s (may move twice)";
            case "base_prompt_bishop": return "Capture → tap one of your bishops to mount the %1$s base";
            case "base_prompt_any": return "Capture → tap one of your pieces to mount the %1$s base";
            case "barrier_prompt": return "%1$s — tap a highlighted cell to place a barrier (in %2$s's zone)";
            case "base_got": return "%1$s gains the %2$s base";
            case "base_none": return "No piece available for the %1$s base — discarded";
            case "barrier_placed": return "Barrier ▣ at %1$s";
            case "barrier_none": return "No empty palace/ring cell — barrier discarded";
            case "poison_prompt": return "%1$s — tap one of your pawns to set a hidden poison pawn.";
            default: return key;
        }
    }
}
