/*
 * Keeps one process-wide instance holding the username, password and PIN of the login in progress
 * and the id of the logged-in user; each field starts null and changes only through its setter.
 * PIN enrollment reads the username and password here when it stores the PIN, and the
 * login-success event it posts takes the username from here.
 */
package com.q2.app.core.utils.login;

/**
 * Holds, for the running process, the credentials of the login in progress and the id of the
 * logged-in user.
 */
public class UserCredentialsHolder {
    private static UserCredentialsHolder instance;

    private String username;
    private String password;
    private String pin;
    private String userId;

    /**
     * Creation is synchronized so concurrent first calls share one instance; the accessors are not
     * synchronized.
     */
    public static synchronized UserCredentialsHolder getInstance() {
        if (instance == null) {
            instance = new UserCredentialsHolder();
        }
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPIN() {
        return pin;
    }

    public void setPIN(String pin) {
        this.pin = pin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
