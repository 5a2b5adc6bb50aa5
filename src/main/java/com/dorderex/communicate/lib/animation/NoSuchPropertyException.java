/*
 * Unchecked exception that carries only a detail message.
 */
package com.dorderex.communicate.lib.animation;

public class NoSuchPropertyException extends RuntimeException {

    public NoSuchPropertyException(String detailMessage) {
        super(detailMessage);
    }

}
