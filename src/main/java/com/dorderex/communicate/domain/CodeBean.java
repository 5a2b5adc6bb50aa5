/*
 * Holds a message string and a boolean flag whose accessors are isTrue and setTrue, following bean
 * naming for a boolean field.
 */
package com.dorderex.communicate.domain;

/**
 * 验证码信息
 */
public class CodeBean {

    private String codeMsg;
    private boolean isTrue;

    public String getCodeMsg() {
        return codeMsg;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }
}
