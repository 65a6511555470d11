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
        // Tied to the main looper, so every branch runs on the UI thread.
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

        // Message 1 only clears flag l.
        case 1: // '\001'
            a.l = false;
            return;

        case 2: // '\002'
            d.access$2600(a, (Socket)message.obj);
            return;

        case 4: // '\004'
            a.l();
            // When k, j and i are all null, e(false) is called and neither h nor g runs.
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

        case 5: // '\005'
            if (a.j())
            {
                StringBuilder stringbuilder = (new StringBuilder()).append(d.e_3).append("|tcp already close reconnect immediately");
                com.igexin.b.a.c.a_2.b(stringbuilder.toString());
                // The message object must be a Boolean here, or the cast throws.
                com.igexin.push.core.a.e.a().e(((Boolean)message.obj).booleanValue());
                return;
            } else
            {
                StringBuilder stringbuilder1 = (new StringBuilder()).append(d.e_3).append("|reconnect will run after close");
                com.igexin.b.a.c.a_2.b(stringbuilder1.toString());
                return;
            }

        case 0: // '\0'
            // Message 0 calls f only when k() is false; otherwise it falls through with no action.
            if (!a.k())
            {
                a.f();
                return;
            }
            break;

        case 3: // '\003'
            if (a.j())
            {
                a.h();
                return;
            }
            break;
        }
    }
}
