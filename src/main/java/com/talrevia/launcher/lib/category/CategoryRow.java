package com.talrevia.launcher.lib.category;

/**
 * Plain holder of an id, a position and a selected flag.
 */
final class CategoryRow {
    int id;
    int position;
    boolean selected;
}
