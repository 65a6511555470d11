/*
 * Shows the app-update prompt as a DialogFragment built from a RespVersionMessage in its
 * arguments. showUpdateDialog stores the message and shows the fragment, and onCreateDialog reads
 * it back. It then builds either an optional dialog or a forced one that cannot be cancelled or
 * backed out of. Both update buttons hand the download URL and a file name to DownloadHelper. On
 * dismissal while still attached, a forced update broadcasts action_exit_app locally, and an
 * optional one finishes the host if it is an UpdateDialogActivity.
 */
package com.rendaro.haojia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.activity.UpdateDialogActivity;
import com.rendaro.haojia.helper.DownloadHelper;
import com.rendaro.haojia.model.resp.RespVersionMessage;

import java.io.Serializable;

public class UpdateDialogFragment extends DialogFragment {
    /**
     * Set only when onCreateDialog builds the forced dialog; onDismiss reads it to choose between
     * the exit broadcast and finishing the host.
     */
    private boolean forceUpdate;

    public static void showUpdateDialog(Activity activity, RespVersionMessage versionMessage) {
        UpdateDialogFragment dialogFragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        // The message travels in the arguments bundle, so a fragment recreated by the system can
        // rebuild the same dialog from it.
        args.putSerializable("versionMessage", versionMessage);
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getFragmentManager(), "updateDialog");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setBackgroundColor(getResources().getColor(R.color.debug1));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null when the arguments are missing, hold no RespVersionMessage, or carry a status
        // other than new or forced update.
        Dialog dialog = null;
        final Bundle args = getArguments();
        if (args != null) {
            Object o = args.getSerializable("versionMessage");
            if (o != null && o instanceof RespVersionMessage) {
                RespVersionMessage versionMessage = (RespVersionMessage) o;
                switch (versionMessage.getUpdatestatus()) {
                    case RespVersionMessage.STATUS_NEW_UPDATE:
                        dialog = createOptionalDialog(versionMessage);
                        break;
                    case RespVersionMessage.STATUS_FORCE_UPDATE:
                        // Set again on every dialog creation, so a recreated fragment recovers the
                        // flag from its arguments.
                        forceUpdate = true;
                        dialog = createForcedDialog(versionMessage);
                        break;
                }
            }
        }
        return dialog;
    }

    private Dialog createOptionalDialog(final RespVersionMessage versionMessage) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("有新版本")
                .setMessage(versionMessage.getMsg())
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog dismisses itself after a button click, so onDismiss also
                        // runs once the download has been queued.
                        downloadApk(versionMessage);
                    }
                });
        dialog = builder.create();
        return dialog;
    }

    private Dialog createForcedDialog(final RespVersionMessage versionMessage) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("有新版本")
                .setMessage(versionMessage.getMsg())
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MyApplication.getAppContext(), "开始下载新版本...", Toast.LENGTH_LONG).show();
                        // The dialog then dismisses itself and onDismiss, seeing forceUpdate,
                        // sends action_exit_app while DownloadManager carries on with the
                        // download.
                        downloadApk(versionMessage);
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing here also reaches onDismiss, which sends action_exit_app
                        // because forceUpdate is set.
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        // Together with setCancelable(false) and the key listener below, this leaves the two
        // buttons as the only way to close the forced dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for Back consumes it; other keys fall through to default
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    private void downloadApk(RespVersionMessage versionMessage) {
        // The file name is the app name followed by the server version, e.g. app name App and
        // version 2.1 give App2.1.apk.
        DownloadHelper.getInstance().downloadApk(MyApplication.getAppContext(), versionMessage.getUrl(), MyApplication.getAppContext().getString(R.string.app_name) + versionMessage.getVersion() + ".apk");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog torn down with its activity, as on a configuration change, was not answered;
        // the recreated activity shows it again.
        if (getActivity() == null) {
            return;
        }
        if (forceUpdate) {
            Intent intent = new Intent("action_exit_app");
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
        } else {
            Activity activity = getActivity();
            // An optional update shown inside UpdateDialogActivity closes that activity; a dialog
            // shown over any other activity leaves it open.
            if (activity != null && (activity instanceof UpdateDialogActivity)) {
                getActivity().finish();
            }
        }
    }
}
