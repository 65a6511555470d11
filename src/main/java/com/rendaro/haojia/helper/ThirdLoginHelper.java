/*
 * Runs third-party sign-in through ShareSDK for WeChat, QQ or Sina Weibo and reports the user's
 * profile to a LoginCallback as JSON. login records a numeric thirdType for the chosen platform
 * and asks that platform for the user. ShareSDK answers through the PlatformActionListener
 * methods, which pack the outcome into a Message and pass it to handleMessage through UIHandler.
 * handleMessage turns success into a LoginInfo JSON string for the callback, and some errors and
 * every cancellation into toasts. unionId and thirdType are set earlier in the flow and read when
 * the JSON is built, so one instance should serve one login at a time.
 */
package com.rendaro.haojia.helper;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.model.BaseModel;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.mob.MobSDK;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ThirdLoginHelper implements Handler.Callback, PlatformActionListener {
    /**
     * Filled from the completion data in onComplete; when that data is null or empty it keeps its
     * previous value, initially empty.
     */
    private String unionId = "";
    private String openId = "";
    private String platformName;
    private String userName;
    private String userIcon;
    /**
     * Platform code sent with the login info: 1 for QQ, 2 for WeChat, 3 for Sina Weibo.
     */
    private String thirdType;
    private LoginCallback callback;

    public void login(String type) {
        MobSDK.init(MyApplication.getAppContext(), "YOUR_MOBSDK_APP_KEY", "");
        switch (type) {
            case "Wechat":
                thirdType = "2";
                authorize(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case "QQ":
                thirdType = "1";
                authorize(ShareSDK.getPlatform(QQ.NAME));
                break;
            case "SinaWeibo":
                thirdType = "3";
                authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            // An unknown type starts nothing, so neither the callback nor a toast follows.
            default:
                break;
        }
    }

    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        // Removing the stored account forces a new authorization; showUser(null) then requests the
        // signed-in user's own data, and the outcome arrives in onComplete, onError or onCancel.
        plat.removeAccount(true);
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // 成功
        Message msg = new Message();
        // Every message uses what 2; handleMessage tells outcomes apart only by arg1, with 1 for
        // success, 2 for error and 3 for cancel.
        msg.what = 2;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        if (hashMap != null && !hashMap.isEmpty()) {
            // The cast expects a String; a missing unionid key sets unionId to null.
            unionId = (String) hashMap.get("unionid");
        }
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // 失败
        throwable.printStackTrace();
        // The account is cleared on failure too, so the next attempt starts a new authorization.
        platform.removeAccount(true);
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onCancel(Platform platform, int action) {
        // 取消
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1: {
                // Success carries the Platform, whose stored profile supplies the JSON fields.
                String resp = buildLoginInfoJson((Platform) msg.obj);
                if(callback !=null){
                    callback.onResult(resp);
                }
                break;
            }
            case 2: {
                // Errors are matched by exception class name; only the three WeChat client and
                // support exceptions produce a message, and any other error is silent.
                String name = msg.obj.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(name)
                        || "WechatTimelineNotSupportedException".equals(name)
                        || "WechatFavoriteNotSupportedException".equals(name)) {
                    Toast.makeText(MyApplication.getAppContext(), "请安装微信客户端", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case 3: {
                Toast.makeText(MyApplication.getAppContext(), "取消", Toast.LENGTH_SHORT).show();
            }
            // The break sits outside the block braces but still ends case 3.
            break;
        }
        return false;
    }

    private String buildLoginInfoJson(Platform platform) {
        // The platform name goes into username and the platform's user name into nickname; result
        // is always 1 because this path runs only on success.
        openId = platform.getDb().getUserId();
        platformName = platform.getName();
        userName = platform.getDb().getUserName();
        userIcon = platform.getDb().getUserIcon();
        LoginInfo data = new LoginInfo();
        data.setResult("1");
        data.setUsername(platformName);
        data.setUnionid(unionId);
        data.setNickname(userName);
        data.setIcon(userIcon);
        data.setClientId(AppUtils.clientId());
        data.setOpenid(openId);
        data.setThirdType(thirdType);
        return new Gson().toJson(data);
    }

    public interface LoginCallback {
        void onResult(String result);
    }

    /**
     * Serialized by Gson, so these field names become the JSON keys the callback receives.
     */
    public class LoginInfo extends BaseModel {
        private String result;
        private String username;
        private String unionid;
        private String nickname;
        private String icon;
        private String clientId;
        private String openid;
        private String thirdType;

        public String getThirdType() {
            return thirdType;
        }

        public void setThirdType(String thirdType) {
            this.thirdType = thirdType;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;

        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }
    }
}
