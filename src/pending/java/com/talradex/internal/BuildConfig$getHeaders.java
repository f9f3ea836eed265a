/*
 * Interface with two methods: one takes a string, one takes no arguments.
 */
package com.talradex.internal;

public interface BuildConfig$getHeaders {

    void getMethod(String input);

    void AGRequest();
}
