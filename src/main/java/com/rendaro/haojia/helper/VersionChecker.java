/*
 * Asks the server whether a newer app version exists and, if so, shows the update prompt. check
 * requests at once, or when the manual flag is set, only when the stored check date lies more than
 * one day-number behind today. The response listener stores today's date and parses a
 * RespVersionMessage. For an update it shows UpdateDialogFragment over the remembered activity, or
 * starts UpdateDialogActivity when that activity is gone or finishing.
 */
package com.rendaro.haojia.helper;

import android.app.Activity;
import android.widget.Toast;

import com.rendaro.common.util.AppInfo;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.UpdateDialogActivity;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.fragment.UpdateDialogFragment;
import com.rendaro.haojia.model.HttpResponse;
import com.rendaro.haojia.model.resp.RespVersionMessage;
import com.rendaro.haojia.thirdparty.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionChecker {
    private final boolean manual;
    /**
     * Held weakly so a pending request does not keep a closed activity reachable.
     */
    private final WeakReference<Activity> activityRef;

    public VersionChecker() {
        // With no activity and manual false, every check requests immediately and any update
        // prompt goes through UpdateDialogActivity.
        this(null, false);
    }

    public VersionChecker(Activity activity, boolean manual) {
        this.activityRef = new WeakReference<>(activity);
        this.manual = manual;
    }

    public void check() {
        if (!manual) {
            requestVersion();
            return;
        }
        String date = PrefsHelper.getPrefs().getString("version_check_date", "0");
        String todayDate = AppUtils.today();
        // A date that fails to parse keeps its default; a bad stored date and a bad today give 0 -
        // (-1) = 1, so no request is sent.
        int lastDate = -1;
        int today = 0;
        try {
            lastDate = Integer.parseInt(date);
        } catch (NumberFormatException e) {
        }
        try {
            today = Integer.parseInt(todayDate);
        } catch (NumberFormatException e) {
        }
        // Dates compare as integers: stored 998 and today 1000 give 2 and trigger a request, while
        // stored 999 gives 1 and does not; the default stored value 0 triggers one for any today
        // above 1.
        boolean updateCheck = today - lastDate > 1;
        if (updateCheck) {
            requestVersion();
        }
    }

    private void requestVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("version", AppInfo.getInstance().versionName);
        List<ResponseListener> listeners = new ArrayList<>();
        listeners.add(createCallback(this.manual));
        ApiClient api = new ApiClient();
        api.post("/buyerapi/common/getVersion", params, listeners);
    }

    private ResponseListener createCallback(final boolean manual) {
        return new ResponseListener() {
            // Today's date is saved before the result is examined, so a response with result false
            // still counts as today's check and delays the next throttled one.
            @Override
            public void onResponse(String json, HttpResponse response) {
                // 更新最新检查日期
                PrefsHelper.put("version_check_date", AppUtils.today());

                // 检查是否需要更新
                if (response.result) {
                    RespVersionMessage versionMessage = ApiClient.parseElement(response.data, RespVersionMessage.class);
                    if (versionMessage != null) {
                        switch (versionMessage.getUpdatestatus()) {
                            case RespVersionMessage.STATUS_NEW_UPDATE:
                            case RespVersionMessage.STATUS_FORCE_UPDATE:
                                // 强制升级
                                if (RespVersionMessage.STATUS_FORCE_UPDATE.equals(versionMessage.getUpdatestatus())) {
                                    // Resetting to 0 replaces the date saved above, so the next
                                    // throttled check requests again and the forced prompt keeps
                                    // coming back.
                                    PrefsHelper.put("version_check_date", "0");
                                }
                                Activity activity = activityRef.get();
                                // UpdateDialogActivity.start is used when there is no live
                                // activity to host the fragment.
                                if (activity == null || activity.isFinishing()) {
                                    UpdateDialogActivity.start(versionMessage);
                                } else {
                                    UpdateDialogFragment.showUpdateDialog(activity, versionMessage);
                                }
                                break;
                            case RespVersionMessage.STATUS_NO_UPDATE:
                                // 手动检查更新
                                if (!manual) {
                                    Toast.makeText(MyApplication.getAppContext(), "此版本已经是最新版本", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                }
            }
        };
    }
}
