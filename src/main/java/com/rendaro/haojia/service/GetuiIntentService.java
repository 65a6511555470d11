/*
 * Receives the push SDK's intent-service callbacks and moves their work onto the main thread. A
 * client id is forwarded to ReceiverService only when the user is logged in and the id is
 * non-empty. A pass-through payload is decoded to a string and handed to PushMessageParser. Both
 * paths post through one main-looper Handler, so parsing and service starts run on the main thread
 * whatever thread the SDK calls from.
 */
package com.rendaro.haojia.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.push.PushMessageParser;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.Logger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {
    private static final String TAG = GetuiIntentService.class.getSimpleName();

    /**
     * Created on first use by getHandler and shared by every later post.
     */
    private Handler handler;

    /**
     * 主线程Handler.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * 接收 cid.
     */
    @Override
    public void onReceiveClientId(final Context context, final String clientid) {
        Logger.logWithTag(TAG, "onReceiveClientId clientid is " + clientid);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Login state is read when the main thread runs the runnable, not when the
                // callback arrives.
                if(!MyApplication.isLoggedIn(false) || TextUtils.isEmpty(clientid)){
                    return;
                }
                Intent intent = new Intent(context, ReceiverService.class);
                intent.putExtra("clientId", clientid);
                context.startService(intent);
            }
        });
    }

    /**
     * 接收透传数据.
     */
    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        String appid = AppUtils.nonNull(msg.getAppid());
        String taskid = AppUtils.nonNull(msg.getTaskId());
        String messageid = AppUtils.nonNull(msg.getMessageId());
        byte[] payload = msg.getPayload();
        String pkg = AppUtils.nonNull(msg.getPkgName());
        String cid = AppUtils.nonNull(msg.getClientId());
        Logger.logWithTag(TAG, "onReceiveMessageData appid = " + appid + "\ntaskid = " + taskid
                + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);
        // A null payload is only logged; nothing is posted.
        if (payload == null) {
            Logger.logWarning(TAG, "receiver 透传数据 NULL");
        } else {
            // Decodes with the platform default charset, which on Android is UTF-8.
            final String s = new String(payload);
            Logger.logInfo("透传 " + s);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A new parser is made per message, so no parser state carries over between
                    // messages.
                    new PushMessageParser().parse(context, s);
                }
            });
        }
    }

    /**
     * Online state, command results and the service pid are received and ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
