package com.garvira.sportal.sdk.deprecated;

import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.service.PortalSession;

/**
 * V1：注销当前会话。注销消息在后台线程发往网关，本地会话立即清除
 */
public class SPLogoutTaskV1 {

	public static void logout(PortalSession session) {
		if (!session.isLogin()) {
			return;
		}
		final byte[] ticket = session.me().ticket.clone();
		final String ticketstr = session.me().ticketstr;
		final String host = PortalSession.vpnHost();
		final int port = PortalSession.vpnPort();
		final String sni = PortalSession.vpnSNI();
		new Thread() {
			@Override
			public void run() {
				GatewayAgentAuth.logout(host, port, sni, ticket, ticketstr);
			}
		}.start();
		session.setLogin(null, null);
	}
}
