/*
 * Stand-in for libsecure_portal, the SDK's native SSL-VPN engine, and for the VPN gateway behind
 * it, which no registry serves. Own code written from the Java callers (LibSecurePortal,
 * SPLibBridge, GatewayBrokerConn, GatewayAgent/GatewayLink, SPVPNClient.sconnect).
 *
 * It opens no connection to another machine. nativeGetPort(MODE_PROXY_PROXY) starts one listener
 * on 127.0.0.1 (a free port; the "local proxy") that takes, per connection:
 *   "PMSG" frames (GatewayBrokerConn)         gateway messages by msgid, JSON replies;
 *   "CONNECT host:port" (GatewayLink)          then SAC frames (tag, length, JSON) on that link;
 *   "POST http://127.0.0.1/_inner/<command>"   the same commands as nativeExeCmd;
 *   a bare SAC frame (SPNCService)             SAC frames for the session's gateway.
 * The gateway answers only when the address a message is meant for (its vpn_host, the CONNECT
 * host, or the session's address) is this machine: localhost, 127.x.x.x or ::1. Any other
 * address is answered as a gateway that cannot be reached (PMSG errcode -1, CONNECT 502).
 *
 * Gateway rules: one auth server, id 1 "本地认证" (local password, sub type 0); one account,
 * user "vpnuser" with password "vpnpass". Any other pair is refused with 0x02000204, an unknown
 * auth server with 0x02000202. A login gets a fresh random 64-hex-digit ticket; user data,
 * heartbeat, host binding, renewal and logout need a live ticket, else 0x02000404. The user has
 * no services and no host mappings, so no NC tunnel. Everything else the gateway could do (NC
 * access, app store, QR codes, 360ID, SMS/mail codes) is refused with 0x0F000010, and the
 * engine's certificate, TF card and encryption commands with _errcode -1.
 * Engine state: the VPN address (session_set_vpn), the user id (session_set_userdata, reported
 * by session_get_whoami and as "session_status" online/offline through jniNotifyCallback), the
 * tunnel switch (session_set_tunnel) and SSL fingerprints (ssl_fingerprint_put/check).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <unistd.h>

#define AUTH_NAME "本地认证"
#define USER_NAME "vpnuser"
#define USER_PASS "vpnpass"
#define USER_ID 1001
#define ERR_AUTH_SERVER 0x02000202
#define ERR_USER 0x02000204
#define ERR_SESSION 0x02000404
#define ERR_UNSUPPORTED 0x0F000010
#define OUT_MAX 8192

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_port = 0;
static char g_vpn_host[256] = "";
static int g_uid = 0;
static int g_tunnel = 1;
static char g_tickets[16][65];
static int g_next_ticket = 0;
static char g_fps[16][2][300];
static int g_nfps = 0;

/* Value of "key" in a JSON text, unescaped (numbers as written); 0 when absent. */
static int jget(const char *json, const char *key, char *out, size_t n)
{
	char pat[128];
	const char *p = json;
	size_t i = 0;
	snprintf(pat, sizeof pat, "\"%s\"", key);
	while (json && (p = strstr(p, pat)) != NULL) {
		p += strlen(pat);
		while (*p == ' ') p++;
		if (*p != ':') continue;
		for (p++; *p == ' '; p++);
		if (*p == '"') {
			for (p++; *p && *p != '"' && i + 1 < n; p++) {
				if (*p == '\\' && p[1]) {
					p++;
					out[i++] = *p == 'n' ? '\n' : *p == 't' ? '\t' : *p;
				} else {
					out[i++] = *p;
				}
			}
		} else {
			for (; *p && !strchr(",}] \r\n", *p) && i + 1 < n; p++) out[i++] = *p;
		}
		out[i] = 0;
		return 1;
	}
	if (n) out[0] = 0;
	return 0;
}

static int jnum(const char *json, const char *key, int def)
{
	char v[32];
	return jget(json, key, v, sizeof v) && v[0] ? atoi(v) : def;
}

/* s as the inside of a JSON string. */
static void jesc(char *out, size_t n, const char *s)
{
	size_t i = 0;
	for (; *s && i + 7 < n; s++) {
		if (*s == '"' || *s == '\\') out[i++] = '\\';
		if ((unsigned char)*s < 0x20) i += snprintf(out + i, n - i, "\\u%04x", *s);
		else out[i++] = *s;
	}
	out[i] = 0;
}

static int is_local(const char *host)
{
	return !strcasecmp(host, "localhost") || !strncmp(host, "127.", 4) || !strcmp(host, "::1") || !strcmp(host, "[::1]");
}

