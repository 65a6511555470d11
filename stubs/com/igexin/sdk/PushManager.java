/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * initialize starts the push service and gives this install a client id, kept in the SDK's
 * prefs; once an intent service is registered, the client id is delivered to it.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private String clientId;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
        SharedPreferences prefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        deliverClientId(context);
    }

    public String getClientid(Context context) {
        return clientId;
    }

    private void deliverClientId(Context context) {
        if (clientId != null && intentService != null) {
            Intent intent = new Intent(context, intentService);
            intent.setAction(GTIntentService.ACTION_CLIENT_ID);
            intent.putExtra("clientid", clientId);
            context.startService(intent);
        }
    }
}
