/*
 * Declares the web-service endpoints as a Retrofit interface. Each method's annotation gives the
 * HTTP verb and a path relative to the base URL of the Retrofit instance that creates it, and the
 * return type gives the body that the Call yields. Path constants are built from one another where
 * they share a prefix. Entity body and return types need a converter such as the Gson one that
 * ServiceBuilder's main service adds, while ResponseBody and Void are handled by Retrofit itself.
 */
package com.q2.app.ws;

import com.google.gson.JsonObject;
import com.q2.app.ws.models.AccountHistoryEntity;
import com.q2.app.ws.models.AccountListItemResponseEntity;
import com.q2.app.ws.models.AccountResponseEntity;
import com.q2.app.ws.models.ActiveQuickViewBalanceConfigListResponseEntity;
import com.q2.app.ws.models.AdDetails;
import com.q2.app.ws.models.CapabilitiesBodyEntity;
import com.q2.app.ws.models.CreateQuickViewBalanceConfigResponseEntity;
import com.q2.app.ws.models.DeleteQuickViewBalanceConfigResponseEntity;
import com.q2.app.ws.models.LocationResponseEntity;
import com.q2.app.ws.models.PushBodyEntity;
import com.q2.app.ws.models.PushWrapperEntity;
import com.q2.app.ws.models.QuickViewBalanceBodyEntity;
import com.q2.app.ws.models.QuickViewBalanceConfigResponseEntity;
import com.q2.app.ws.models.QuickViewBalanceConfigurationBodyEntity;
import com.q2.app.ws.models.QuickViewBalanceResponseEntity;
import com.q2.app.ws.models.QuickViewDeviceStringBodyEntity;
import com.q2.app.ws.models.RdcCreateRequestEntity;
import com.q2.app.ws.models.RdcCreateResponseEntity;
import com.q2.app.ws.models.RdcInfoResponseEntity;
import com.q2.app.ws.models.ValidatePushSacBodyEntity;
import com.q2.app.ws.models.WearAccountInfoEntity;
import com.q2.app.ws.models.WearAccountTransactionEntity;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * This interface defines the methods used to call the web services. Retrofit implements them.
 */
public interface ServiceCalls{
    /**
     * Also declared in ServiceBuilder, whose interceptor adds APIGuard headers to URLs ending in
     * these paths.
     */
    String URL_PRELOGIN = "preLogonUser";
    String URL_LOGIN = "logonUser";
    String URL_ACCOUNT = "account/{id}";
    String URL_ACCOUNT_HISTORY = "accountHistory/{id}/{start}/{end}";
    String URL_ACCOUNTS = "account";
    String URL_LOCATIONS = "locations";
    String URL_RDC = "rdc";
    String URL_RDC_NEW = "rdc/new";
    String URL_SSO_VENDOR = "sso/vendor";
    String URL_MAINTENANCE = "uux.aspx?target=android";
    String URL_Q2CONFIG = "q2config";
    String URL_PUSH = "push";
    String QUICKVIEW_BALANCE_INFORMATION = "previewbalance";
    /**
     * Builds to "previewbalance/configuration", and the next three constants add "/current",
     * "/delete" and "/all" to it.
     */
    String QUICKVIEW_BALANCE_CONFIG = QUICKVIEW_BALANCE_INFORMATION + "/configuration";
    String QUICKVIEW_BALANCE_CURRENT_CONFIG = QUICKVIEW_BALANCE_CONFIG + "/current";
    String QUICKVIEW_BALANCE_DELETE_CONFIG = QUICKVIEW_BALANCE_CONFIG + "/delete";
    String QUICKVIEW_BALANCE_CONFIG_LIST = QUICKVIEW_BALANCE_CONFIG + "/all";
    String URL_VALIDATE_PUSH_SAC = "accessCode/push/validate";
    String URL_SMART_AD_MEDIUM = "marketingMessage/dashboard.right.medium";
    String URL_SMART_AD_SMALL = "marketingMessage/dashboard.right.small";
    /**
     * Starts with "/", so Retrofit resolves it from the host root and drops any path in the base
     * URL, such as "/mobilews/".
     */
    String URL_WEAR_INFO = "/mobile/Watch_Balances";

    @POST
    Call<Void> postDataToUrl(@Url String url,
                             @Body String data);

    @POST(URL_PRELOGIN)
    Call<ResponseBody> postPreLogonUser(@Body JsonObject jsonObject);

    @POST(URL_LOGIN)
    Call<ResponseBody> loginUser(@Body JsonObject jsonObject);

    /**
     * Same logon path as loginUser, with a typed body instead of a raw JSON object.
     */
    @POST(URL_LOGIN)
    Call<ResponseBody> getCapabilities(@Body CapabilitiesBodyEntity body);

    /**
     * A GET to the pre-logon path; only the POST above carries a body.
     */
    @GET(URL_PRELOGIN)
    Call<ResponseBody> getSystemNotifications();

    @GET(URL_ACCOUNTS)
    Call<List<AccountResponseEntity>> getAccounts();

