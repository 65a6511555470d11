/*
 * Drives d by posting message codes 0 to 5 to its handler o and idling the Robolectric main
 * looper, so each message is handled before the assertions run. The tests follow the fields
 * connecting, k, l and i, the log lines in a_2.lines, and the counters of e.a(). The second test
 * feeds a g built on the same d with a packet, an IOException and an e.
 */
package com.igexin.b.a.b.a.a;

import android.os.Looper;
import android.os.Message;

import com.igexin.b.a.c.a_2;
import com.igexin.push.core.a.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final d connection = new d();

    /**
     * This relies on o running on the main looper; idling that looper makes delivery synchronous,
     * so state can be checked as soon as send returns.
     */
    private void send(int what, Object obj) {
        connection.o.sendMessage(Message.obtain(connection.o, what, obj));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHandlerConnectsClosesAndReconnects() throws IOException {
        // Code 0 sets connecting; code 2 with a socket stores the socket in k and clears
        // connecting; another 0 while k is set leaves connecting false.
        send(0, null);
        assertTrue(connection.connecting);
        Socket socket = new Socket();
        send(2, socket);
        assertSame(socket, connection.k);
        assertFalse(connection.connecting);
        send(0, null);
        assertFalse(connection.connecting);

        // Code 5 while the socket is still open does not raise reconnectRequests; it only logs
        // that the reconnect waits for the close.
        int reconnects = e.a().reconnectRequests;
        send(5, true);
        assertEquals(reconnects, e.a().reconnectRequests);
        assertTrue(a_2.lines.get(a_2.lines.size() - 1).endsWith("|reconnect will run after close"));

        // Code 4 closes the socket and sets l, code 1 clears l, and code 3 drops k and i.
        send(4, null);
        assertTrue(socket.isClosed());
        assertTrue(connection.l);
        send(1, null);
        assertFalse(connection.l);
        send(3, null);
        assertNull(connection.k);
        assertNull(connection.i);

        // With nothing open, code 5 counts one request at once with lastImmediate set, and a later
        // code 4 counts a second one with lastImmediate false.
        send(5, true);
        assertEquals(reconnects + 1, e.a().reconnectRequests);
        assertTrue(e.a().lastImmediate);
        send(4, null);
        assertEquals(reconnects + 2, e.a().reconnectRequests);
        assertFalse(e.a().lastImmediate);
    }

    @Test
    public void theCallbackHandsOnPacketsWritesAndErrors() {
        g callback = new g(connection);
        k packet = new k();
        callback.a(packet);
        assertSame(packet, connection.received.get(0));

        Socket socket = new Socket();
        send(2, socket);
        // The error is logged at once, but the socket close goes through the handler, so the
        // looper must be idled before the close is checked.
        callback.a(new IOException("reset"));
        assertTrue(a_2.lines.get(a_2.lines.size() - 1).endsWith("|w ex = java.io.IOException: reset"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(socket.isClosed());

        // An e arriving at the callback also ends with k cleared once the looper has run.
        callback.a(new com.igexin.b.a.b.e());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(connection.k);
    }
}