static int ticket_live(const char *ticket)
{
	int i, live = 0;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < 16 && ticket[0]; i++) live |= !strcmp(g_tickets[i], ticket);
	pthread_mutex_unlock(&g_lock);
	return live;
}

static void new_ticket(char *ticket)
{
	unsigned char raw[32];
	int i;
	FILE *f = fopen("/dev/urandom", "rb");
	if (!f || fread(raw, 1, sizeof raw, f) != sizeof raw)
		for (i = 0; i < 32; i++) raw[i] = (unsigned char)rand();
	if (f) fclose(f);
	for (i = 0; i < 32; i++) sprintf(ticket + 2 * i, "%02x", raw[i]);
	pthread_mutex_lock(&g_lock);
	strcpy(g_tickets[g_next_ticket], ticket);
	g_next_ticket = (g_next_ticket + 1) % 16;
	pthread_mutex_unlock(&g_lock);
}

static void drop_ticket(const char *ticket)
{
	int i;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < 16; i++)
		if (ticket[0] && !strcmp(g_tickets[i], ticket)) g_tickets[i][0] = 0;
	pthread_mutex_unlock(&g_lock);
}

enum { MSG_PORTAL, MSG_AUTH, MSG_USERDATA, MSG_BIND, MSG_LOGOUT, MSG_HEARTBEAT, MSG_OTHER };

/*
 * The gateway: answers one message, writing the reply's data object to data and its text to
 * errmsg; returns the errcode. v1 selects the key names of the SAC (GatewayAgent) messages.
 */
static int gateway(int msg, const char *req, int v1, char *data, size_t n, const char **errmsg)
{
	char ticket[80], user[128], pass[128];
	jget(req, "ticket", ticket, sizeof ticket);
	strcpy(data, "{}");
	*errmsg = "";
	switch (msg) {
	case MSG_PORTAL:
		snprintf(data, n, v1
			? "{\"show_authen\":0,\"AuthList\":[{\"AuthID\":1,\"AuthName\":\"%s\",\"SubAuthID\":1,\"SubAuthName\":\"%s\",\"SubAuthType\":0}]}"
			: "{\"show_authen\":0,\"authsvrs\":[{\"auth_id\":1,\"auth_name\":\"%s\",\"auth_sub_id\":1,\"auth_sub_name\":\"%s\",\"auth_sub_type\":0}]}",
			AUTH_NAME, AUTH_NAME);
		return 0;
	case MSG_AUTH:
		if (v1 && jnum(req, "Renew", 0)) {
			if (ticket_live(ticket)) return 0;
			*errmsg = "登录会话已失效";
			return ERR_SESSION;
		}
		if (jnum(req, v1 ? "AuthID" : "auth_id", 0) != 1) {
			*errmsg = "无效认证服务器";
			return ERR_AUTH_SERVER;
		}
		jget(req, v1 ? "UserName" : "username", user, sizeof user);
		jget(req, v1 ? "Password" : "password", pass, sizeof pass);
		if (strcmp(user, USER_NAME) || strcmp(pass, USER_PASS)) {
			*errmsg = "用户名或密码错误";
			return ERR_USER;
		}
		new_ticket(ticket);
		snprintf(data, n, v1
			? "{\"Ticket\":\"%s\",\"ThisUserName\":\"%s\",\"ThisUserID\":%d,\"eid\":1,\"RepeatFlag\":0}"
			: "{\"ticket\":\"%s\",\"username\":\"%s\",\"uid\":%d,\"eid\":1,\"next_auth\":{\"auth_sub_id\":0}}",
			ticket, USER_NAME, USER_ID);
		return 0;
	case MSG_USERDATA:
	case MSG_BIND:
	case MSG_HEARTBEAT:
	case MSG_LOGOUT:
		if (!ticket_live(ticket)) {
			*errmsg = "登录会话已失效";
			return ERR_SESSION;
		}
		if (msg == MSG_LOGOUT) drop_ticket(ticket);
		if (msg == MSG_USERDATA && v1)
			snprintf(data, n, "{\"username\":\"%s\",\"need_bind\":0,\"machineid\":\"\",\"gateway_version\":\"stand-in\",\"servicelist\":[],\"iphost_list\":[]}",
				USER_NAME);
		else if (msg == MSG_USERDATA)
			snprintf(data, n, "{\"uid\":%d,\"eid\":1,\"username\":\"%s\",\"domain\":\"\",\"gateway_version\":\"stand-in\",\"services\":[],\"iphosts\":[]}",
				USER_ID, USER_NAME);
		return 0;
	default:
		*errmsg = "网关不支持该请求";
		return ERR_UNSUPPORTED;
	}
}

