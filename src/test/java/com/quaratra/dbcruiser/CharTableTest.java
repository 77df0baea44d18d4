/*
 * Checks that CharTable.toIndices and CharTable.charAt undo each other on a mix of printable
 * characters, and that 1000 calls of nextUniqueId give 1000 different ids.
 */
package com.quaratra.dbcruiser;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.junit.Test;

public class CharTableTest {

    @Test
    public void toIndicesAndCharAtAgree() {
        String text = " Az09~!";
        int[] indices = CharTable.toIndices(text);
        for (int i = 0; i < text.length(); i++) {
            assertEquals(text.charAt(i), CharTable.charAt(indices[i]));
        }
    }

    @Test
    public void nextUniqueIdNeverRepeats() {
        HashSet ids = new HashSet();
        for (int i = 0; i < 1000; i++) {
            ids.add(CharTable.nextUniqueId());
        }
        assertEquals(1000, ids.size());
    }
}
