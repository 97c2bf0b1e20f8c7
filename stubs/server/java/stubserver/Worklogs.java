/*
 * Stand-in for the app's backend (the hosts in base/Config), which can't be had: own code written
 * from the app's callers. Patrol logs (巡河日志) beside the main routes: the subordinates under a
 * leader's region with their logs of a month, one subordinate's logs of a month, a leader's comment
 * on a subordinate's log, and deleting one's own log. Seeded logs, trails and comments with an
 * "hour" fall that many hours into this month.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Worklogs implements StubServer.Area {

    private final StubServer s;

    Worklogs(StubServer s) {
        this.s = s;
        for (String table : new String[] {"worklogs", "patrols", "logComments"}) {
            for (JSONObject r : s.rows(table)) {
                if (!r.containsKey("hour")) continue;
                long at = StubServer.monthStart() + r.getLongValue("hour") * 3600000L;
                r.put("starttime", at);
                if ("worklogs".equals(table)) { // durationtotal in minutes
                    r.put("endtime", at + r.getLongValue("durationtotal") * 60000L);
                    r.put("logDate", new SimpleDateFormat("yyyy年MM月dd日").format(new Date(at)));
                    r.put("formatDate", r.get("logDate"));
                } else if ("patrols".equals(table)) { // duration in minutes, the fixes spread over it
                    r.put("endtime", at + r.getLongValue("duration") * 60000L);
                    int n = r.getJSONArray("coords").size();
                    for (int i = 0; i < n; i++) r.getJSONArray("coords").getJSONObject(i).put("t", at + i * r.getLongValue("duration") * 60000L / Math.max(1, n - 1));
                } else {
                    r.put("createdate", time(at));
                }
            }
        }
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/patrolMgr/v1/resumption/nextManPatrolStatistic": { // the log writers under the region, each with his logs of the month
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject u : s.rows("users")) {
                    boolean writer = false;
                    for (String role : str(u, "roles").split(";")) writer |= List.of("HZ", "HZZL", "GZRY", "LD").contains(role);
                    if (!writer || u.getString("region").equals(p.get("regionid")) || !s.within(u.getString("region"), p.get("regionid"))) continue;
                    out.add(obj("writerid", u.get("id"), "writername", u.get("name"), "lognum", String.valueOf(logs(u.getString("id"), p.get("queryMonth")).size()),
                            "regionName", s.name(u.getString("region")), "regionid", u.get("region")));
                }
                return ok(page(out, 1, -1));
            }
            case "/patrolMgr/v1/worklog/listLogWorklogByCondition": { // one writer's logs of a month, newest first
                login(me);
                String month = p.getOrDefault("year", "") + "-" + String.format("%02d", num(p.get("month"), 0));
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject w : logs(p.get("chairmanid"), month)) {
                    JSONObject o = StubServer.copy(w);
                    o.put("logdate", str(w, "logDate"));
                    o.put("starttime", time(w.getLongValue("starttime")));
                    o.put("endtime", time(w.getLongValue("endtime")));
                    out.add(o);
                }
                return ok(page(out, 1, -1));
            }
            case "/patrolMgr/v1/logComment/add": { // a comment on the log of a writer under the reader's region, listed by getLogComment
                JSONObject u = login(me), w = s.find("worklogs", "id", p.get("workLogId"));
                JSONObject writer = w == null ? null : s.find("users", "id", w.getString("userId"));
                if (writer == null || writer.getString("region").equals(u.getString("region")) || !s.within(writer.getString("region"), u.getString("region"))) {
                    return fail("只能批示下级的日志");
                }
                if (p.getOrDefault("content", "").isBlank()) return fail("批示内容不能为空");
                s.t("logComments").add(obj("id", StubServer.id(), "workLogId", w.get("id"), "chairman", u.get("id"), "chairmanName", u.get("name"),
                        "content", p.get("content"), "createdate", time(System.currentTimeMillis())));
                w.put("commentflag", 1);
                return ok("");
            }
            case "/logworklog/del": { // one's own log
                JSONObject w = s.find("worklogs", "id", p.get("id"));
                if (w == null || !login(me).getString("id").equals(w.getString("userId"))) return fail("日志不存在");
                s.t("worklogs").remove(w);
                return ok("");
            }
            default:
                return null;
        }
    }

    /** The user's logs started in the month (yyyy-MM), newest first. */
    private List<JSONObject> logs(String user, String month) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject w : s.rows("worklogs")) {
            if (str(w, "userId").equals(user) && new SimpleDateFormat("yyyy-MM").format(new Date(w.getLongValue("starttime"))).equals(month)) out.add(w);
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("starttime"), a.getLongValue("starttime")));
        return out;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