static int pmsg_kind(const char *msgid)
{
	static const char *ids[] = {"sac_get_portal", "sac_auth", "sac_get_userdata", "sac_bind_host", "sac_logout", "sac_heartbeat"};
	int i;
	for (i = 0; i < MSG_OTHER; i++)
		if (!strcmp(msgid, ids[i])) return i;
	return MSG_OTHER;
}

static int sac_kind(uint32_t tag)
{
	switch (tag) {
	case 0x02000202: return MSG_PORTAL;
	case 0x02000203: return MSG_AUTH;
	case 0x02000205: return MSG_USERDATA;
	case 0x02000206: return MSG_BIND;
	case 0x02000207: return MSG_LOGOUT;
	case 0x0200020A: return MSG_HEARTBEAT;
	default: return MSG_OTHER;
	}
}

/* The engine's commands (nativeExeCmd and the loopback /_inner/ requests); out gets the reply. */
static int exe_cmd(const char *cmd, const char *json, char *out, size_t n)
{
	char extra[128] = "", a[256], b[16], key[300];
	int i, err = 0, ret;
	pthread_mutex_lock(&g_lock);
	if (!strcmp(cmd, "session_set_vpn")) {
		jget(json, "vpn_host", g_vpn_host, sizeof g_vpn_host);
	} else if (!strcmp(cmd, "session_set_userdata")) {
		g_uid = jnum(json, "uid", 0);
	} else if (!strcmp(cmd, "session_set_tunnel")) {
		i = jnum(json, "state", 0);
		if (i == 1 || i == 2) g_tunnel = i == 1;
		snprintf(extra, sizeof extra, ",\"tunnel_enable\":%d", g_tunnel);
	} else if (!strcmp(cmd, "sys_get_hook")) {
		snprintf(extra, sizeof extra, ",\"net\":0");
	} else if (!strcmp(cmd, "ssl_fingerprint_put") || !strcmp(cmd, "ssl_fingerprint_check")) {
		jget(json, "host", a, sizeof a);
		jget(json, "port", b, sizeof b);
		snprintf(key, sizeof key, "%s:%s", a, b);
		jget(json, "fingerprint", a, sizeof a);
		for (i = 0; i < g_nfps && strcmp(g_fps[i][0], key); i++);
		if (!strcmp(cmd, "ssl_fingerprint_put")) {
			if (i == g_nfps && g_nfps < 16) g_nfps++;
			if (i < 16) {
				snprintf(g_fps[i][0], sizeof g_fps[i][0], "%s", key);
				snprintf(g_fps[i][1], sizeof g_fps[i][1], "%s", a);
			}
		} else if (i < g_nfps && strcasecmp(g_fps[i][1], a)) {
			err = 1;
		}
	} else if (strcmp(cmd, "sys_set_info") && strcmp(cmd, "session_set_bypass") && strcmp(cmd, "session_set_ncdata")
			&& strcmp(cmd, "sys_set_ssl_timeout") && strcmp(cmd, "session_set_auth_extra") && strcmp(cmd, "tunnel_set_option")
			&& strcmp(cmd, "vspace_erase") && strcmp(cmd, "get_debug") && strcmp(cmd, "session_get_whoami")) {
		err = -1;
	}
	ret = !strcmp(cmd, "session_get_whoami") ? g_uid : err;
	pthread_mutex_unlock(&g_lock);
	snprintf(out, n, "{\"_errcode\":%d,\"_errmsg\":\"%s\"%s}", err,
		err == -1 ? "not supported" : err ? "fingerprint mismatch" : "", extra);
	return ret;
}

static int recv_all(int fd, void *buf, size_t n)
{
	size_t got = 0;
	while (got < n) {
		ssize_t r = recv(fd, (char *)buf + got, n - got, 0);
		if (r <= 0) return -1;
		got += (size_t)r;
	}
	return 0;
}

static void send_all(int fd, const void *buf, size_t n)
{
	while (n > 0) {
		ssize_t w = send(fd, buf, n, MSG_NOSIGNAL);
		if (w <= 0) return;
		buf = (const char *)buf + w;
		n -= (size_t)w;
	}
}

