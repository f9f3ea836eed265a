/*
 * Tests the headers and paths that ServiceBuilder's Retrofit service puts on requests. setUp
 * resets StubBankServer and ServiceBuilder's static fields, points the main service at the started
 * stub server with an APIGuard, and sets the device id. Each test then calls one ServiceCalls
 * method and inspects the request the server recorded. tearDown clears the static fields again so
 * their tokens and cookie do not carry into other tests.
 */
package com.q2.app.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.EndpointConfiguration;
import com.google.gson.JsonObject;
import com.q2.app.ws.models.RdcInfoResponseEntity;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;
import com.sun.net.httpserver.HttpServer;
import com.talradex.APIGuard;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ServiceBuilderTest {

    @Before
    public void setUp() {
        // The server is reset before initMainService so the recorded requests and state start
        // empty for each test.
        StubBankServer.reset();
        ServiceBuilder.resetStaticFields();
        ServiceBuilder.initMainService(StubBankServer.start(), new APIGuard());
        ServiceBuilder.setAndroidId("device-1");
    }

    @After
    public void tearDown() {
        ServiceBuilder.resetStaticFields();
    }

    @Test
    public void logonCarriesDeviceTokensCookiesAndTheMobileHeader() throws Exception {
        // The tokens and the cookie are set before the service is used, and the assertions below
        // expect them on the logon request.
        ServiceBuilder.setQ2Token("q2-token");
        ServiceBuilder.setToken("csrf-token");
        ServiceBuilder.setCookie("session=abc; Path=/; HttpOnly");
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userId", "demo");
        credentials.addProperty("password", "demo1234");

        // execute() runs the call on this thread, so the request is recorded by the time it
        // returns.
        Response<ResponseBody> response = ServiceBuilder.getMainService().create(ServiceCalls.class)
                .loginUser(credentials).execute();

        assertEquals(200, response.code());
        StubBankServer.RecordedRequest sent = StubBankServer.lastRequest();
        assertEquals("/mobilews/logonUser", sent.path);
        assertEquals(Constants.USER_AGENT, sent.header("User-Agent"));
        assertEquals("device-1", sent.header("Device-Id"));
        assertEquals("q2-token", sent.header("q2token"));
        assertEquals("csrf-token", sent.header("x-csrf"));
        // Only the name=value pair of the stored cookie string is sent; the Path and HttpOnly
        // attributes do not appear.
        assertEquals("session=abc", sent.header("Cookie"));
        // The Mob header with value "a" is expected on the logon call; the next test expects it to
        // be absent from other calls.
        assertEquals("a", sent.header("Mob"));
    }

    @Test
    public void otherCallsCarryTheSessionTokenButNoMobileHeader() throws Exception {
        // A session is opened on the server so that its CSRF token is one the server accepts.
        BankState.Session session = StubBankServer.state().openSession("demo");
        ServiceBuilder.setToken(session.csrfToken);

        Response<RdcInfoResponseEntity> response = ServiceBuilder.getMainService().create(ServiceCalls.class)
                .getRdcInfo().execute();

        assertTrue(response.isSuccessful());
        // The stub server's RDC info lists two accounts for this session.
        assertEquals(2, response.body().data.form.accounts.size());
        StubBankServer.RecordedRequest sent = StubBankServer.lastRequest();
        assertEquals(session.csrfToken, sent.header("x-csrf"));
        // After the reset, q2token and Cookie are still sent, but as empty strings, whereas Mob is
        // not sent at all and reads as null.
        assertEquals("", sent.header("q2token"));
        assertEquals("", sent.header("Cookie"));
        assertNull(sent.header("Mob"));
    }

    @Test
    public void watchTransactionsAskForTheThreeAccountsAtTheHostRoot() throws Exception {
        ServiceBuilder.getMainService().create(ServiceCalls.class).getWearAccountTransactions("11", "22", "33").execute();

        // This call's path is under /mobile, not /mobilews, and it carries the three account ids
        // as accId1 to accId3 in order.
        assertEquals("/mobile/Watch_Balances?accId1=11&accId2=22&accId3=33", StubBankServer.lastRequest().path);
    }

    @Test
    public void aLogonLostInTransitIsNotSentAgainWithoutTheMobileHeader() throws Exception {
        // As in the app, Bugsnag is running (here it delivers nothing), so the interceptor's
        // error path is reached.
        Configuration config = new Configuration("0123456789abcdef0123456789abcdef");
        // The endpoints point at port 9 on the local host, and the release stage "test" is not
        // among the enabled stages, so Bugsnag starts but reports nothing.
        config.setEndpoints(new EndpointConfiguration("http://127.0.0.1:9/notify", "http://127.0.0.1:9/sessions"));
        config.setAutoTrackSessions(false);
        config.setReleaseStage("test");
        config.setEnabledReleaseStages(Collections.singleton("production"));
        Bugsnag.start(RuntimeEnvironment.getApplication(), config);
        // A server that reads each request and closes the connection without answering.
        List<String> mobHeaders = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dropping.createContext("/", exchange -> {
            // String.valueOf turns a missing Mob header into the text "null", which the final
            // assertion looks for.
            mobHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("Mob")));
            // The body is read and the exchange is closed without sending response headers, so the
            // client sees the connection closed with no answer.
            exchange.getRequestBody().readAllBytes();
            exchange.close();
        });
        dropping.start();
        // Points the main service at the dropping server instead of the stub server set up in
        // setUp.
        ServiceBuilder.initMainService("http://127.0.0.1:" + dropping.getAddress().getPort(), new APIGuard());
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userId", "demo");
        credentials.addProperty("password", "demo1234");

        try {
            ServiceBuilder.getMainService().create(ServiceCalls.class).loginUser(credentials).execute();
        } catch (IOException expected) {
            // the connection was closed
        } finally {
            // Stopped in finally so the port is released even if the call does not throw as
            // expected.
            dropping.stop(0);
        }

        // Every request that reached the server, including any resent one, must have carried the
        // Mob header.
        assertFalse(mobHeaders.isEmpty());
        assertFalse(mobHeaders.contains("null"));
    }
}
