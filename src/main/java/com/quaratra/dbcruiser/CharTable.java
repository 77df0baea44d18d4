package com.quaratra.dbcruiser;

/**
 * Table of consecutive characters starting at a base character, with
 * conversion of strings into offsets from that base. Also hands out ids
 * made unique by the clock and a counter.
 */
class CharTable {

    private static final String EMPTY = "";
    private static long counter = 0l;

    synchronized static String nextUniqueId() {
        long time = System.currentTimeMillis();
        return String.valueOf(time) + EMPTY + String.valueOf(counter++);
    }

    private static volatile char[] table = null;

    public static char charAt(int i) {
        if (table == null) initTable();
        return table[i];
    }

    private static void initTable() {
        char[] chars = new char[CharConstants.CHAR_COUNT];
        for (int i = 0; i < CharConstants.CHAR_COUNT; i++) {
            chars[i] = (char)(i + CharConstants.FIRST_CHAR);
        }
        table = chars;
    }

    public char[] getTable() {
        if (table == null) initTable();
        return table;
    }

    public static int[] toIndices(String s) {
        int[] indices = new int[s.length()];

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // index is the char's offset from the table's first char
            indices[i] = ((int)c - CharConstants.FIRST_CHAR);
        }

        return indices;
    }
}
