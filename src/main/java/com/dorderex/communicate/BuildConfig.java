package com.dorderex.communicate;

/**
 * 自动生成的帮助类，包含BuildType构建信息
 *
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