    @GET(URL_ACCOUNT)
    Call<AccountListItemResponseEntity> getAccount(@Path("id") int accountId);

    /**
     * offset and limit fill the start and end segments, e.g. getAccountHistory(5, 0, 20) requests
     * accountHistory/5/0/20.
     */
    @GET(URL_ACCOUNT_HISTORY)
    Call<AccountHistoryEntity> getAccountHistory(@Path("id") int accountId, @Path("start") int offset, @Path("end") int limit);

    @GET(URL_LOCATIONS)
    Call<LocationResponseEntity> getLocations();

    /**
     * encoded = true keeps "/" in path unescaped, so a path like "a/b" posts to two segments under
     * the base URL.
     */
    @POST("{path}")
    Call<ResponseBody> postSDKForm(@Path(value = "path", encoded = true) String path, @Body SdkFormBodyEntity body);

    /**
     * Same rdc/new path as getRdcInfo below, told apart only by the HTTP verb.
     */
    @POST(URL_RDC_NEW)
    Call<RdcCreateResponseEntity> sendRemoteDeposit(@Body RdcCreateRequestEntity rdcJsonObject);

    @GET(URL_RDC)
    Call<RdcInfoResponseEntity> getRdcHistoryInfo();

    @GET(URL_RDC_NEW)
    Call<RdcInfoResponseEntity> getRdcInfo();

    @GET(URL_SSO_VENDOR +"/{id}")
    Call<ResponseBody> getSSOContent(@Path("id") int vendorId);

    @GET(URL_MAINTENANCE)
    Call<ResponseBody> checkForSystemMaintenance(@Query("fw") String fw, @Query("cversion") String version);

    @GET(URL_Q2CONFIG)
    Call<ResponseBody> getQ2Configurations();

    @POST(URL_PUSH)
    Call<PushWrapperEntity> createPushTarget(@Body PushBodyEntity body);

    @GET(URL_PUSH)
    Call<PushWrapperEntity> getPushTargets();

    /**
     * GET, DELETE, PUT and the restore POST all key a push target by the same deviceString
     * segment.
     */
    @GET(URL_PUSH+"/{deviceString}")
    Call<PushWrapperEntity> getPushTargetForDeviceID(@Path("deviceString") String deviceString);

    @DELETE(URL_PUSH+"/{deviceString}")
    Call<PushWrapperEntity> deletePushTarget(@Path("deviceString") String deviceString);

    @PUT(URL_PUSH+"/{deviceString}")
    Call<PushWrapperEntity> updatePushTarget(@Path("deviceString") String deviceString, @Body PushBodyEntity body);

    @POST(URL_PUSH+"/{deviceString}/restore")
    Call<PushWrapperEntity> undeletePushTarget(@Path("deviceString") String deviceString, @Body PushBodyEntity body);

    @GET(QUICKVIEW_BALANCE_CONFIG)
    Call<CreateQuickViewBalanceConfigResponseEntity> getAvailableQuickViewConfigurations();

    @POST(QUICKVIEW_BALANCE_CONFIG)
    Call<QuickViewBalanceConfigResponseEntity> setupQuickViewBalanceConfiguration(@Body QuickViewBalanceConfigurationBodyEntity body);

    /**
     * A POST, with the device string sent in the body rather than in the path.
     */
    @POST(QUICKVIEW_BALANCE_CURRENT_CONFIG)
    Call<QuickViewBalanceConfigResponseEntity> getCurrentQuickViewBalanceConfiguration(@Body QuickViewDeviceStringBodyEntity body);

    @GET(QUICKVIEW_BALANCE_CONFIG_LIST)
    Call<ActiveQuickViewBalanceConfigListResponseEntity> getActiveQuickViewBalanceConfigurationList();

    @POST(QUICKVIEW_BALANCE_DELETE_CONFIG)
    Call<DeleteQuickViewBalanceConfigResponseEntity> deleteQuickViewBalanceConfiguration(@Body QuickViewDeviceStringBodyEntity body);

    @POST(QUICKVIEW_BALANCE_INFORMATION)
    Call<QuickViewBalanceResponseEntity> getQuickViewBalanceInfo(@Body QuickViewBalanceBodyEntity body);

    @POST(URL_VALIDATE_PUSH_SAC)
    Call<ResponseBody> validatePushSac(@Body ValidatePushSacBodyEntity validatePushSacBody);

    /**
     * Takes its URL from the argument, resolved against the base URL when it is relative.
     */
    @GET
    Call<List<WearAccountInfoEntity>> getWearAccounts(@Url String url);

    @GET(URL_WEAR_INFO)
    Call<List<WearAccountTransactionEntity>> getWearAccountTransactions(@Query("accId1") String accId1, @Query("accId2") String accId2, @Query("accId3") String accId3);

    /**
     * The two marketing-message slots differ only in the size suffix of their path.
     */
    @GET(URL_SMART_AD_MEDIUM)
    Call<AdDetails> getSmartMediumAd();

    @GET(URL_SMART_AD_SMALL)
    Call<AdDetails> getSmartSmallAd();
}
