/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.b.a.b.a.a;

/** A packet read from the connection. */
public class k {
}
