/*
 * The element type is inferred at the call site, so callers need not repeat it.
 */
package com.dorlerex.textbuster.util;

import java.util.ArrayList;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
