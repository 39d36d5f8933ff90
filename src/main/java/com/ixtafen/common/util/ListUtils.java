/*
 * Factory methods for new, empty ArrayLists and HashSets. Each is returned either as the concrete
 * type or as the List or Set interface, and the element type is inferred at the call site.
 */
package com.ixtafen.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Empty collections with the element type taken from the assignment.
 */
public class ListUtils {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> HashSet<T> newHashSet() {
        return new HashSet<>();
    }

    public static <T> Set<T> newSet() {
        return new HashSet<>();
    }
}
