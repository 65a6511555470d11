/*
 * Observable holding one WeChat payment error code; dispatchResult stores the code and notifies
 * observers, showing an error toast and log first when the code is -1.
 */
package com.rendaro.haojia.wxapi;

import android.widget.Toast;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.thirdparty.Logger;

import java.util.Observable;

public class PayResult extends Observable {

    private int errCode = -1;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void dispatchResult(int errCode) {
        if (errCode == -1) {
            Toast.makeText(MyApplication.getAppContext(), "出现错误！", Toast.LENGTH_SHORT).show();
            Logger.logWithTag("APP", "微信支付失败,错误码，可能是没发布ErrCode="
                    + errCode);
        }

        setErrCode(errCode);
        // Without setChanged, notifyObservers would not call any observer.
        this.setChanged();
        this.notifyObservers();
    }
}
