/*
 * Base for the app's fragments. It splits onResume into a one-time first-resume hook and a hook
 * for later resumes. On pause it dismisses the dialogs that subclasses put in the shared dialogs
 * list. It starts activities only while the fragment is attached, and logs an
 * IllegalStateException instead of throwing it.
 */
package com.rendaro.haojia.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.rendaro.haojia.thirdparty.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getName();
    /**
     * Subclasses add dialogs here; onPause dismisses and removes each non-null entry.
     */
    protected final List<Dialog> dialogs = new ArrayList<>();
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void dismissDialogs() {
        Iterator<Dialog> iterator = this.dialogs.iterator();
        while (iterator.hasNext()) {
            Dialog dialog = iterator.next();
            if (dialog != null) {
                dialog.dismiss();
                // Removing through the iterator avoids a ConcurrentModificationException; null
                // entries are skipped and stay in the list.
                iterator.remove();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResume is cleared after the hook, so onFirstResume runs once per instance and every
        // later resume calls onResumed.
        if (firstResume) {
            onFirstResume();
            firstResume = false;
        } else {
            onResumed();
        }
    }

    protected void onFirstResume() {
    }

    protected void onResumed() {
    }

    @Override
    public void onPause() {
        dismissDialogs();
        super.onPause();
    }

    protected boolean isNotAdded() {
        return !isAdded();
    }

    @Override
    public void startActivity(Intent intent) {
        // A detached fragment has no host to start from, so the call is dropped silently.
        if (!isNotAdded()) {
            try {
                super.startActivity(intent);
            } catch (IllegalStateException e) {
                Logger.logException(TAG, e);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!isNotAdded()) {
            try {
                super.startActivityForResult(intent, requestCode);
            } catch (IllegalStateException e) {
                Logger.logException(TAG, e);
            }
        }
    }
}
