package vn.lanmerex.android.utils;

/**
 * Plain enum with two constants and no extra state.
 */
public enum ImageAlign {
    NONE, TOP
}
