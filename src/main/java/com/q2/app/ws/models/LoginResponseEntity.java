package com.q2.app.ws.models;

/**
 * The part of a logonUser response (body or error body) that Q2LoginResponseManager decodes with
 * Gson: the server's return code, 0 on success, looked up through Errors otherwise.
 */
public class LoginResponseEntity {
    /**
     * Also 0 when the JSON omits the key, so a missing code reads as success.
     */
    public int errorReturnCode;
}
