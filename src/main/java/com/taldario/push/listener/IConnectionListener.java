/*
 * Callbacks KeyoClient fires as its channel comes up and goes down.
 */
package com.taldario.push.listener;

/**
 * 推送通道连接状态监听
 */
public interface IConnectionListener {
	void connected();

	void disconnected();
}
