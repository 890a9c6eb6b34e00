package com.obmeNex;

/**
 * Holds only the flag that WarnTask reads: true skips one warning. Nothing starts a screen of this
 * name and the manifest has none, so it is a plain class.
 */
public class BlackActivity {

    static boolean black_cks;
}
