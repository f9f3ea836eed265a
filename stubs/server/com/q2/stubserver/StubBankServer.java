/*
 * Stand-in for the bank's mobile web service, which can't be had here. It serves, on
 * http://127.0.0.1:18088 with the JDK's built-in HTTP server, the calls the app makes under
 * /mobilews/ (ServiceCalls) and the other URLs it opens: q2config, SSO content, theme JSON, ads,
 * files and the web app's page. It keeps its data in memory (BankState) and does the work itself:
 * it checks passwords and sessions, stores deposits and push targets, and answers from what it
 * holds. Tests call start(), reset() and state(); lastRequest() shows what the app sent.
 */
package com.q2.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubBankServer {

    public static final int PORT = 18088;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    /** Error codes the server answers with (errorReturnCode). */
    public static final int ERROR_GENERAL = -1;
    public static final int ERROR_INVALID_CREDENTIALS = -100;
    public static final int ERROR_PASSWORD_CHANGED = -101;
    public static final int ERROR_QV_NOT_FOUND = -1504;
    public static final int ERROR_QV_NO_ACCOUNTS = -1505;
    public static final int ERROR_QV_TOKEN_EXPIRED = -1507;
    public static final int ERROR_QV_TOKEN_INVALID = -1508;

    /** Key under which the running HttpServer is kept, so that another class loader finds it. */
    private static final String SERVER_PROPERTY = "com.q2.stubserver.httpServer";
    /** Key under which the class whose copy serves the requests is kept. */
    private static final String HANDLER_PROPERTY = "com.q2.stubserver.handler";

    /** One request as the server received it. Header names are case-insensitive. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        RecordedRequest(String method, String path, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.headers.putAll(headers);
        }

        /** The first value of a header, or null when it was not sent. */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private static HttpServer server;
    private static BankState state = new BankState(BASE_URL);
    private static final List<RecordedRequest> requests = new ArrayList<>();

    private StubBankServer() {
    }

    /** Starts the server once and returns its base URL (the app's targetURLBase). */
    public static synchronized String start() {
        if (server == null) {
            Object running = System.getProperties().get(SERVER_PROPERTY);
            try {
                if (running instanceof HttpServer) {
                    // Started from another class loader (another Robolectric sandbox).
                    server = (HttpServer) running;
                } else {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                        Thread thread = new Thread(runnable, "stub-bank-server");
                        thread.setDaemon(true);
                        return thread;
                    }));
                    server.start();
                    System.getProperties().put(SERVER_PROPERTY, server);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not start the stand-in bank server on port " + PORT, e);
            }
        }
        // Each sandbox has its own copy of this class: the copy started last serves its state,
        // also when a sandbox that served earlier comes back.
        if (System.getProperties().get(HANDLER_PROPERTY) != StubBankServer.class) {
            if (System.getProperties().containsKey(HANDLER_PROPERTY)) {
                server.removeContext("/");
            }
            server.createContext("/", StubBankServer::handle);
            System.getProperties().put(HANDLER_PROPERTY, StubBankServer.class);
        }
        return BASE_URL;
    }

    /** Puts back the default users and content and forgets sessions, data and requests. */
    public static synchronized void reset() {
        state = new BankState(BASE_URL);
        requests.clear();
    }

    public static synchronized BankState state() {
        return state;
    }

    public static synchronized RecordedRequest lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    public static synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            RecordedRequest request = new RecordedRequest(exchange.getRequestMethod(),
                    exchange.getRequestURI().toString(), body, exchange.getRequestHeaders());
            synchronized (StubBankServer.class) {
                requests.add(request);
                if (state.unreachable) {
                    return;
                } else if (path.startsWith("/mobilews/")) {
                    mobileWs(exchange, request, path.substring("/mobilews/".length()));
                } else if (path.equals("/ads/track") && request.method.equals("POST")) {
                    adTracking(exchange, body(request));
                } else {
                    content(exchange, request.method, path);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // /mobilews/ calls

    private static void mobileWs(HttpExchange ex, RecordedRequest request, String call) throws IOException {
        String method = request.method;
        String[] parts = call.split("/");
        if (call.equals("logonUser") && method.equals("POST")) {
            logonUser(ex, body(request));
        } else if (call.equals("preLogonUser")) {
            if (method.equals("POST")) {
                state.lastPreLogonUser = string(body(request), "userId");
            }
            JsonObject data = new JsonObject();
            data.add("systemNotification", state.systemNotification == null ? JsonNull.INSTANCE
                    : new JsonPrimitive(state.systemNotification));
            json(ex, 200, envelope(0, "", data));
        } else if (call.equals("accessCode/push/validate") && method.equals("POST")) {
            validateSac(ex, body(request));
        } else if (call.equals("previewbalance") && method.equals("POST")) {
            quickViewBalance(ex, body(request));
        } else {
            BankState.Session session = session(request);
            if (session == null) {
                refuseWithoutSession(ex, call);
            } else if (parts[0].equals("sso") && parts.length == 3 && parts[1].equals("vendor") && method.equals("GET")) {
                ssoContent(ex, session.user, parts[2]);
            } else if (call.equals("rdc/new") && method.equals("GET")) {
                rdcForm(ex, session.user);
            } else if (call.equals("rdc/new") && method.equals("POST")) {
                rdcDeposit(ex, session.user, body(request));
            } else if (call.equals("rdc") && method.equals("GET")) {
                rdcHistory(ex, session.user);
            } else if (parts[0].equals("push")) {
                push(ex, session.user, method, parts, body(request));
            } else if (call.startsWith("previewbalance/configuration")) {
                quickViewConfiguration(ex, session.user, method, call, body(request));
            } else if (parts[0].equals("marketingMessage") && parts.length == 2 && method.equals("GET")) {
                marketingMessage(ex, parts[1]);
            } else {
                json(ex, 404, envelope(ERROR_GENERAL, "Not found", null));
            }
        }
    }

    private static void logonUser(HttpExchange ex, JsonObject body) throws IOException {
        String userId = string(body, "userId");
        String password = string(body, "password");
        if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
            json(ex, 400, envelope(ERROR_INVALID_CREDENTIALS, "Enter your login ID and password.", null));
            return;
        }
        BankState.User user = state.user(userId);
        if (user != null && user.blocked) {
            send(ex, 403, "text/html", BankContent.blockPage().getBytes(StandardCharsets.UTF_8));
        } else if (user != null && !user.password.equals(password) && password.equals(user.previousPassword)) {
            json(ex, 402, envelope(ERROR_PASSWORD_CHANGED, "Your password has changed. Sign in with the new password.", null));
        } else if (user == null || !user.password.equals(password)) {
            json(ex, 401, envelope(ERROR_INVALID_CREDENTIALS, "The login ID or password is not correct.", null));
        } else {
            BankState.Session session = state.openSession(user.username);
            JsonObject data = new JsonObject();
            data.addProperty("userId", String.valueOf(user.id));
            data.addProperty("token", session.csrfToken);
            data.addProperty("initialUuxUrl", BASE_URL + "/uux.aspx#/landingpage");
            ex.getResponseHeaders().add("q2token", session.q2Token);
            ex.getResponseHeaders().add("Set-Cookie", "session=" + session.sessionId + "; Path=/; HttpOnly");
            int status = user.passwordExpired ? 410 : user.pendingDisclosure ? 409 : 200;
            json(ex, status, envelope(0, "", data));
        }
    }

    private static void refuseWithoutSession(HttpExchange ex, String call) throws IOException {
        String message = "Your session has ended. Sign in again.";
        if (call.startsWith("sso/")) {
            send(ex, 401, "text/html", BankContent.messagePage(message).getBytes(StandardCharsets.UTF_8));
        } else if (call.startsWith("rdc")) {
            json(ex, 401, rdcRefusal(message));
        } else {
            json(ex, 401, envelope(ERROR_GENERAL, message, null));
        }
    }

    private static void ssoContent(HttpExchange ex, BankState.User user, String vendorId) throws IOException {
        BankState.Vendor vendor = null;
        try {
            vendor = state.ssoVendors.get(Integer.parseInt(vendorId));
        } catch (NumberFormatException ignored) {
            // an id that is not a number names no vendor
        }
        if (vendor == null) {
            send(ex, 404, "text/html", BankContent.messagePage("This service is not available.").getBytes(StandardCharsets.UTF_8));
        } else {
            String page = BankContent.ssoPage(vendor.url, UUID.randomUUID().toString(), user.id);
            send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    // --- mobile deposit

    private static final DateTimeFormatter DEPOSIT_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private static JsonObject rdcRefusal(String message) {
        JsonObject config = new JsonObject();
        config.addProperty("UserValid", false);
        return envelope(ERROR_GENERAL, message, rdcData(new JsonArray(), config));
    }

    private static JsonObject rdcData(JsonArray accounts, JsonObject config) {
        JsonObject form = new JsonObject();
        form.add("accounts", accounts);
        form.addProperty("amountRequired", true);
        form.addProperty("checkNumberRequired", false);
        form.addProperty("config", Base64.getEncoder().encodeToString(config.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject data = new JsonObject();
        data.add("form", form);
        return data;
    }

    private static BigDecimal depositedToday(BankState.User user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BankState.Deposit deposit : state.depositsOf(user)) {
            if (deposit.date.equals(LocalDate.now())) {
                sum = sum.add(deposit.amount);
            }
        }
        return sum;
    }

    private static int depositCountToday(BankState.User user) {
        int count = 0;
        for (BankState.Deposit deposit : state.depositsOf(user)) {
            count += deposit.date.equals(LocalDate.now()) ? 1 : 0;
        }
        return count;
    }

    private static void rdcForm(HttpExchange ex, BankState.User user) throws IOException {
        if (!user.rdcEnabled) {
            json(ex, 403, rdcRefusal("Mobile deposit is not available for your login."));
            return;
        }
        JsonArray accounts = new JsonArray();
        for (BankState.Account account : user.accounts) {
            if (account.rdcEligible) {
                JsonObject entry = new JsonObject();
                entry.addProperty("value", String.valueOf(account.id));
                entry.addProperty("accountText", account.name);
                entry.addProperty("accountNumber", account.maskedNumber());
                entry.addProperty("display", account.name + " " + account.maskedNumber());
                entry.addProperty("balanceValue", NumberFormat.getCurrencyInstance(Locale.US).format(account.balance));
                accounts.add(entry);
            }
        }
        JsonObject config = new JsonObject();
        config.addProperty("UserValid", true);
        config.addProperty("MultiStep", false);
        config.addProperty("ItemAmt", user.rdcItemLimit);
        config.addProperty("DailyAmt", user.rdcDailyLimit.toPlainString());
        config.addProperty("DailyAmtRemain", user.rdcDailyLimit.subtract(depositedToday(user)).max(BigDecimal.ZERO).toPlainString());
        config.addProperty("DailyCount", user.rdcDailyCount);
        config.addProperty("DailyCountRemain", Math.max(0, user.rdcDailyCount - depositCountToday(user)));
        json(ex, 200, envelope(0, "", rdcData(accounts, config)));
    }

    /**
     * Checks a deposit against the account, the limits and the images. Fatal problems refuse it;
     * a check that looks deposited before is held with a warning until the app sends it again
     * with the vendor ids of the warning; anything else is stored as "submitted".
     */
    private static void rdcDeposit(HttpExchange ex, BankState.User user, JsonObject body) throws IOException {
        if (!user.rdcEnabled) {
            json(ex, 403, rdcRefusal("Mobile deposit is not available for your login."));
            return;
        }
        String vendorIdFront = string(body, "vendorIdFront");
        if (vendorIdFront != null) {
            BankState.HeldDeposit held = state.heldDeposits.remove(vendorIdFront);
            if (held == null || held.user != user) {
                json(ex, 400, depositResult(ERROR_GENERAL, "The deposit to continue was not found.", Collections.emptyList(), null));
            } else {
                storeDeposit(ex, user, held.account, held.amount, held.frontImageHash);
            }
            return;
        }
        BankState.Account account = null;
        try {
            account = user.account(Integer.parseInt(String.valueOf(string(body, "destinationAccountId"))));
        } catch (NumberFormatException ignored) {
            // not a number: no such account
        }
        if (account == null || !account.rdcEligible) {
            json(ex, 400, depositResult(ERROR_GENERAL, "The selected account can't take deposits.", Collections.emptyList(), null));
            return;
        }
        List<JsonObject> fields = new ArrayList<>();
        BigDecimal amount = null;
        try {
            amount = new BigDecimal(String.valueOf(string(body, "amount"))).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException ignored) {
            // reported as an amount of zero
        }
        BigDecimal remaining = user.rdcDailyLimit.subtract(depositedToday(user));
        if (amount == null || amount.signum() <= 0) {
            fields.add(field("amount", "Enter an amount greater than $0.00.", true));
        } else if (amount.compareTo(user.rdcItemLimit) > 0) {
            fields.add(field("amount", "The amount is over the limit of " + money(user.rdcItemLimit) + " per check.", true));
        } else if (amount.compareTo(remaining) > 0) {
            fields.add(field("amount", "The amount is over today's remaining limit of " + money(remaining.max(BigDecimal.ZERO)) + ".", true));
        } else if (depositCountToday(user) >= user.rdcDailyCount) {
            fields.add(field("amount", "You have reached today's limit of " + user.rdcDailyCount + " deposits.", true));
        }
        String frontHash = imageHash(string(body, "frontImage"));
        if (frontHash == null) {
            fields.add(field("front", "The picture of the front of the check can't be read. Take it again.", true));
        }
        if (imageHash(string(body, "backImage")) == null) {
            fields.add(field("back", "The picture of the back of the check can't be read. Take it again.", true));
        }
        if (!fields.isEmpty()) {
            json(ex, 400, depositResult(ERROR_GENERAL, fields.get(0).get("msg").getAsString(), fields, null));
            return;
        }
        for (BankState.Deposit earlier : state.depositsOf(user)) {
            if (earlier.account == account && earlier.amount.compareTo(amount) == 0 && earlier.frontImageHash.equals(frontHash)) {
                BankState.HeldDeposit held = new BankState.HeldDeposit(user, account, amount, frontHash);
                state.heldDeposits.put(held.vendorIdFront, held);
                fields.add(field("front", "This check looks like one deposited on " + earlier.date.format(DEPOSIT_DATE) + ".", false));
                json(ex, 400, depositResult(ERROR_GENERAL, "Review the warning before you continue.", fields, held));
                return;
            }
        }
        storeDeposit(ex, user, account, amount, frontHash);
    }

    private static void storeDeposit(HttpExchange ex, BankState.User user, BankState.Account account, BigDecimal amount,
                                     String frontHash) throws IOException {
        BankState.Deposit deposit = state.storeDeposit(user, account, amount, frontHash);
        JsonObject result = depositResult(0, "", Collections.emptyList(), null);
        JsonObject detail = new JsonObject();
        detail.addProperty("transactionId", String.valueOf(deposit.transactionId));
        detail.addProperty("accountText", account.name);
        detail.addProperty("amount", amount.toPlainString());
        detail.addProperty("depositDate", deposit.date.format(DEPOSIT_DATE));
        detail.addProperty("createdBy", user.username);
        detail.addProperty("status", deposit.status);
        result.getAsJsonObject("data").add("detail", detail);
        json(ex, 200, result);
    }

    /** The POST rdc/new envelope; data.form.config holds the counts, messages and vendor ids. */
    private static JsonObject depositResult(int code, String message, List<JsonObject> fields, BankState.HeldDeposit held) {
        JsonObject config = new JsonObject();
        JsonArray validationFields = new JsonArray();
        int fatal = 0;
        for (JsonObject field : fields) {
            validationFields.add(field);
            fatal += field.get("isFatal").getAsBoolean() ? 1 : 0;
        }
        config.addProperty("warnCount", fields.size() - fatal);
        config.addProperty("fatalCount", fatal);
        config.add("validationFields", validationFields);
        if (held != null) {
            config.addProperty("vendorIdFront", held.vendorIdFront);
            config.addProperty("vendorIdBack", held.vendorIdBack);
        }
        return envelope(code, message, rdcData(new JsonArray(), config));
    }

    private static JsonObject field(String name, String message, boolean fatal) {
        JsonObject field = new JsonObject();
        field.addProperty("field", name);
        field.addProperty("msg", message);
        field.addProperty("isFatal", fatal);
        return field;
    }

    /** SHA-256 of a Base64 JPEG, PNG or TIFF picture, or null when it is not one. */
    private static String imageHash(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean tiff = bytes.length > 4 && ((bytes[0] == 'I' && bytes[1] == 'I') || (bytes[0] == 'M' && bytes[1] == 'M'));
        if (!jpeg && !png && !tiff) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void rdcHistory(HttpExchange ex, BankState.User user) throws IOException {
        JsonArray history = new JsonArray();
        List<BankState.Deposit> deposits = state.depositsOf(user);
        for (int i = deposits.size() - 1; i >= 0; i--) {
            BankState.Deposit deposit = deposits.get(i);
            JsonObject entry = new JsonObject();
            entry.addProperty("transactionId", deposit.transactionId);
            entry.addProperty("accountText", deposit.account.name);
            entry.addProperty("hostAccountId", deposit.account.id);
            entry.addProperty("amount", deposit.amount.toPlainString());
            entry.addProperty("checkNumber", "");
            entry.addProperty("createdBy", user.username);
            entry.addProperty("depositDate", deposit.date.format(DEPOSIT_DATE));
            entry.addProperty("description", "Mobile deposit to " + deposit.account.name);
            entry.addProperty("hostTranNumber", "");
            entry.addProperty("status", deposit.status);
            history.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("history", history);
        json(ex, 200, envelope(0, "", data));
    }

    // --- push targets and sign-in approval

    private static void push(HttpExchange ex, BankState.User user, String method, String[] parts, JsonObject body) throws IOException {
        if (parts.length == 1 && method.equals("POST")) {
            String deviceString = string(body, "deviceString");
            if (deviceString == null || deviceString.isEmpty()) {
                json(ex, 400, pushResult(ERROR_GENERAL, "The device is missing.", null));
            } else if (state.pushTargets.containsKey(deviceString)) {
                json(ex, 409, pushResult(ERROR_GENERAL, "This device is already registered.", state.pushTargets.get(deviceString)));
            } else {
                BankState.PushTarget target = new BankState.PushTarget(deviceString);
                state.pushTargets.put(deviceString, target);
                updateTarget(target, user, body);
                json(ex, 200, pushResult(0, "", target));
            }
            return;
        }
        BankState.PushTarget target = parts.length >= 2 ? state.pushTargets.get(parts[1]) : null;
        boolean restore = parts.length == 3 && parts[2].equals("restore") && method.equals("POST");
        if (target == null || (method.equals("PUT") && target.deleted)) {
            json(ex, 404, pushResult(ERROR_GENERAL, "Device not found.", null));
        } else if (parts.length == 2 && method.equals("GET")) {
            json(ex, 200, pushResult(0, "", target));
        } else if ((parts.length == 2 && method.equals("PUT")) || restore) {
            target.deleted = false;
            updateTarget(target, user, body);
            json(ex, 200, pushResult(0, "", target));
        } else if (parts.length == 2 && method.equals("DELETE")) {
            target.deleted = true;
            target.enabled = false;
            target.syncTime = System.currentTimeMillis();
            json(ex, 200, pushResult(0, "The device was removed.", target));
        } else {
            json(ex, 404, envelope(ERROR_GENERAL, "Not found", null));
        }
    }

    /** Takes the fields the body sends; the target then belongs to the signed-in user. */
    private static void updateTarget(BankState.PushTarget target, BankState.User user, JsonObject body) {
        target.userId = user.id;
        if (has(body, "gcmToken")) target.gcmToken = body.get("gcmToken").getAsString();
        if (has(body, "nickName")) target.nickName = body.get("nickName").getAsString();
        if (has(body, "enabled")) target.enabled = body.get("enabled").getAsBoolean();
        if (has(body, "useForAlerts")) target.useForAlerts = body.get("useForAlerts").getAsBoolean();
        if (has(body, "useForSecAlerts")) target.useForSecAlerts = body.get("useForSecAlerts").getAsBoolean();
        if (has(body, "useForSAC")) target.useForSAC = body.get("useForSAC").getAsBoolean();
        target.syncTime = System.currentTimeMillis();
    }

    private static JsonObject pushResult(int code, String message, BankState.PushTarget target) {
        JsonObject data = null;
        if (target != null) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            data = new JsonObject();
            data.addProperty("deviceString", target.deviceString);
            data.addProperty("userId", target.userId);
            data.addProperty("gcmToken", target.gcmToken);
            data.addProperty("nickName", target.nickName);
            data.addProperty("enabled", target.enabled);
            data.addProperty("deleted", target.deleted);
            data.addProperty("useForAlerts", target.useForAlerts);
            data.addProperty("useForSecAlerts", target.useForSecAlerts);
            data.addProperty("useForSAC", target.useForSAC);
            data.addProperty("serverSyncTime", iso.format(new Date(target.syncTime)));
        }
        return envelope(code, message, data);
    }

    private static void validateSac(HttpExchange ex, JsonObject body) throws IOException {
        BankState.SacRequest request = state.sacRequests.get(String.valueOf(string(body, "guid")));
        if (request == null || request.answer != null) {
            json(ex, 404, envelope(ERROR_GENERAL, "There is no sign-in request waiting for an answer.", null));
        } else if (request.deviceToken != null && !request.deviceToken.equals(string(body, "deviceString"))) {
            json(ex, 403, envelope(ERROR_GENERAL, "The request was not sent to this device.", null));
        } else if (!request.accessCode.equals(string(body, "accessCode"))) {
            json(ex, 400, envelope(ERROR_GENERAL, "The access code does not match the request.", null));
        } else {
            request.answer = has(body, "accept") && body.get("accept").getAsBoolean();
            JsonObject data = new JsonObject();
            data.addProperty("guid", request.guid);
            data.addProperty("status", request.answer ? "authorized" : "denied");
            json(ex, 200, envelope(0, "", data));
        }
    }

    // --- quick view

    private static String expiry(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static JsonObject registrationData(BankState.QuickViewRegistration registration) {
        JsonObject data = new JsonObject();
        data.addProperty("deviceString", registration.deviceString);
        data.addProperty("token", registration.token);
        data.addProperty("expiresAt", expiry(registration.expiresAt));
        JsonArray accounts = new JsonArray();
        registration.accountIds.forEach(accounts::add);
        data.add("accounts", accounts);
        return data;
    }

    private static void quickViewConfiguration(HttpExchange ex, BankState.User user, String method, String call,
                                               JsonObject body) throws IOException {
        String deviceString = string(body, "deviceString");
        BankState.QuickViewRegistration registration = deviceString == null ? null : state.quickViewRegistrations.get(deviceString);
        boolean own = registration != null && registration.user == user;
        if (call.equals("previewbalance/configuration") && method.equals("GET")) {
            JsonObject data = new JsonObject();
            data.addProperty("headerText", "Quick View");
            data.addProperty("footerText", "Balances are shown as of the last update.");
            data.addProperty("acceptanceText", "Show the balances of these accounts on the sign-in screen of this device.");
            data.addProperty("maxAccounts", state.quickViewMaxAccounts);
            JsonArray accounts = new JsonArray();
            user.accounts.forEach(account -> accounts.add(account.id));
            data.add("accounts", accounts);
            json(ex, 200, envelope(0, "", data));
        } else if (call.equals("previewbalance/configuration") && method.equals("POST")) {
            List<Integer> accountIds = new ArrayList<>();
            JsonElement requested = body.get("accounts");
            if (requested != null && requested.isJsonArray()) {
                requested.getAsJsonArray().forEach(id -> accountIds.add(id.getAsInt()));
            }
            boolean ownAccounts = accountIds.stream().allMatch(id -> user.account(id) != null);
            if (deviceString == null || deviceString.isEmpty() || accountIds.isEmpty()
                    || accountIds.size() > state.quickViewMaxAccounts || !ownAccounts) {
                json(ex, 400, envelope(ERROR_GENERAL, "Choose up to " + state.quickViewMaxAccounts + " of your accounts.", null));
                return;
            }
            registration = new BankState.QuickViewRegistration(deviceString, user, accountIds,
                    System.currentTimeMillis() + state.quickViewTokenLifetimeMillis);
            state.quickViewRegistrations.put(deviceString, registration);
            json(ex, 200, envelope(0, "", registrationData(registration)));
        } else if (call.equals("previewbalance/configuration/current") && method.equals("POST")) {
            json(ex, 200, own ? envelope(0, "", registrationData(registration))
                    : envelope(ERROR_QV_NOT_FOUND, "This device is not set up for quick view.", null));
        } else if (call.equals("previewbalance/configuration/delete") && method.equals("POST")) {
            if (own) {
                state.quickViewRegistrations.remove(deviceString);
            }
            json(ex, 200, own ? envelope(0, "", null) : envelope(ERROR_QV_NOT_FOUND, "This device is not set up for quick view.", null));
        } else {
            json(ex, 404, envelope(ERROR_GENERAL, "Not found", null));
        }
    }

    /** The balances for a registered device; needs its token, not a session. */
    private static void quickViewBalance(HttpExchange ex, JsonObject body) throws IOException {
        BankState.QuickViewRegistration registration = state.quickViewRegistrations.get(String.valueOf(string(body, "deviceString")));
        if (registration == null) {
            json(ex, 200, envelope(ERROR_QV_NOT_FOUND, "No balance information was found for this device.", null));
        } else if (!registration.token.equals(string(body, "token"))) {
            json(ex, 200, envelope(ERROR_QV_TOKEN_INVALID, "The quick view token is not valid.", null));
        } else if (registration.expiresAt <= System.currentTimeMillis()) {
            json(ex, 200, envelope(ERROR_QV_TOKEN_EXPIRED, "The quick view token has expired.", null));
        } else {
            JsonArray accounts = new JsonArray();
            for (int accountId : registration.accountIds) {
                BankState.Account account = registration.user.account(accountId);
                if (account != null) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("accountDesc", account.name);
                    entry.addProperty("accountNumber", account.maskedNumber());
                    entry.addProperty("balance", account.balance);
                    entry.addProperty("balanceDescription", "Available balance");
                    entry.addProperty("balanceType", "available");
                    entry.addProperty("asOfDate", java.time.Instant.now().toString());
                    entry.addProperty("displayOrder", accounts.size());
                    accounts.add(entry);
                }
            }
            if (accounts.isEmpty()) {
                json(ex, 200, envelope(ERROR_QV_NO_ACCOUNTS, "The accounts for quick view are no longer available.", null));
                return;
            }
            JsonObject data = new JsonObject();
            data.add("accounts", accounts);
            json(ex, 200, envelope(0, "", data));
        }
    }

    private static void marketingMessage(HttpExchange ex, String placement) throws IOException {
        List<BankState.Ad> ads = state.ads.get(placement);
        if (ads == null) {
            json(ex, 404, envelope(ERROR_GENERAL, "Not found", null));
            return;
        }
        String html = BankContent.adHtml(BASE_URL, ads, state.adIntervalMillis);
        JsonObject data = new JsonObject();
        data.addProperty("contentData", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
        json(ex, 200, envelope(0, "", data));
    }

    /** Counts an ad's impression or click-through, as the app's ad view posts them. */
    private static void adTracking(HttpExchange ex, JsonObject body) throws IOException {
        String event = string(body, "event");
        for (List<BankState.Ad> placement : state.ads.values()) {
            for (BankState.Ad ad : placement) {
                if (ad.imageName.equals(string(body, "ad")) && ("impression".equals(event) || "click".equals(event))) {
                    if (event.equals("impression")) {
                        ad.impressions++;
                    } else {
                        ad.clicks++;
                    }
                    json(ex, 200, envelope(0, "", null));
                    return;
                }
            }
        }
        json(ex, 404, envelope(ERROR_GENERAL, "Not found", null));
    }

    // ---------------------------------------------------------------------------------------
    // Content outside /mobilews/: q2config, files, ads' pictures, themes, the web app's pages

    private static void content(HttpExchange ex, String method, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/q2config") && method.equals("GET")) {
            JsonObject filemap = new JsonObject();
            for (String asset : state.assets.keySet()) {
                filemap.addProperty("assets/" + asset, BASE_URL + "/assets/" + asset);
            }
            JsonObject config = new JsonObject();
            config.add("filemap", filemap);
            json(ex, 200, config);
        } else if (path.startsWith("/assets/") && state.assets.containsKey(name)) {
            send(ex, 200, "image/png", state.assets.get(name));
        } else if (path.startsWith("/ads/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", BankContent.PNG);
        } else if (name.endsWith(".json") && state.themes.containsKey(name.substring(0, name.length() - 5))) {
            send(ex, 200, "application/json", state.themes.get(name.substring(0, name.length() - 5)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") || name.endsWith(".aspx") || name.endsWith(".html")) {
            send(ex, 200, "text/html", BankContent.page(BASE_URL, state.maintenance).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private static BankState.Session session(RecordedRequest request) {
        for (String header : new String[]{"x-csrf", "q2token"}) {
            BankState.Session session = state.sessions.get(String.valueOf(request.header(header)));
            if (session != null) {
                return session;
            }
        }
        String cookies = request.header("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session") && state.sessions.containsKey(pair[1])) {
                return state.sessions.get(pair[1]);
            }
        }
        return null;
    }

    private static JsonObject envelope(int code, String message, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errorReturnCode", code);
        envelope.addProperty("endUserMessage", message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return envelope;
    }

    private static String money(BigDecimal amount) {
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    private static JsonObject body(RecordedRequest request) {
        try {
            JsonElement element = JsonParser.parseString(request.body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static boolean has(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull();
    }

    private static String string(JsonObject object, String key) {
        return has(object, key) ? object.get(key).getAsString() : null;
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
