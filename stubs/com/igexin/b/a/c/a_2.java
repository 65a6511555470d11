/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.b.a.c;

import java.util.ArrayList;
import java.util.List;

/** The SDK's log: lines are kept in memory. */
public class a_2 {
    public static final List<String> lines = new ArrayList<>();

    public static void b(String line) {
        lines.add(line);
    }
}
