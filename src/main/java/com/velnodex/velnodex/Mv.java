/*
 * One move: target column and row, plus an optional special-action tag.
 */
package com.velnodex.velnodex;

/** 走法：目标格与可选的特殊动作。 */
public class Mv {
    public int c, r;
    public String special;
    public Mv(int c, int r, String special) { this.c = c; this.r = r; this.special = special; }
}
