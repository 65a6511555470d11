/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.b.a.b;

/** A write on the connection, passed along the codec chain. */
public class e {
}
