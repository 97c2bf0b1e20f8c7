/*
 * Stand-in for the backend's river plotting and collection routes (河道标绘/采集), which can't be
 * had: own code written from the app's callers (RiverTagChooseActivity, RiverMapActivity,
 * RiverTrailMapActivity, RiverCollectTrailMapActivity). A reach's course is kept as its wkt
 * LINESTRING: a drawn course replaces it, a collected river becomes a new row of "reaches".
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.id;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RiverTag implements StubServer.Area {

    private final StubServer s;

    RiverTag(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/watersource/v1/reach/findReachAndUser": { // sent without a token: the reaches of one grade (0: all) in the user's region
                JSONObject u = s.find("users", "id", p.get("userId"));
                if (u == null) return fail("用户不存在");
                int grade = num(p.get("grade"), 0);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("reaches")) {
                    if (s.within(r.getString("region"), u.getString("region")) && (grade == 0 || grade == r.getIntValue("level"))) out.add(s.reachOut(r));
                }
                return ok(out);
            }
            case "/reach/points": { // the course as "lng,lat;lng,lat"
                JSONObject r = s.find("reaches", "id", p.get("reach"));
                if (r == null) return fail("河道不存在");
                String wkt = r.getString("wkt");
                return ok(wkt == null ? "" : wkt.replaceAll("^\\w+\\(|\\)$", "").replace(',', ';').replace(' ', ','));
            }
            case "/reach/modify":
            case "/reach/data": { // a reach's start, end and length; /reach/data with its drawn course
                login(me);
                JSONObject r = s.find("reaches", "id", p.get("reachid"));
                if (r == null) return fail("河道不存在");
                String wkt = path.equals("/reach/data") ? wkt(p.get("data")) : r.getString("wkt");
                if (wkt == null) return fail("轨迹点太少");
                r.put("wkt", wkt);
                r.put("startPoint", p.getOrDefault("startpoint", ""));
                r.put("endPoint", p.getOrDefault("endpoint", ""));
                r.put("length", Double.parseDouble(p.getOrDefault("length", "0")));
                return ok(r.get("id"));
            }
            case "/reach/collectData": { // a new reach in the chosen region, of that region's grade, its length from the course
                login(me);
                JSONObject region = s.find("regions", "code", p.get("regionId"));
                String wkt = wkt(p.get("points"));
                if (region == null) return fail("请选择行政区划");
                if (wkt == null) return fail("轨迹点太少");
                JSONObject r = obj("id", id(), "name", p.getOrDefault("reachName", ""), "reachCode", "", "level", region.getIntValue("grade"),
                        "region", region.get("code"), "chairmanId", "", "parent", "", "startPoint", p.getOrDefault("startPoint", ""),
                        "endPoint", p.getOrDefault("endPoint", ""), "length", km(p.get("points")), "patrolMarkNum", 0, "wkt", wkt);
                s.t("reaches").add(r);
                return ok(r.get("id"));
            }
            default:
                return null;
        }
    }

    /** "lng,lat;lng,lat;" as a LINESTRING, or null for fewer than two points. */
    private static String wkt(String points) {
        String[] pts = String.valueOf(points).split(";");
        if (pts.length < 2) return null;
        List<String> xy = new ArrayList<>();
        for (String pt : pts) xy.add(pt.replace(',', ' '));
        return "LINESTRING(" + String.join(",", xy) + ")";
    }

    /** The length of "lng,lat;lng,lat;" in kilometres, on a sphere. */
    private static double km(String points) {
        double sum = 0;
        String[] pts = points.split(";");
        for (int i = 1; i < pts.length; i++) {
            String[] a = pts[i - 1].split(","), b = pts[i].split(",");
            double lat1 = Math.toRadians(Double.parseDouble(a[1])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
            double dLng = Math.toRadians(Double.parseDouble(b[0]) - Double.parseDouble(a[0]));
            sum += 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        }
        return Math.round(sum * 1000) / 1000.0;
    }
}
