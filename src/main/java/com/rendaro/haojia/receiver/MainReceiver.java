/*
 * Turns a broadcast that carries a NextIntent into an activity launch. buildReceiverIntent packs a
 * type code and the NextIntent under this receiver's action, and onReceive acts only on type 1000.
 * There it starts the intent the NextIntent builds, or, when it builds none, opens MainActivity
 * with the NextIntent's type and value attached.
 */
package com.rendaro.haojia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.MainActivity;
import com.rendaro.haojia.data.NextIntent;

/**
 * 主页消息广播接收器
 */
public class MainReceiver extends BroadcastReceiver {

    /**
     * Builds the broadcast onReceive expects: only type 1000 is acted on, and "data" must hold a
     * NextIntent, which travels as a Parcelable.
     */
    public static Intent buildReceiverIntent(int type, NextIntent intent){
        Intent ret = new Intent();
        ret.setAction("com.rendaro.haojia.MainReceiver");
        ret.putExtra("type", type);
        ret.putExtra("data", intent);
        return ret;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "type" extra reads as 0 and falls into the default branch, so the broadcast is
        // ignored.
        int type = intent.getIntExtra("type", 0);
        switch (type){
            case 1000:
                Parcelable data = intent.getParcelableExtra("data");
                // Anything other than a NextIntent under "data", including no extra at all, is
                // dropped without a launch.
                if(data != null && data instanceof NextIntent){
                    NextIntent nextIntent = (NextIntent) data;
                    Intent next = nextIntent.buildIntent(context);
                    if (next != null) {
                        // NEW_TASK is required because the context is the receiver's context, not
                        // an activity.
                        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(next);
                    } else {
                        startMainActivity(context, nextIntent.getType(), nextIntent.getValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startMainActivity(Context context, String type, String value){
        NextIntent nextIntent = new NextIntent(type, value);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", 100);
        intent.putExtra("nextIntent", nextIntent);
        // SINGLE_TOP is added only when a MainActivity already exists, so one at the top of the
        // stack is reused instead of a second copy being stacked.
        if (MyApplication.hasActivity(MainActivity.class.getName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
