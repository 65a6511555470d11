/*
 * Checks how b_2 links and runs a chain through a Node subclass whose a adds the node's name to
 * the value and whose c returns the value unchanged, so the encoded string records which nodes ran
 * and in what order. Each test links nodes with after, then asserts on the d and e fields and on
 * what d returns.
 */
package com.igexin.b.a.b;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class CodecChainTest {

    /** Appends its name to what the following nodes made. */
    static class Node extends b_2 {
        Node(String name, boolean kept) {
            super(name, kept);
        }

        @Override
        public Object a(e e, d d, Object obj) {
            return obj + c;
        }

        @Override
        public Object c(e e, d d, Object obj) {
            return obj;
        }

        void after(b_2 node) {
            a(node);
        }
    }

    @Test
    public void nodesInsertAfterAnotherAndEncodeFromTheEndOfTheChain() {
        // Both later nodes are linked after first, with second linked last, so the test expects
        // second to sit between first and third.
        Node first = new Node("1", false), third = new Node("3", false), second = new Node("2", false);
        third.after(first);
        second.after(first);
        assertSame(second, first.d);
        assertSame(first, second.e);
        assertSame(third, second.d);
        // Tracing 'x' from the end of the chain: third gives x3, second gives x32, and first gives
        // x321.
        assertEquals("x321", first.d(new e(), new d(), "x"));
        try {
            // A null input must fail with this exact message; if it passed through, Node.a would
            // yield the string null1 instead.
            first.d(new e(), new d(), null);
            fail("null was encoded");
        } catch (NullPointerException refused) {
            assertEquals("Nothing to encode!", refused.getMessage());
        }
    }

    @Test
    public void unlinkingSparesAKeptChainUnlessForced() {
        Node kept = new Node("k", true), next = new Node("n", false), last = new Node("l", false);
        last.after(kept);
        next.after(kept);
        // kept was built with true, so a(false) is expected to leave its link to next, and only
        // a(true) to clear both kept.d and next.d.
        kept.a(false);
        assertSame(next, kept.d);
        kept.a(true);
        assertNull(kept.d);
        assertNull(next.d);

        Node plain = new Node("p", false), follower = new Node("f", false);
        follower.after(plain);
        // plain was built with false, so a(false) alone unlinks it.
        plain.a(false);
        assertNull(plain.d);
    }
}
