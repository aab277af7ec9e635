/*
 * Receives KeyoClient's parsed PUSH and FINISH lines. A thrown RuntimeException is logged and
 * reading goes on.
 */
package com.taldario.push.listener;

import com.taldario.push.pojo.PushFinish;
import com.taldario.push.pojo.PushRequest;

/**
 * 推送消息监听，在KeyoClient的读线程上回调
 */
public interface IPushListener {
	void receivePushRequest(PushRequest pushRequest);

	void receivePushFinish(PushFinish pushFinish);
}
