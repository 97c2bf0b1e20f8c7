/*
 * Stand-in for the backend's account routes (the hosts in base/Config), which can't be had: own
 * code written from the app's callers. The user's own record (name, phone, password) changes as
 * the profile and password screens post it; a weak password is refused and, held from before,
 * reported at log-in with a week to change it. Files fetched by their own path: the help page
 * (help-pro.html beside stub-data.json) and the update check's update.xml for the last of the
 * "releases" (the newest), whose package is a placeholder (the app can't be built here), refused by the app's
 * signature check.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.login;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.weak;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Account implements StubServer.Area {

    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    private final StubServer s;

    Account(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/uip/smUser/updateById": {
                login(me);
                JSONObject u = s.find("users", "id", p.get("id"));
                if (u == null) return fail("用户不存在");
                u.put("name", p.getOrDefault("name", u.getString("name")));
                u.put("cellphone", p.getOrDefault("cellphone", u.getString("cellphone")));
                return ok("");
            }
            case "/uip/smUser/updatePassword": {
                JSONObject u = s.find("users", "id", p.get("id"));
                if (u == null) return fail("用户不存在");
                if (!u.getString("password").equals(p.get("oldPassword"))) return fail("原密码错误");
                if (weak(p.get("newPassword"))) return fail(StubServer.WEAK);
                u.put("password", p.get("newPassword"));
                return ok("");
            }
            case "/uip/common/getPasswordStrength": {
                JSONObject u = login(me);
                if (!weak(u.getString("password"))) return ok(null);
                u.putIfAbsent("weakSince", System.currentTimeMillis());
                long until = u.getLongValue("weakSince") + WEEK;
                return ok(obj("modifyTime", until, "modifyMsg", "您的密码强度较弱（" + StubServer.WEAK + "），",
                        "msg", "请于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(until)) + "前修改密码。"));
            }
            case "/hzz/help-pro.html":
                try (InputStream in = StubServer.open("help-pro.html")) {
                    return in.readAllBytes();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            case "/hzz/update/update.xml": {
                List<JSONObject> releases = s.rows("releases");
                JSONObject r = releases.get(releases.size() - 1);
                return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>" + r.getString("version") + "</version><message>"
                        + r.getString("message") + "</message><url>" + s.url() + r.getString("apk") + "</url></update>").getBytes(StandardCharsets.UTF_8);
            }
            default:
                JSONObject r = s.find("releases", "apk", path);
                return r == null ? null : ("hezz2 " + r.getString("version")).getBytes(StandardCharsets.UTF_8);
        }
    }
}
