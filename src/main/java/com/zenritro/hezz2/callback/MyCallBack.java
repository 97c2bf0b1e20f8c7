/*
 * Turns an xUtils string HTTP callback into Android Handler messages. Each request outcome becomes
 * exactly one Message. On success its what is the code given to the constructor and its obj is the
 * whole response body parsed by fastjson. Every failure path uses that code plus one and carries a
 * text message.
 */
package com.zenritro.hezz2.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class MyCallBack extends RequestCallBack<String> {

	private Handler handler;
	private int what;
	private Object object;

	public MyCallBack(Object object, Handler handler, int what) {
		super();
		this.object = object;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onFailure(HttpException exception, String msg) {
		Log.d("res", "错误：" + msg);

		Message message = new Message();
		message.obj = "网络连接错误";
		// Failure codes are always what + 1. For example, what 10 reports errors as 11, so a
		// caller handling one request needs two adjacent codes.
		message.what = MyCallBack.this.what + 1;
		handler.sendMessage(message);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("onSuccessresponseInfo", "---" + responseInfo.result);
		// getString and get throw when message, result or data is missing, so such a body lands in
		// the catch below as a failure.
		try {
			JSONObject jsonObject = new JSONObject(responseInfo.result);
			String msg = jsonObject.getString("message");
			String result = jsonObject.getString("result");
			Object data = jsonObject.get("data");
			Log.d("MyCallBack_msg", "msg -> " + msg);
			// Only a result value of exactly "success" is accepted; anything else sends the
			// server's message text under what + 1.
			if (result.equals("success") && data != null) {
				// Replaces the object passed to the constructor, and sends the whole parsed body
				// rather than just the data field.
				object = JSON.parseObject(responseInfo.result);
				Message message = new Message();
				message.obj = object;
				message.what = MyCallBack.this.what;
				handler.sendMessage(message);
			} else {
				Log.d("MyCallBack_msg", "msg -> " + msg);
				Message message = new Message();
				message.obj = msg;
				message.what = MyCallBack.this.what + 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = e.getMessage().toString();
			message.what = MyCallBack.this.what + 1;
			handler.sendMessage(message);
		}
	}

}
