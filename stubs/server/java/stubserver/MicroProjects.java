/*
 * Stand-in for the backend's micro water body and key project routes (/micro/*, /workbench/project*,
 * the hosts in base/Config), which can't be had: own code written from the app's callers
 * (MicroDetailActivity, MicroLabelActivity, the micro totals fragments, the key project detail's
 * fragments). Water bodies and projects come from stub-data.json ("micros", "projects",
 * "projectOversees", "projectMissions"); a label moves its water body to the place sent and keeps
 * its photos, their files kept by the main class under /fm.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.login;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MicroProjects implements StubServer.Area {

    private final StubServer s;

    MicroProjects(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/micro/detail": {
                login(me);
                JSONObject m = s.find("micros", "id", p.get("micro"));
                if (m == null) return fail("小微水体不存在");
                JSONObject o = s.microOut(m);
                o.put("userid", m.get("userId"));
                return ok(o);
            }
            case "/micro/label": { // the place, where one was sent, and the photos: before (wjm) or after (yjm) its clean-up
                login(me);
                JSONObject m = s.find("micros", "id", p.get("micro"));
                if (m == null) return fail("小微水体不存在");
                double longitude = Double.parseDouble(p.getOrDefault("longitude", "0")), latitude = Double.parseDouble(p.getOrDefault("latitude", "0"));
                if (longitude != 0 && latitude != 0) { // "0": no fix
                    m.put("longitude", longitude);
                    m.put("latitude", latitude);
                }
                String photos = m.getIntValue("state") == 1 ? "yjm" : "wjm";
                if (m.getJSONArray(photos) == null) m.put(photos, new JSONArray());
                for (String file : p.getOrDefault("files", "").split(",")) {
                    if (!file.isEmpty()) m.getJSONArray(photos).add(file);
                }
                m.put("updatetime", System.currentTimeMillis());
                return ok(s.microOut(m));
            }
            case "/micro/total": { // the region's count and clean-up progress, and each region under it
                String region = p.getOrDefault("region", "-1");
                return ok(total(region.equals("-1") ? login(me).getString("region") : region, 0)); // -1: no region picked
            }
            case "/workbench/projectBasisMsg": {
                login(me);
                JSONObject pr = s.find("projects", "id", p.get("projectId"));
                if (pr == null) return fail("项目不存在");
                JSONObject o = StubServer.copy(pr);
                o.put("regionName", s.fullName(pr.getString("regionId")));
                o.put("projectstatus", pr.get("statusName")); // the detail shows it as text
                return ok(o);
            }
            case "/workbench/projectOverSee": // the project's supervision bill; null data: none
                login(me);
                return ok(s.find("projectOversees", "projectId", p.get("projectId")));
            case "/workbench/projectPlanDuty": {
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject m : s.rows("projectMissions")) {
                    if (m.getString("projectId").equals(p.get("projectId"))) out.add(m);
                }
                return ok(out);
            }
            default:
                return null;
        }
    }

    /** sum: the water bodies in the region; yjm: those cleaned up; rate: its share of the parent's sum. */
    private JSONObject total(String region, int parentSum) {
        int sum = 0, done = 0;
        for (JSONObject m : s.rows("micros")) {
            if (s.within(m.getString("region"), region)) {
                sum++;
                if (m.getIntValue("state") == 1) done++;
            }
        }
        JSONArray children = new JSONArray();
        if (parentSum == 0) {
            for (JSONObject r : s.rows("regions")) {
                if (region.equals(r.getString("parent"))) children.add(total(r.getString("code"), Math.max(sum, 1)));
            }
        }
        return obj("regionname", s.name(region), "sum", sum, "yjm", done,
                "rate", parentSum == 0 ? "" : sum * 100 / parentSum + "%", "progress", sum == 0 ? "0" : done * 100 / sum + "%", "children", children);
    }
}
