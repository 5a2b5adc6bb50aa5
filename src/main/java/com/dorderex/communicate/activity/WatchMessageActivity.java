package com.dorderex.communicate.activity;

/**
 * 手表用户的消息: 与 NewsActivity 是同一界面
 */
public class WatchMessageActivity extends NewsActivity {
}
