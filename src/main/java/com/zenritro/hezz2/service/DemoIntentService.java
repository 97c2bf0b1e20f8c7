/*
 * Handles callbacks from the com.igexin.sdk push service. A transmitted message gets a feedback
 * receipt, its payload is logged and turned into a string, and the string is handed to
 * sendMessage. A new client id is stored in SP under "clientid". Command results are dispatched by
 * action code to handlers that map the result code to a string resource and log it. Other
 * callbacks only log.
 */
package com.zenritro.hezz2.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.zenritro.hezz2.R;
import com.zenritro.hezz2.util.SP;
import com.zenritro.hezz2.util.DataHelperNew;

public class DemoIntentService extends GTIntentService {

	private static final String TAG = "GetuiSdkDemo";
	/**
	 * Static counter, so it is shared by every instance for the life of the process. It grows only
	 * for payloads that match push_transmission_data.
	 */
	private static int cnt;

	public DemoIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		// 第三方回执调用接口
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

		Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
				+ messageid + "\npkg = " + pkg + "\ncid = " + cid);

		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			String data = new String(payload);
			Log.d(TAG, "receiver payload = " + data);
			// Only a payload equal to the push_transmission_data resource gets a "-n" suffix. The
			// first such message gets "-0" and the next "-1".
			if (data.equals(getResources().getString(R.string.push_transmission_data))) {
				data = data + "-" + cnt;
				cnt++;
			}
			// 文本消息
			sendMessage(data, 0);
		}

		Log.d(TAG, "----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("onReceiveClientId", "onReceiveClientId -> " + "clientid = " + clientid);
		// Saving the id before sendMessage keeps it available to other code through SP.
		SP.put(context, "clientid", clientid);
		sendMessage(clientid, 1);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

		// Actions other than the four listed are only logged. Each cast relies on the action code
		// matching the message subclass, or a ClassCastException follows.
		int action = cmdMessage.getAction();

		if (action == 10009) {
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if ((action == 10010)) {
			bindAliasResult((BindAliasCmdMessage) cmdMessage);
		} else if ((action == 10011)) {
			unbindAliasResult((UnBindAliasCmdMessage) cmdMessage);
		} else if ((action == 10006)) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();

		int text = R.string.add_tag_unknown_exception;
		// A null or non-numeric code makes Integer.valueOf throw NumberFormatException. Codes not
		// listed keep the unknown-exception text, which 20005 also maps to.
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.add_tag_success;
			break;

		case 20001:
			text = R.string.add_tag_error_count;
			break;

		case 20002:
			text = R.string.add_tag_error_frequency;
			break;

		case 20003:
			text = R.string.add_tag_error_repeat;
			break;

		case 20004:
			text = R.string.add_tag_error_unbind;
			break;

		case 20005:
			text = R.string.add_tag_unknown_exception;
			break;

		case 20006:
			text = R.string.add_tag_error_null;
			break;

		case 20008:
			text = R.string.add_tag_error_not_online;
			break;

		case 20009:
			text = R.string.add_tag_error_black_list;
			break;

		case 20010:
			text = R.string.add_tag_error_exceed;
			break;

		default:
			break;
		}

		Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
	}

	private void bindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
		String sn = bindAliasCmdMessage.getSn();
		String code = bindAliasCmdMessage.getCode();

		int text = R.string.bind_alias_unknown_exception;
		// The case labels are DataHelperNew int constants. Java needs them to be compile-time
		// constants with distinct values, and codes matching none of them keep the
		// unknown-exception text.
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.bind_alias_success;
			break;
		case DataHelperNew.GET_PERMISSIONS:
			text = R.string.bind_alias_error_frequency;
			break;
		case DataHelperNew.GET_PERMISSIONS_CHILDREN:
			text = R.string.bind_alias_error_param_error;
			break;
		case DataHelperNew.REGISTER_USER_ONLINE:
			text = R.string.bind_alias_error_request_filter;
			break;
		case DataHelperNew.GET_EVENT_FUNCTION:
			text = R.string.bind_alias_error_cid_lost;
			break;
		case DataHelperNew.GET_PATROL_GRADE_TYPE:
			text = R.string.bind_alias_error_connect_lost;
			break;
		case DataHelperNew.GET_PATROL_GRADE_WAY:
			text = R.string.bind_alias_error_alias_invalid;
			break;
		case DataHelperNew.GET_DEDUCT_SCORE:
			text = R.string.bind_alias_error_sn_invalid;
			break;
		default:
			break;
		}

		Log.d(TAG, "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
	}

	private void unbindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
		String sn = unBindAliasCmdMessage.getSn();
		String code = unBindAliasCmdMessage.getCode();

		int text = R.string.unbind_alias_unknown_exception;
		// Uses the same DataHelperNew labels as bindAliasResult, with the unbind string resources
		// in the same order.
		switch (Integer.valueOf(code)) {
		case 0:
			text = R.string.unbind_alias_success;
			break;
		case DataHelperNew.GET_PERMISSIONS:
			text = R.string.unbind_alias_error_frequency;
			break;
		case DataHelperNew.GET_PERMISSIONS_CHILDREN:
			text = R.string.unbind_alias_error_param_error;
			break;
		case DataHelperNew.REGISTER_USER_ONLINE:
			text = R.string.unbind_alias_error_request_filter;
			break;
		case DataHelperNew.GET_EVENT_FUNCTION:
			text = R.string.unbind_alias_error_cid_lost;
			break;
		case DataHelperNew.GET_PATROL_GRADE_TYPE:
			text = R.string.unbind_alias_error_connect_lost;
			break;
		case DataHelperNew.GET_PATROL_GRADE_WAY:
			text = R.string.unbind_alias_error_alias_invalid;
			break;
		case DataHelperNew.GET_DEDUCT_SCORE:
			text = R.string.unbind_alias_error_sn_invalid;
			break;
		default:
			break;
		}

		Log.d(TAG,
				"unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
	}

	/**
	 * Only logs the feedback fields. No state changes here.
	 */
	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = "
				+ actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
	}

	private void sendMessage(String data, int what) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
	}
}
