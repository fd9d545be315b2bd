/*
 * Compares two byte arrays element by element; two nulls count as equal, one null as unequal.
 */
package com.draletro.utils;

public class LeArrays {

    public static boolean equals(byte[] a1, byte[] a2) {
        if (a1 == a2) {
            return true;
        }
        if (a1 == null || a2 == null) {
            return false;
        }
        // Checking length first keeps the loop from indexing past a2.
        if (a1.length != a2.length) {
            return false;
        }

        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i])
                return false;
        }

        return true;
    }
}
