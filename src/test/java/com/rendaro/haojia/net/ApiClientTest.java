/*
 * Posts through ApiClient to the test server, which is started before each test, and checks what
 * the client does with each outcome. A response carrying a session id is stored in MyApplication.
 * A loginFail code clears the session, opens LoginActivity and shows a toast. A failed connection
 * produces result false, code -1 and a toast reporting that the network is busy.
 */
package com.rendaro.haojia.net;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.LoginActivity;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.model.HttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiClientTest extends AppTestBase {
    /**
     * Collects each parsed response from the callback; post returns the first one, so each test
     * posts once.
     */
    private final List<HttpResponse> responses = new ArrayList<>();

    @Before
    public void pointAtServer() throws Exception {
        startServer("1.3.8", "1.0.0");
        ServerConfig.loadDebugConfig();
    }

    private HttpResponse post(String path) throws InterruptedException {
        // The callback gets the raw body and the parsed HttpResponse; only the parsed one is kept.
        new ApiClient().post(path, new HashMap<>(), (raw, response) -> responses.add(response));
        waitFor(() -> !responses.isEmpty());
        return responses.get(0);
    }

    @Test
    public void aNewSessionFromTheServerIsStored() throws Exception {
        HttpResponse response = post("/buyerapi/common/getSessionId");
        assertTrue(response.result);
        assertFalse(response.sessionId.isEmpty());
        assertEquals(response.sessionId, MyApplication.getSession());
    }

    @Test
    public void loginFailClearsTheSessionAndOpensTheLoginScreen() throws Exception {
        // Seeds a session value that the server is expected to reject with loginFail.
        MyApplication.setSessionId("expired");
        HttpResponse response = post("/buyerapi/user/updateClientId");
        assertEquals("loginFail", response.code);
        assertEquals("", MyApplication.getSession());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkFailureGivesCodeMinusOne() throws Exception {
        // With the server stopped, the request fails at the connection rather than with a server
        // answer.
        server.stop();
        HttpResponse response = post("/buyerapi/common/getSessionId");
        assertFalse(response.result);
        assertEquals("-1", response.code);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络繁忙"));
    }
}
