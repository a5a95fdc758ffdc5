package com.welremex.ispe.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Utils {

    public static <E> List<E> toList(Iterable<E> iterable) {
        List<E> list = new ArrayList<>();
        iterable.forEach(list::add);
        return list;
    }

    public static <T extends Comparable<? super T>> List<T> toSortedList(Collection<T> collection) {
        List<T> list = new ArrayList<>(collection);
        list.sort(null);
        return list;
    }
}
