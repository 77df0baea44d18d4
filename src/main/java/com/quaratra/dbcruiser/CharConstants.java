package com.quaratra.dbcruiser;

/**
 * The printable ASCII range that CharTable describes.
 */
class CharConstants {

    static final char FIRST_CHAR = ' ';
    static final int CHAR_COUNT = 95;
}
