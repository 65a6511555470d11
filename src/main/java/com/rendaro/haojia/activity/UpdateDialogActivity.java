/*
 * Shows the update dialog in an activity of its own, so it can be opened from the application
 * context and not only from a running screen. start() passes the version data as a serializable
 * extra, and onCreate() reads it back and hands it to UpdateDialogFragment.
 */
package com.rendaro.haojia.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.fragment.UpdateDialogFragment;
import com.rendaro.haojia.model.resp.RespVersionMessage;

public class UpdateDialogActivity extends BaseActivity {

    public static void start(RespVersionMessage versionMessage) {
        Intent intent = new Intent(MyApplication.getAppContext(), UpdateDialogActivity.class);
        intent.putExtra("versionMessage", versionMessage);
        // NEW_TASK is needed because the start comes from the application context and not from an
        // activity. NO_ANIMATION pairs with the zero transition in finish(), so the activity
        // neither animates in nor out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        MyApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RespVersionMessage versionMessage = (RespVersionMessage) getIntent().getSerializableExtra("versionMessage");
        UpdateDialogFragment.showUpdateDialog(this, versionMessage);
    }

    @Override
    protected void initContent() {

    }

    @Override
    public void finish() {
        // Zero animations must be set before super.finish() so the close transition is suppressed.
        overridePendingTransition(0, 0);
        super.finish();
    }
}
