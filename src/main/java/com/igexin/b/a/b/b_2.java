package com.igexin.b.a.b;

public abstract class b_2
{

    protected b_2 d;
    protected b_2 e;
    protected String c;
    protected boolean f_2;

    public b_2(String s, boolean flag)
    {
        f_2 = flag;
        c = s;
    }

    /**
     * d and e are the next and previous nodes in the chain.
     */
    public abstract Object a(e e, d d, Object obj);

    // inserts this node directly after the given one
    protected final void a(b_2 codec)
    {
        if (codec == null)
            return;
        b_2 oldNext = codec.d;
        codec.d = this;
        e = codec;
        d = oldNext;
    }

    // unlinks every following node, unless this node is kept and flag is false
    public void a(boolean flag)
    {
        // When f_2 is set, the chain after this node is kept unless flag is true.
        if (!f_2 || flag)
        {
            while (d != null)
            {
                b_2 following = d.d;
                d.d = null;
                d = following;
            }
        }
    }

    public abstract Object c(e e, d d, Object obj);

    // the following nodes are applied first, then this one
    public final Object d(e e, d d, Object obj)
    {
        // Checked at every level of the recursion, so a node that returns null fails at the node
        // before it.
        if (obj == null)
            throw new NullPointerException("Nothing to encode!");
        Object input;
        // Recursion runs to the end of the chain first, so the last node is applied first and this
        // node last.
        if (this.d != null)
            input = this.d.d(e, d, obj);
        else
            input = obj;
        return a(e, d, input);
    }
}
