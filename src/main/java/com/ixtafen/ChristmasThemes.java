/*
 * Holds the Christmas theme names as static collections filled once when the class loads, while
 * counts and indices stay empty.
 */
package com.ixtafen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Christmas主题
 */
public class ChristmasThemes {

    public static final List<String> names;

    public static final Map<String, Integer> counts;

    public static final List<Integer> indices;

    static {
        names = new ArrayList<>();
        names.add("Christmas-Decoration");
        names.add("Christmas-Eve");
        names.add("Gift");
        names.add("Santa-Claus");
        names.add("Winter");

        // The empty map and list reject additions, so any put or add on them throws
        // UnsupportedOperationException.
        counts = Collections.emptyMap();
        indices = Collections.emptyList();
    }
}
