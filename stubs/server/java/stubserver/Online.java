/*
 * Stand-in for the app's backend (the hosts in base/Config), which can't be had: own code written
 * from the app's callers. The chiefs online (在线河长): the river chiefs of one region level within
 * the leader's region, and those of them online (the main screen's online/offline calls, log-out),
 * each with the patrol of his latest trail since he came online.
 */
package stubserver;

import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Online implements StubServer.Area {

    private final StubServer s;

    Online(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        if (!"/patrol/getOnlineHzList".equals(path)) return null;
        String region = login(me).getString("region");
        int level = num(p.get("regionLevel"), 0), total = 0;
        List<JSONObject> online = new ArrayList<>();
        for (JSONObject u : s.rows("users")) {
            JSONObject home = s.find("regions", "code", u.getString("region"));
            if (!(";" + str(u, "roles") + ";").contains(";HZ;") || home == null || home.getIntValue("grade") != level
                    || !s.within(home.getString("code"), region)) continue;
            total++;
            if (!u.getBooleanValue("online")) continue;
            JSONObject trail = null;
            for (JSONObject t : s.rows("patrols")) {
                if (u.getString("id").equals(t.getString("userId")) && t.getLongValue("starttime") >= u.getLongValue("onlineTime")
                        && (trail == null || t.getLongValue("starttime") > trail.getLongValue("starttime"))) trail = t;
            }
            JSONObject reach = trail == null ? null : s.find("reaches", "id", trail.getString("reachId"));
            online.add(obj("userName", u.get("name"), "userJob", str(u, "duty"), "patrolReachName", str(reach, "name"),
                    "startTime", trail == null ? u.getLongValue("onlineTime") : trail.getLongValue("starttime"),
                    "patrolDistance", trail == null ? "0" : str(trail, "distance")));
        }
        JSONObject page = page(online, num(p.get("pageNumber"), 1), 10);
        return ok(obj("onlineNumber", online.size(), "totalNum", total, "onlineUsers", page.get("list")));
    }
}
