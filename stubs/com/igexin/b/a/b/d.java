/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.b.a.b;

/** The session a codec chain encodes for. */
public class d {
}
