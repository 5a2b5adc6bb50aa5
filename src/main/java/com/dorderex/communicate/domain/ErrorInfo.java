/*
 * Pairs a class with a message string; both fields stay public and mutable.
 */
package com.dorderex.communicate.domain;

public class ErrorInfo {
    public Class clazz;
    public String message;

    public ErrorInfo(Class clazz, String message) {
        this.clazz = clazz;
        this.message = message;
    }
}
