/*
 * Mutable piece state: kind letter, side letter, base mount and hidden poison flags.
 */
package com.velnodex.velnodex;

/** 棋子。 */
public class Piece {
    public char t;            // 兵种
    public char s;            // 'r' / 'b'
    public boolean mounted = false;
    public String baseType = null;
    public boolean poison = false; // 暗兵藏毒

    public Piece(char t, char s) { this.t = t; this.s = s; }
}
