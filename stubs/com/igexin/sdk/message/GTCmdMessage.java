/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
