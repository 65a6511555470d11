/*
 * Describes where to navigate next as a type string and a value string, plus a flag saying whether
 * login is required, and can travel inside Intents and Bundles as a Parcelable. No Intent is
 * stored; buildIntent asks IntentFactory to make one from type and value when it is needed. The
 * parcel constructor must read fields in the order writeToParcel writes them: flag byte, type,
 * value.
 */
package com.rendaro.haojia.data;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.rendaro.common.util.NoProguard;
import com.rendaro.haojia.helper.IntentFactory;

public class NextIntent implements Parcelable, NoProguard {

    /**
     * Defaults to true, so both constructors give an entry that requires login until
     * setNeedLogin(false) is called.
     */
    private boolean needLogin = true;
    private String type;
    private String value;

    public NextIntent() {
    }

    public NextIntent(@NonNull String type, String value) {
        this.type = type;
        this.value = value;
    }

    protected NextIntent(Parcel parcel) {
        needLogin = parcel.readByte() != 0;
        type = parcel.readString();
        value = parcel.readString();
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public String getType() {
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Intent buildIntent(Context context) {
        return IntentFactory.createIntent(context, type, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (needLogin ? 1 : 0));
        dest.writeString(type);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<NextIntent> CREATOR = new Creator<NextIntent>() {
        @Override
        public NextIntent createFromParcel(Parcel source) {
            return new NextIntent(source);
        }

        @Override
        public NextIntent[] newArray(int size) {
            return new NextIntent[size];
        }
    };


    @Override
    public String toString() {
        // Every field is quoted, the boolean included, and a null field prints as the text null,
        // e.g. {"needLogin":"true","type":"t","value":"null"}.
        return String.format("{\"needLogin\":\"%s\",\"type\":\"%s\",\"value\":\"%s\"}",
                needLogin, type, value);
    }
}
