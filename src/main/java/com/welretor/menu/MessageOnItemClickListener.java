package com.welretor.menu;

/**
 * 消息中心的监听
 */

public class MessageOnItemClickListener {
}
