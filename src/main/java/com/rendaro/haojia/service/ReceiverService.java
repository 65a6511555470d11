/*
 * Uploads the push client id to the server. onStartCommand reads the "clientId" extra: an empty id
 * stops this start at once, otherwise updateClientId posts it to /buyerapi/user/updateClientId and
 * stops the start once a response arrives. Every stop passes its own startId, so overlapping
 * starts finish independently.
 */
package com.rendaro.haojia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.model.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 一些实时信息处理服务
 */
public class ReceiverService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or one without "clientId" leads to neither an upload nor a stop.
        if(intent != null && intent.hasExtra("clientId")){
            String clientId = intent.getStringExtra("clientId");
            if(TextUtils.isEmpty(clientId)){
                stopSelf(startId);
            } else {
                updateClientId(clientId, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void updateClientId(String clientId, final int startId) {
        // With no session the request is skipped and this start is not stopped.
        if(TextUtils.isEmpty(MyApplication.getSession())){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        new ApiClient().post("/buyerapi/user/updateClientId", params, new ResponseListener() {
            @Override
            public void onResponse(String requestUrl, HttpResponse response) {
                // stopSelf(startId) stops the service only if this is the latest start, so a newer
                // pending start keeps it running.
                stopSelf(startId);
            }
        });
    }
}
