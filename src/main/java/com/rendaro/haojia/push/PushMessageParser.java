/*
 * Turns a raw push payload string into a local notification. The payload is parsed twice: first as
 * PushData only to read its push type, then, for the one handled type, as PushMessage to reach its
 * render info and content.
 */
package com.rendaro.haojia.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.data.NextIntent;
import com.rendaro.haojia.data.PushData;
import com.rendaro.haojia.data.PushMessage;
import com.rendaro.haojia.data.PushMessageRenderInfo;
import com.rendaro.haojia.receiver.MainReceiver;
import com.rendaro.haojia.thirdparty.Logger;

public class PushMessageParser {


    public void parse(Context context, String payload) {
        Logger.logWithTag("PushMessageParser", "透传数据 " + payload);
        PushData pushData = ApiClient.parseString(payload, PushData.class);
        // A payload that fails to parse or has no push type is dropped.
        if (pushData == null || TextUtils.isEmpty(pushData.getPushType())) {
            return;
        }

        switch (pushData.getPushType()) {
            case "hjtongzhi":
                handleMessage(context, payload);
                break;
            // Any other push type is ignored and shows nothing.
            default:
        }
    }

    private void handleMessage(Context context, String payload) {
        PushMessage msg = ApiClient.parseString(payload, PushMessage.class);
        if (msg != null) {
            PushMessageRenderInfo renderInfo = msg.getRenderInfo();
            // Without render info there is no jump target, so no notification is shown.
            if (renderInfo != null) {
                Intent receiverIntent = MainReceiver.buildReceiverIntent(1000,
                        new NextIntent(renderInfo.getJumpType(), renderInfo.getJumpValue()));
                // The title is a fixed string, so the empty-title check in showNotification
                // passes; the body is extInfo element 3, or empty.
                new PushNotificationHelper().showNotification("好价通知", msg.getMsgContent(), receiverIntent);
            }
        }
    }

}