static void put32(unsigned char *p, uint32_t v)
{
	p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static uint32_t get32(const unsigned char *p)
{
	return (uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3];
}

/* Reads a body of n bytes (at most 1 MB) into a fresh NUL-terminated buffer. */
static char *recv_body(int fd, uint32_t n)
{
	char *body = n < (1u << 20) ? malloc(n + 1) : NULL;
	if (body && recv_all(fd, body, n) == 0) {
		body[n] = 0;
		return body;
	}
	free(body);
	return NULL;
}

/* PMSG frames: length, "msgid,json"; the reply is length, {"errcode","errmsg","data"}. */
static void serve_pmsg(int fd)
{
	unsigned char head[4];
	char data[OUT_MAX], reply[OUT_MAX + 512], host[256], msgid[64], emsg[256];
	do {
		char *body, *comma;
		const char *errmsg;
		int errcode;
		if (recv_all(fd, head, 4) || !(body = recv_body(fd, get32(head)))) return;
		comma = strchr(body, ',');
		snprintf(msgid, sizeof msgid, "%.*s", comma ? (int)(comma - body) : 0, body);
		if (!jget(comma ? comma : "", "vpn_host", host, sizeof host) || !host[0]) {
			pthread_mutex_lock(&g_lock);
			strcpy(host, g_vpn_host);
			pthread_mutex_unlock(&g_lock);
		}
		if (is_local(host)) {
			errcode = gateway(pmsg_kind(msgid), comma ? comma + 1 : "{}", 0, data, sizeof data, &errmsg);
		} else {
			errcode = -1;
			strcpy(data, "{}");
			errmsg = "无法连接网关";
		}
		jesc(emsg, sizeof emsg, errmsg);
		snprintf(reply + 4, sizeof reply - 4, "{\"errcode\":%d,\"errmsg\":\"%s\",\"data\":%s}", errcode, emsg, data);
		put32((unsigned char *)reply, (uint32_t)strlen(reply + 4));
		send_all(fd, reply, 4 + strlen(reply + 4));
		free(body);
	} while (recv_all(fd, head, 4) == 0 && !memcmp(head, "PMSG", 4));
}

/* SAC frames: tag, length, a length-prefixed JSON string padded to 4; reply tag|0x80000000. */
static void serve_sac(int fd, const unsigned char *first)
{
	unsigned char head[8], *out;
	char data[OUT_MAX];
	const char *errmsg;
	memcpy(head, first, 4);
	while (recv_all(fd, head + 4, 4) == 0) {
		uint32_t tag = get32(head), len = get32(head + 4), slen;
		char *body = recv_body(fd, len), *json = "";
		int errcode;
		if (!body) return;
		slen = len >= 4 ? get32((unsigned char *)body) : 0;
		if (len >= 4 && slen <= len - 4) {
			body[4 + slen] = 0;
			json = body + 4;
		}
		errcode = gateway(sac_kind(tag), json, 1, data, sizeof data, &errmsg);
		slen = errcode ? 0 : (uint32_t)strlen(data);
		len = errcode ? 4 : 8 + ((slen + 3) & ~3u);
		out = calloc(1, 8 + len);
		put32(out, tag | 0x80000000u);
		put32(out + 4, len);
		put32(out + 8, (uint32_t)errcode);
		if (!errcode) {
			put32(out + 12, slen);
			memcpy(out + 16, data, slen);
		}
		send_all(fd, out, 8 + len);
		free(out);
		free(body);
		if (recv_all(fd, head, 4)) return;
	}
}

/* CONNECT and POST requests: the header, up to the blank line, follows the first 4 bytes. */
static void serve_http(int fd, const unsigned char *first)
{
	char req[8192], out[OUT_MAX], reply[OUT_MAX + 256], host[256] = "", *p, *body;
	size_t n = 4;
	memcpy(req, first, 4);
	while (n < sizeof req - 1 && !(n >= 4 && !memcmp(req + n - 4, "\r\n\r\n", 4)) && recv(fd, req + n, 1, 0) == 1) n++;
	req[n] = 0;
	if (!strncmp(req, "CONNECT ", 8)) {
		sscanf(req + 8, "%255[^: ]", host);
		if (!is_local(host)) {
			send_all(fd, "HTTP/1.1 502 Bad Gateway\r\n\r\n", 28);
			return;
		}
		send_all(fd, "HTTP/1.1 200 Connection established\r\n\r\n", 39);
		if (recv_all(fd, req, 4) == 0) serve_sac(fd, (unsigned char *)req);
	} else if (!strncmp(req, "POST ", 5) && (p = strstr(req, "/_inner/")) != NULL) {
		char cmd[64] = "";
		const char *cl = strcasestr(req, "\r\nContent-Length:");
		sscanf(p + 8, "%63[^ ?]", cmd);
		if (!(body = recv_body(fd, cl ? (uint32_t)atoi(cl + 17) : 0))) return;
		exe_cmd(cmd, body, out, sizeof out);
		snprintf(reply, sizeof reply, "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: %u\r\nConnection: close\r\n\r\n%s",
			(unsigned)strlen(out), out);
		send_all(fd, reply, strlen(reply));
		free(body);
	} else {
		send_all(fd, "HTTP/1.1 502 Bad Gateway\r\n\r\n", 28);
	}
}

static void *serve(void *arg)
{
	int fd = (int)(intptr_t)arg;
	unsigned char first[4];
	char host[256];
	if (recv_all(fd, first, 4) == 0) {
		if (!memcmp(first, "PMSG", 4)) {
			serve_pmsg(fd);
		} else if (!memcmp(first, "CONN", 4) || !memcmp(first, "POST", 4) || !memcmp(first, "GET ", 4)) {
			serve_http(fd, first);
		} else {
			pthread_mutex_lock(&g_lock);
			strcpy(host, g_vpn_host);
			pthread_mutex_unlock(&g_lock);
			if (is_local(host)) serve_sac(fd, first);
		}
	}
	close(fd);
	return NULL;
}

static void *accept_loop(void *arg)
{
	int lfd = (int)(intptr_t)arg;
	for (;;) {
		pthread_t th;
		int fd = accept(lfd, NULL, NULL);
		if (fd < 0) continue;
		if (pthread_create(&th, NULL, serve, (void *)(intptr_t)fd) == 0) pthread_detach(th);
		else close(fd);
	}
	return NULL;
}

static int proxy_port(void)
{
	pthread_mutex_lock(&g_lock);
	if (g_port == 0) {
		struct sockaddr_in addr;
		socklen_t alen = sizeof addr;
		pthread_t th;
		int lfd = socket(AF_INET, SOCK_STREAM, 0);
		memset(&addr, 0, sizeof addr);
		addr.sin_family = AF_INET;
		addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
		if (lfd >= 0 && bind(lfd, (struct sockaddr *)&addr, sizeof addr) == 0 && listen(lfd, 16) == 0
				&& getsockname(lfd, (struct sockaddr *)&addr, &alen) == 0
				&& pthread_create(&th, NULL, accept_loop, (void *)(intptr_t)lfd) == 0) {
			pthread_detach(th);
			g_port = ntohs(addr.sin_port);
		} else if (lfd >= 0) {
			close(lfd);
		}
	}
	pthread_mutex_unlock(&g_lock);
	return g_port;
}

JNIEXPORT jint JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeExeCmd(JNIEnv *env, jclass cls,
		jstring jcmd, jstring jjson, jbyteArray buf, jint size)
{
	const char *cmd = jcmd ? (*env)->GetStringUTFChars(env, jcmd, NULL) : NULL;
	const char *json = jjson ? (*env)->GetStringUTFChars(env, jjson, NULL) : NULL;
	char out[OUT_MAX];
	int was_online = g_uid > 0, ret = exe_cmd(cmd ? cmd : "", json ? json : "{}", out, sizeof out);
	if (buf && size > 0) {
		jsize len = (jsize)strlen(out) < size ? (jsize)strlen(out) : size - 1;
		(*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *)out);
	}
	if (cmd && !strcmp(cmd, "session_set_userdata") && was_online != (g_uid > 0)) {
		jmethodID notify = (*env)->GetStaticMethodID(env, cls, "jniNotifyCallback", "(Ljava/lang/String;Ljava/lang/String;)V");
		jstring topic = (*env)->NewStringUTF(env, "session_status");
		jstring content = (*env)->NewStringUTF(env, g_uid > 0 ? "{\"session_state\":\"online\"}" : "{\"session_state\":\"offline\"}");
		if (notify) (*env)->CallStaticVoidMethod(env, cls, notify, topic, content);
	}
	if (cmd) (*env)->ReleaseStringUTFChars(env, jcmd, cmd);
	if (json) (*env)->ReleaseStringUTFChars(env, jjson, json);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeGetPort(JNIEnv *env, jclass cls,
		jint mode, jstring userinfo, jint port)
{
	/* Only the proxy itself; port mappings (MODE_PROXY_MAPPING) are not offered. */
	return mode == 0x0010 ? proxy_port() : 0;
}

JNIEXPORT jint JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeTunnelHook(JNIEnv *env, jclass cls, jint action)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_garvira_sportal_jni_LibSecurePortal_nativeVSpaceControl(JNIEnv *env, jclass cls,
		jstring cmd, jstring json)
{
}
