/*
 * Turns an xUtils string response into a Handler message: the parsed object under code what on
 * success, or an error text under what + 1 otherwise.
 */
package com.zenritro.hezz2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class MyCallBack<T> extends RequestCallBack<String>{
	
	/**
	 * Serves as a type sample: its runtime class picks the fastjson target type, and it is then
	 * replaced by the parsed result.
	 */
	private Object object;
	private Handler handler;
	private int what;
	
	public MyCallBack(Object object, Handler handler, int what) {
		this.object = object;
		this.handler = handler;
		this.what = what;
	}
	 
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Log.d("ress", "---" + responseInfo.result);
		try {
			JSONObject jsonObject = new JSONObject(responseInfo.result);
			// A missing result or message key throws, which the catch below reports as a what + 1
			// message.
			String re = jsonObject.getString("result");
			String msg = jsonObject.getString("message");
			//得到data， 但是这里不关心data的具体内容， 这个部分需要参照具体返回的接口格式来进行解析
			 Object obj = jsonObject.get("data");
			 Log.d("msg", "msg -> " + msg);
			 //如果返回的结果是success我们才进行解析
			 if ("success".equals(re) && obj != null) {
				 // Parses the whole response body, not only data, into the sample's class.
				 this.object = JSON.parseObject(responseInfo.result, object.getClass());
				 Message ms = new Message();
				 ms.obj = this.object;
				 ms.what = this.what;
				 handler.sendMessage(ms);
			 } else {
				 Log.d("msg", "msg -> " + msg);
				 Message ms = new Message();
				 ms.obj = msg;
				 ms.what = this.what + 1;
				 handler.sendMessage(ms);
			 }
		} catch (Exception e) {
			e.printStackTrace();
			Message ms = new Message();
			ms.obj = e.getMessage().toString();
			ms.what = this.what + 1;
			handler.sendMessage(ms);
		}
	}
	 
	@Override
	public void onFailure(HttpException error, String msg) {
		Log.d("res", "错误：" + msg);
		//msg就是错误消息
		Message ms = new Message();
		// The library's msg is only logged; the handler receives a fixed network-error text.
		ms.obj = "网络连接错误";
		ms.what = this.what + 1;
		handler.sendMessage(ms);
	}
  
}
