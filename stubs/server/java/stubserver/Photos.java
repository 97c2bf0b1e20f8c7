/*
 * Stand-in for the app's backend (the hosts in base/Config), which can't be had: own code written
 * from the app's callers. The photographs job (随手拍): tags, albums with their place and tag, the
 * photos uploaded into them, and the album list; the photos are served under /fm by the main class.
 */
package stubserver;

import static stubserver.StubServer.copy;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.id;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Photos implements StubServer.Area {

    private final StubServer s;

    Photos(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/album/tag": // album tag rows: key, value
                return ok(s.rows("albumTags"));
            case "/watersource/v1/reach/findReachByRegion": { // the reaches in a region and below it (ReachUtil)
                List<JSONObject> out = s.reachesIn(p.get("regionCode"));
                for (JSONObject o : out) o.put("regionCode", num(o.getString("region"), 0L));
                return ok(out);
            }
            case "/pictures/v1/album/add": { // sent without a token: the uploader is known only when a key comes with it
                JSONObject reach = s.find("reaches", "id", p.get("reachId"));
                if (reach == null) return fail("请选择河段");
                String region = p.get("regionId") == null || p.get("regionId").matches("0?") ? reach.getString("region") : p.get("regionId");
                JSONObject album = obj("id", id(), "region", region, "reach", reach.get("id"), "tag", p.getOrDefault("tag", ""),
                        "description", p.getOrDefault("description", ""), "address", p.getOrDefault("address", ""),
                        "longitude", p.getOrDefault("longitude", "0"), "latitude", p.getOrDefault("latitude", "0"),
                        "uploaduser", me == null ? "" : me.get("id"), "uploaddate", System.currentTimeMillis(), "images", new JSONArray());
                s.t("albums").add(album);
                return ok(album.get("id"));
            }
            case "/pictures/v1/multimedia/upload": { // the album's photos, each with the position it was sent with
                JSONObject album = s.find("albums", "id", p.get("albumId"));
                if (album == null) return fail("相册不存在");
                if (p.getOrDefault("files", "").isEmpty()) return fail("请选择图片");
                for (String file : p.get("files").split(",")) {
                    album.getJSONArray("images").add(obj("mediaurl", file, "url", file,
                            "longitude", p.getOrDefault("longitude", "0"), "latitude", p.getOrDefault("latitude", "0")));
                }
                return ok(album.getJSONArray("images").size());
            }
            case "/pictures/v1/album/list": { // albums in the region, newest first; isMy=true: the caller's own
                String mine = login(me).getString("id");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<JSONObject> albums = s.rows("albums"), out = new ArrayList<>();
                albums.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("uploaddate")).reversed());
                for (JSONObject a : albums) {
                    if (!s.within(a.getString("region"), p.get("regionId")) || "true".equals(p.get("isMy")) && !mine.equals(a.getString("uploaduser"))) continue;
                    JSONObject o = copy(a);
                    o.put("region", num(a.getString("region"), 0L));
                    o.put("regionName", s.name(a.getString("region")));
                    o.put("reachName", str(s.find("reaches", "id", a.getString("reach")), "name"));
                    o.put("uploaddate", f.format(new Date(a.getLongValue("uploaddate"))));
                    out.add(o);
                }
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            default:
                return null;
        }
    }
}
