/*
 * Handler that turns message codes into calls on a shared d: 1 clears its l flag, 2 passes a
 * Socket, 4 and 5 decide reconnection, 0 and 3 run guarded steps.
 */
package com.igexin.b.a.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.Socket;

class i extends Handler
{

    final d a;

    public i(d d)
    {
        // Binding to the main looper makes handleMessage run on the main thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        a = d;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;

        case 1:
            a.l = false;
            return;

        case 2:
            // message.obj must hold a Socket here, or the cast throws ClassCastException.
            d.access$2600(a, (Socket)message.obj);
            return;

        case 4:
            a.l();
            // With k, j and i all null, reconnection goes to the push core with false instead of
            // calling h or g.
            if (a.k == null && a.j == null && a.i == null)
            {
                com.igexin.push.core.a.e.a().e(false);
                return;
            }
            if (a.j())
                a.h();
            else
                a.g();
            return;

        case 5:
            if (a.j())
            {
                com.igexin.b.a.c.a_2.b(d.e_3 + "|tcp already close reconnect immediately");
                // obj must be a non-null Boolean here, since unboxing null throws.
                com.igexin.push.core.a.e.a().e(((Boolean)message.obj).booleanValue());
                return;
            } else
            {
                com.igexin.b.a.c.a_2.b(d.e_3 + "|reconnect will run after close");
                return;
            }

        case 0:
            if (!a.k())
            {
                a.f();
                return;
            }
            break;

        case 3:
            if (a.j())
            {
                a.h();
                return;
            }
            break;
        }
    }
}
