package com.q2.app.ws;

/**
 * Empty marker class.
 */
final public class ServiceMarker{
}
