/*
 * Stand-in for the backend's offline base-data routes (离线基础数据: the reaches that the app keeps in
 * its local hzz.sqlite), which can't be had: own code written from the app's callers
 * (SyncLocationDataTaskForFirst, SyncLocationDataTaskForDataManage). From the held reaches: the v1
 * SQL VALUES fragment for t_reach, and the legacy count and pages of a region's reaches.
 */
package stubserver;

import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.q;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BaseData implements StubServer.Area {

    private final StubServer s;

    BaseData(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/watersource/v1/reach/string": { // (id,reachCode,name,regionId,regionName,startPoint,endPoint,reachLevel,length,parentCode,parents,linePoints)
                JSONObject page = page(s.rows("reaches"), num(p.get("page"), 1), num(p.get("size"), 100));
                StringBuilder sql = new StringBuilder();
                for (Object o : page.getJSONArray("list")) {
                    JSONObject r = s.reachOut((JSONObject) o), parent = s.find("reaches", "id", r.getString("parent"));
                    String wkt = str(r, "wkt");
                    sql.append(sql.length() == 0 ? "(" : ",(").append(String.join(",", q(r.getString("id")), q(r.getString("reachCode")), q(r.getString("name")),
                            q(r.getString("regionId")), q(r.getString("regionName")), q(r.getString("startPoint")), q(r.getString("endPoint")),
                            String.valueOf(r.getIntValue("level")), String.valueOf(r.getDoubleValue("length")), q(str(parent, "reachCode")),
                            q(r.getString("parents")), q(wkt.isEmpty() ? "" : "MULTILINESTRING(" + wkt.substring(wkt.indexOf('(')) + ")"))).append(')');
                }
                return ok(obj("data", sql.toString(), "pageInfo", obj("pages", page.get("pages"), "total", page.get("total"))));
            }
            case "/reach/count": // the reaches in a region, to page /reach/get by
                login(me);
                return ok(obj("count", s.reachesIn(p.get("region")).size()));
            case "/reach/get": { // a bare array, with the levels' ids as provinceId ... villageId
                login(me);
                List<JSONObject> all = s.reachesIn(p.get("region"));
                List<JSONObject> out = new ArrayList<>();
                for (Object o : page(all, num(p.get("pageNum"), 1), num(p.get("pageSize"), 50)).getJSONArray("list")) {
                    JSONObject r = (JSONObject) o;
                    for (String level : "province city county town village".split(" ")) r.put(level + "Id", r.get(level + "id"));
                    r.put("recVer", r.getLongValue("recVer"));
                    out.add(r);
                }
                return ok(out);
            }
            default:
                return null;
        }
    }
}
