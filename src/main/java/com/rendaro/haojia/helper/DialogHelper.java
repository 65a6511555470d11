/*
 * Builds, shows and tracks AlertDialogs so their owner can close them all at once. Both confirm
 * variants pass their arguments to showCustomDialog with cancelling turned off and differ only in
 * whether a title is set. Each shown dialog is appended to an internal list, which dismissAll
 * empties by dismissing and removing every non-null entry.
 */
package com.rendaro.haojia.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogHelper {
    /**
     * Every dialog shown by this instance stays listed until dismissAll, including ones the user
     * has already closed.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    public void showConfirmDialog(Context context, String message, String positiveButtonText, String negativeButtonText,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // A null title with cancelable and canceledOnTouchOutside both false means only the two
        // buttons close the dialog.
        showCustomDialog(context, null, message, false, false, positiveButtonText, negativeButtonText, positiveListener, negativeListener);
    }

    public void showTitledConfirmDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText,
                                        DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showCustomDialog(context, title, message, false, false, positiveButtonText, negativeButtonText, positiveListener, negativeListener);
    }

    public void showCustomDialog(Context context, String title, String message, boolean cancelable, boolean canceledOnTouchOutside,
                                 String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, positiveListener)
                .setNegativeButton(negativeButtonText, negativeListener)
                .create();
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        this.dialogs.add(dialog);
    }

    @MainThread
    public void dismissAll() {
        Iterator<Dialog> iterator = this.dialogs.iterator();
        while (iterator.hasNext()) {
            Dialog dialog = iterator.next();
            if (dialog != null) {
                dialog.dismiss();
                iterator.remove();
            }
        }
    }
}
