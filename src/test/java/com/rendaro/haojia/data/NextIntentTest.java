/*
 * Covers NextIntent. buildIntent returns an HJWebViewActivity intent with the value in the url
 * extra only for a web type whose value is an http URL, and null otherwise. A Parcel round trip
 * keeps type, value and the needLogin flag.
 */
package com.rendaro.haojia.data;

import android.content.Intent;
import android.os.Parcel;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.HJWebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class NextIntentTest extends AppTestBase {

    @Test
    public void onlyAWebJumpToAnHttpUrlBuildsAnIntent() {
        Intent intent = new NextIntent("web", "https://127.0.0.1/item/3").buildIntent(app);
        assertEquals(HJWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://127.0.0.1/item/3", intent.getStringExtra("url"));
        // A value without a scheme gives null, and so does a non-web type even with a valid URL.
        assertNull(new NextIntent("web", "item/3").buildIntent(app));
        assertNull(new NextIntent("goods", "https://127.0.0.1/item/3").buildIntent(app));
    }

    @Test
    public void survivesAParcelRoundTrip() {
        NextIntent next = new NextIntent("web", "https://127.0.0.1/a");
        // Set explicitly so the final assert checks the flag written here.
        next.setNeedLogin(false);
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; reading from the write position would find no data.
        parcel.setDataPosition(0);
        NextIntent back = NextIntent.CREATOR.createFromParcel(parcel);
        assertFalse(back.isNeedLogin());
        assertEquals("web", back.getType());
        assertEquals("https://127.0.0.1/a", back.getValue());
    }
}
