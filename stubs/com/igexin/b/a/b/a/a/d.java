/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.b.a.b.a.a;

import android.os.Handler;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The push connection: its socket (k) with reader (j) and writer (i), driven through handler o
 * (messages: 0 connect, 1 clear the closing flag, 2 connected, 3 written, 4 close, 5 reconnect).
 */
public class d {
    static final String e_3 = "GS-TCP";
    final Handler o = new i(this);
    final List<k> received = new ArrayList<>();
    boolean l;
    Socket k;
    Object j;
    Object i;
    boolean connecting;

    /** Connection error: mark closing and close. */
    void b() {
        l = true;
        o.sendEmptyMessage(4);
    }

    /** Starts connecting. */
    void f() {
        connecting = true;
    }

    /** Closes the open socket; h() releases it afterwards. */
    void g() {
        l = true;
        try {
            k.close();
        } catch (IOException e) {
            com.igexin.b.a.c.a_2.b(e_3 + "|close ex = " + e);
        }
    }

    /** Releases the closed socket with its reader and writer. */
    void h() {
        k = null;
        j = null;
        i = null;
        l = false;
    }

    /** Whether no open socket is held. */
    boolean j() {
        return k == null || k.isClosed();
    }

    /** Whether a connection is being made or is open. */
    boolean k() {
        return connecting || !j();
    }

    /** Stops pending connection attempts. */
    void l() {
        connecting = false;
        o.removeMessages(0);
    }

    static void access$2500(d connection, k packet) {
        connection.received.add(packet);
    }

    static void access$2600(d connection, Socket socket) {
        connection.connecting = false;
        connection.k = socket;
        connection.j = new Object();
        connection.i = new Object();
    }
}
