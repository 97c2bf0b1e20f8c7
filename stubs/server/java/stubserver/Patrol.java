/*
 * Stand-in for the app's backend (the hosts in base/Config), the patrol job's routes beside the
 * main ones in StubServer: own code written from the app's callers, answered from the data it holds.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Patrol implements StubServer.Area {

    private final StubServer s;

    Patrol(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/watersource/v1/reachChairMan/queryPatrol": { // the reaches of a region and the regions under it, by name
                List<JSONObject> out = s.reachesIn(p.get("regionCode"));
                out.removeIf(r -> !r.getString("reachName").contains(p.getOrDefault("name", "")));
                StubServer.login(me);
                return StubServer.ok(StubServer.page(out, 1, -1));
            }
            case "/outfall/detail": { // an outfall and the photos taken of it in patrol logs
                JSONObject o = s.find("outfalls", "outfallid", p.get("id"));
                if (o == null) return StubServer.fail("排口不存在");
                List<JSONObject> photos = new ArrayList<>();
                for (JSONObject a : s.rows("accessories")) {
                    if (StubServer.str(a, "componentid").equals(p.get("id")) && "PIC".equals(a.getString("type"))) photos.add(a);
                }
                return StubServer.ok(StubServer.obj("outfall", StubServer.obj("name", o.get("outfallname"), "intorivermode", StubServer.str(o, "intorivermode"),
                        "discription", StubServer.str(o, "discription"), "dischargemode", StubServer.str(o, "dischargemode")), "photos", photos));
            }
            default:
                return null;
        }
    }
}
