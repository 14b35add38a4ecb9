/*
 * Declares an empty final class with no members or behavior.
 */
package com.beldario.appid1585;

public final class UnusedHolder {}
