/*
 * Stand-in for the backend's notice, exposure and bulletin routes (the hosts in base/Config), which
 * can't be had: own code written from the app's callers. Notices, exposures and bulletins come from
 * stub-data.json ("notices", "exposures", "bulletins"); the older lists page by time.
 */
package stubserver;

import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Notices implements StubServer.Area {

    private final StubServer server;

    Notices(StubServer server) {
        this.server = server;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/notice": { // the legacy notice list, as /notice's reader names the fields
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject n : byTime(server.rows("notices"), "createtime", p)) {
                    out.add(obj("id", n.get("id"), "title", n.get("title"), "content", n.get("content"), "createTime", n.get("createtime"),
                            "source", n.get("sourceName"), "status", n.get("statusName"), "userid", n.get("userid"), "hot", n.get("hot")));
                }
                return ok(out);
            }
            case "/exposure": { // exposures in the region ("": all) whose content holds condition
                List<JSONObject> in = new ArrayList<>();
                String region = p.getOrDefault("region", "");
                for (JSONObject e : server.rows("exposures")) {
                    if ((region.isEmpty() || server.within(e.getString("region"), region))
                            && e.getString("reportContent").contains(p.getOrDefault("condition", ""))) {
                        in.add(e);
                    }
                }
                return ok(byTime(in, "reportTime", p));
            }
            case "/bulletin/v1/bulletin/selectByFirst": { // the bulletins of one type, newest first
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject b : server.rows("bulletins")) {
                    if (b.getString("type").equals(p.get("type"))) out.add(b);
                }
                out.sort(Comparator.comparing((JSONObject b) -> b.getString("create_time")).reversed());
                return ok(out);
            }
            default:
                return null;
        }
    }

    /**
     * Ten rows, newest first: with forward=1 those newer than timestamp, else those older than it
     * (timestamp 0: the newest).
     */
    private static List<JSONObject> byTime(List<JSONObject> rows, String time, Map<String, String> p) {
        long at = num(p.get("timestamp"), 0L);
        boolean newer = "1".equals(p.get("forward"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            long t = r.getLongValue(time);
            if (newer ? t > at : at == 0 || t < at) out.add(r);
        }
        out.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue(time)).reversed());
        return out.subList(0, Math.min(10, out.size()));
    }
}
