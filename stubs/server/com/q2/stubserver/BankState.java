/*
 * In-memory state of the stand-in for the bank's mobile web service (see StubBankServer): users
 * with their accounts and limits, sessions, stored deposits, push targets, pending sign-in
 * requests, quick view registrations, and the content the server hands out (themes, ads, files,
 * SSO vendors, the system notice). Tests change it through the public fields and methods.
 */
package com.q2.stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BankState {

    public static class User {
        public final int id;
        public final String username;
        public String password;
        /** The password before the last change; signing in with it gets 402. */
        public String previousPassword;
        /** A blocked user gets the 403 security page instead of a session. */
        public boolean blocked;
        /** Signs in, with status 410, so that the web app asks for a new password. */
        public boolean passwordExpired;
        /** Signs in, with status 409, so that the web app shows a disclosure to accept first. */
        public boolean pendingDisclosure;
        public boolean rdcEnabled = true;
        public BigDecimal rdcItemLimit = new BigDecimal("2500.00");
        public BigDecimal rdcDailyLimit = new BigDecimal("5000.00");
        public int rdcDailyCount = 5;
        public final List<Account> accounts = new ArrayList<>();

        User(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }

        public Account account(int accountId) {
            for (Account account : accounts) {
                if (account.id == accountId) {
                    return account;
                }
            }
            return null;
        }
    }

    public static class Account {
        public final int id;
        public String name;
        public String number;
        public BigDecimal balance;
        public boolean rdcEligible = true;

        Account(int id, String name, String number, BigDecimal balance) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.balance = balance;
        }

        /** The account number as shown to the user: "x" and its last four digits. */
        public String maskedNumber() {
            return "x" + (number.length() > 4 ? number.substring(number.length() - 4) : number);
        }
    }

    /** A signed-in user; any one of the three values identifies the session in a request. */
    public static class Session {
        public final User user;
        /** data.token of the logon response, sent back by the app as x-csrf. */
        public final String csrfToken = UUID.randomUUID().toString();
        /** The q2token response header, sent back as q2token. */
        public final String q2Token = UUID.randomUUID().toString();
        /** The "session" cookie. */
        public final String sessionId = UUID.randomUUID().toString();

        Session(User user) {
            this.user = user;
        }
    }

    public static class Deposit {
        public final int transactionId;
        public final User user;
        public final Account account;
        public final BigDecimal amount;
        public final String frontImageHash;
        public final LocalDate date;
        /** "submitted" when stored; set "accepted" once the bank has taken it. */
        public String status = "submitted";

        Deposit(int transactionId, User user, Account account, BigDecimal amount, String frontImageHash, LocalDate date) {
            this.transactionId = transactionId;
            this.user = user;
            this.account = account;
            this.amount = amount;
            this.frontImageHash = frontImageHash;
            this.date = date;
        }
    }

    /** A deposit held back with warnings until the app proceeds with its vendor ids. */
    public static class HeldDeposit {
        public final String vendorIdFront = UUID.randomUUID().toString();
        public final String vendorIdBack = UUID.randomUUID().toString();
        public final User user;
        public final Account account;
        public final BigDecimal amount;
        public final String frontImageHash;

        HeldDeposit(User user, Account account, BigDecimal amount, String frontImageHash) {
            this.user = user;
            this.account = account;
            this.amount = amount;
            this.frontImageHash = frontImageHash;
        }
    }

    public static class PushTarget {
        public final String deviceString;
        public int userId;
        public String gcmToken = "";
        public String nickName = "";
        public boolean enabled = true;
        public boolean deleted;
        public boolean useForAlerts;
        public boolean useForSecAlerts;
        public boolean useForSAC;
        /** When the server last changed the target, in milliseconds since the epoch. */
        public long syncTime;

        PushTarget(String deviceString) {
            this.deviceString = deviceString;
        }
    }

    /** A sign-in waiting for approval on a device; answer is null until the device answers. */
    public static class SacRequest {
        public final String guid;
        public final String accessCode;
        /** The FCM token of the device the request went to; null accepts any device. */
        public final String deviceToken;
        public Boolean answer;

        SacRequest(String guid, String accessCode, String deviceToken) {
            this.guid = guid;
            this.accessCode = accessCode;
            this.deviceToken = deviceToken;
        }
    }

    public static class QuickViewRegistration {
        public final String deviceString;
        public final User user;
        public final List<Integer> accountIds;
        public final String token = UUID.randomUUID().toString();
        public long expiresAt;

        QuickViewRegistration(String deviceString, User user, List<Integer> accountIds, long expiresAt) {
            this.deviceString = deviceString;
            this.user = user;
            this.accountIds = accountIds;
            this.expiresAt = expiresAt;
        }
    }

    public static class Ad {
        public final String imageName;
        public final String targetUrl;
        /** Tracking the app posted to /ads/track for this ad. */
        public int impressions;
        public int clicks;

        public Ad(String imageName, String targetUrl) {
            this.imageName = imageName;
            this.targetUrl = targetUrl;
        }
    }

    public static class Vendor {
        public final String name;
        public final String url;

        public Vendor(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private int nextUserId = 1001;
    private int nextAccountId = 5001;
    private int nextTransactionId = 90001;

    /** Sessions under each of their three identifying values. */
    final Map<String, Session> sessions = new HashMap<>();
    public final List<Deposit> deposits = new ArrayList<>();
    final Map<String, HeldDeposit> heldDeposits = new HashMap<>();
    public final Map<String, PushTarget> pushTargets = new LinkedHashMap<>();
    public final Map<String, SacRequest> sacRequests = new LinkedHashMap<>();
    public final Map<String, QuickViewRegistration> quickViewRegistrations = new LinkedHashMap<>();
    public int quickViewMaxAccounts = 3;
    public long quickViewTokenLifetimeMillis = 90L * 24 * 60 * 60 * 1000;
    public final Map<Integer, Vendor> ssoVendors = new LinkedHashMap<>();
    /** Theme JSON by theme name, served at any path ending in "/{name}.json". */
    public final Map<String, String> themes = new LinkedHashMap<>();
    /** Ads by placement ("dashboard.right.small", "dashboard.right.medium"). */
    public final Map<String, List<Ad>> ads = new LinkedHashMap<>();
    public long adIntervalMillis = 15000;
    /** Files under /assets/, listed in q2config's filemap as "assets/{name}". */
    public final Map<String, byte[]> assets = new LinkedHashMap<>();
    /** The notice preLogonUser returns as data.systemNotification; null for none. */
    public String systemNotification;
    /** Q2_CONFIG.maintenance.SYSTEM_MAINTENANCE of the web page. */
    public boolean maintenance;
    /** The service cannot be reached: every connection is closed without an answer. */
    public boolean unreachable;
    /** The userId of the last POST preLogonUser. */
    public String lastPreLogonUser;

    /** Default users: "demo" / "demo1234" with checking and savings, "alex" / "alex1234" with checking. */
    BankState(String baseUrl) {
        User demo = addUser("demo", "demo1234");
        addAccount(demo, "Everyday Checking", "1234567890", "2450.75");
        addAccount(demo, "Savings", "9876543210", "12800.00");
        User alex = addUser("alex", "alex1234");
        addAccount(alex, "Checking", "5555000011", "310.20");

        ssoVendors.put(1, new Vendor("Payments", baseUrl + "/sso/payments.html"));
        themes.put("default", BankContent.DEFAULT_THEME);
        List<Ad> small = new ArrayList<>();
        small.add(new Ad("ad-small-1.png", baseUrl + "/offers/savings.html"));
        small.add(new Ad("ad-small-2.png", baseUrl + "/offers/cards.html"));
        ads.put("dashboard.right.small", small);
        List<Ad> medium = new ArrayList<>();
        medium.add(new Ad("ad-medium-1.png", baseUrl + "/offers/loans.html"));
        ads.put("dashboard.right.medium", medium);
        assets.put("login-portrait.png", BankContent.PNG);
        assets.put("login-landscape.png", BankContent.PNG);
    }

    /** Looks a user up by login id, ignoring case. */
    public synchronized User user(String username) {
        return username == null ? null : users.get(username.toLowerCase());
    }

    public synchronized User addUser(String username, String password) {
        User user = new User(nextUserId++, username, password);
        users.put(username.toLowerCase(), user);
        return user;
    }

    public synchronized Account addAccount(User user, String name, String number, String balance) {
        Account account = new Account(nextAccountId++, name, number, new BigDecimal(balance));
        user.accounts.add(account);
        return account;
    }

    public synchronized void changePassword(String username, String newPassword) {
        User user = user(username);
        user.previousPassword = user.password;
        user.password = newPassword;
    }

    /** Signs a user in as logonUser does, for tests that start past the login. */
    public synchronized Session openSession(String username) {
        Session session = new Session(user(username));
        sessions.put(session.csrfToken, session);
        sessions.put(session.q2Token, session);
        sessions.put(session.sessionId, session);
        return session;
    }

    public synchronized SacRequest queueSacRequest(String guid, String accessCode, String deviceToken) {
        SacRequest request = new SacRequest(guid, accessCode, deviceToken);
        sacRequests.put(guid, request);
        return request;
    }

    public synchronized List<Deposit> depositsOf(User user) {
        List<Deposit> result = new ArrayList<>();
        for (Deposit deposit : deposits) {
            if (deposit.user == user) {
                result.add(deposit);
            }
        }
        return result;
    }

    public synchronized Deposit storeDeposit(User user, Account account, BigDecimal amount, String frontImageHash) {
        Deposit deposit = new Deposit(nextTransactionId++, user, account, amount, frontImageHash, LocalDate.now());
        deposits.add(deposit);
        return deposit;
    }
}
