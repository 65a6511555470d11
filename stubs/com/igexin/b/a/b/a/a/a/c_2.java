/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.b.a.b.a.a.a;

import com.igexin.b.a.b.a.a.k;

/** Hears what the connection's reader and writer report. */
public interface c_2 {
    void a(k k);

    void a(com.igexin.b.a.b.e e);

    void a(Exception exception);
}
