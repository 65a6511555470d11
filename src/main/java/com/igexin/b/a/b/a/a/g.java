/*
 * Callback that forwards to its d: a k goes to access$2500, an e posts empty message 3 on a.o, and
 * an exception is logged before a.b() runs.
 */
package com.igexin.b.a.b.a.a;

class g implements com.igexin.b.a.b.a.a.a.c_2
{

    final d a;

    g(d d)
    {
        a = d;
    }

    @Override
    public void a(k k)
    {
        d.access$2500(a, k);
    }

    @Override
    public void a(com.igexin.b.a.b.e e)
    {
        a.o.sendEmptyMessage(3);
    }

    @Override
    public void a(Exception exception)
    {
        com.igexin.b.a.c.a_2.b(d.e_3 + "|w ex = " + exception.toString());
        a.b();
    }
}
