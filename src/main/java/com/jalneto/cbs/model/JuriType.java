/*
 * Holds the fixed list of jurisdiction letters that the grid picker shows and whose index it
 * returns.
 */
package com.jalneto.cbs.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plate jurisdiction letters (the second character of a plate), offered in the grid picker. The
 * picker returns an index into this list. I and O are left out, as on plates.
 */
public class JuriType {
    public static ArrayList<String> LIST = new ArrayList<String>(Arrays.asList("A", "B", "C", "D",
            "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"));
}
