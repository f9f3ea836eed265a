package com.q2.app.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.q2.app.ws.models.RdcInfoResponseEntity;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;
import com.talradex.APIGuard;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ServiceBuilderTest {

    @Before
    public void setUp() {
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
        ServiceBuilder.setQ2Token("q2-token");
        ServiceBuilder.setToken("csrf-token");
        ServiceBuilder.setCookie("session=abc; Path=/; HttpOnly");
        JsonObject credentials = new JsonObject();
        credentials.addProperty("userId", "demo");
        credentials.addProperty("password", "demo1234");

        Response<ResponseBody> response = ServiceBuilder.getMainService().create(ServiceCalls.class)
                .loginUser(credentials).execute();

        assertEquals(200, response.code());
        StubBankServer.RecordedRequest sent = StubBankServer.lastRequest();
        assertEquals("/mobilews/logonUser", sent.path);
        assertEquals(Constants.USER_AGENT, sent.header("User-Agent"));
        assertEquals("device-1", sent.header("Device-Id"));
        assertEquals("q2-token", sent.header("q2token"));
        assertEquals("csrf-token", sent.header("x-csrf"));
        assertEquals("session=abc", sent.header("Cookie"));
        assertEquals("a", sent.header("Mob"));
    }

    @Test
    public void otherCallsCarryTheSessionTokenButNoMobileHeader() throws Exception {
        BankState.Session session = StubBankServer.state().openSession("demo");
        ServiceBuilder.setToken(session.csrfToken);

        Response<RdcInfoResponseEntity> response = ServiceBuilder.getMainService().create(ServiceCalls.class)
                .getRdcInfo().execute();

        assertTrue(response.isSuccessful());
        assertEquals(2, response.body().data.form.accounts.size());
        StubBankServer.RecordedRequest sent = StubBankServer.lastRequest();
        assertEquals(session.csrfToken, sent.header("x-csrf"));
        assertEquals("", sent.header("q2token"));
        assertEquals("", sent.header("Cookie"));
        assertNull(sent.header("Mob"));
    }
}
