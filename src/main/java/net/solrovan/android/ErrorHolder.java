/*
 * Holds one mutable text, which stays null until a failure is recorded.
 */
package net.solrovan.android;

/**
 * Carries a user-readable failure text out of a SOAP call.
 */
public class ErrorHolder {
    public String message;
}
