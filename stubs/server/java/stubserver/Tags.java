/*
 * Stand-in for the backend's tag routes (标注: /component/v1/component/*, /tag*, /uip/fileUpload/upload),
 * which can't be had: own code written from the app's callers (business/mytag). The tags, seeded and
 * added, are kept in "components" with the names the v1 add posts (subclassid, reachid, provinceid,
 * complevel, fileUrl, maintainUser); each reply gives them under the names its reader parses.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.id;
import static stubserver.StubServer.login;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Tags implements StubServer.Area {

    private static final String PUBLICITY_CARD = "70010000000000000000000000000000";
    private final StubServer s;

    Tags(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/uip/fileUpload/upload": { // sent without a token; the file is served under /fm by its path
                String file = p.getOrDefault("file", "");
                return file.startsWith("/upload/") ? ok(obj("name", file.substring(file.lastIndexOf('/') + 1), "virtualPath", file)) : fail("未收到文件");
            }
            case "/component/v1/component/add": {
                JSONObject c = obj("id", id(), "maintainUser", login(me).get("id"));
                for (String f : "name mainclassid mainclassname subclassid subclassname reachid provinceid complevel fileName fileUrl longitude latitude".split(" ")) {
                    c.put(f, p.getOrDefault(f, ""));
                }
                s.t("components").add(c);
                return ok(c.get("id"));
            }
            case "/component/v1/component/list": { // the user's tags, as a page
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : s.rows("components")) {
                    if (str(c, "maintainUser").equals(p.get("maintainUser"))) out.add(out(c));
                }
                return ok(page(out, 1, -1));
            }
            case "/tag/publicitycard": { // the reach's publicity cards
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : s.rows("components")) {
                    if (PUBLICITY_CARD.equals(c.getString("subclassid")) && str(c, "reachid").equals(p.get("reach"))) out.add(out(c));
                }
                return ok(out);
            }
            case "/tag":
                if (p.containsKey("reachId")) { // POST: a photo and place for a component (or a new one), with its relations
                    JSONObject c = s.find("components", "id", p.get("componentId"));
                    if (c == null) s.t("components").add(c = obj("id", id(), "name", "", "maintainUser", login(me).get("id")));
                    c.put("subclassid", p.get("type"));
                    c.put("provinceid", p.get("regionId"));
                    c.put("reachid", p.get("reachId"));
                    c.put("longitude", p.get("longitude"));
                    c.put("latitude", p.get("latitude"));
                    c.put("fileUrl", p.getOrDefault("files", ""));
                    c.put("relationIds", p.getOrDefault("relationIds", ""));
                    return ok(c.get("id"));
                }
                // fall through: GET, the components of a type in the region
            case "/tag/bind": {
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : s.rows("components")) {
                    if (str(c, "subclassid").equals(p.get("type")) && s.within(c.getString("provinceid"), p.get("region"))) out.add(out(c));
                }
                return ok(out);
            }
            default:
                return null;
        }
    }

    /** A tag under the v1 list's names and Component's (type, regionId, reachId, level), with its reach and first photo. */
    private JSONObject out(JSONObject c) {
        JSONObject o = StubServer.copy(c), reach = s.find("reaches", "id", c.getString("reachid"));
        o.put("type", c.get("subclassid"));
        o.put("regionId", c.get("provinceid"));
        o.put("regionName", s.name(c.getString("provinceid")));
        o.put("reachId", c.get("reachid"));
        o.put("reachName", str(reach, "name"));
        o.put("reachLevel", reach == null ? 0 : reach.getIntValue("level"));
        o.put("level", c.get("complevel"));
        o.put("imgUrl", str(c, "fileUrl").split(",")[0]);
        return o;
    }
}
