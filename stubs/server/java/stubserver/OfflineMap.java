/*
 * Stand-in for the backend's offline map routes (地图离线), which can't be had: own code written from
 * the app's caller (OfflineMapActivity). /map/mapVersion gives the region tree down to the counties,
 * each county with its map package; the package is a small zip made from the region on request.
 */
package stubserver;

import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class OfflineMap implements StubServer.Area {

    private static final String PACKAGE = "/map/package/";
    private static final int COUNTY = 3;
    private final StubServer s;

    OfflineMap(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        if ("/map/mapVersion".equals(path)) {
            login(me);
            return ok(tree(""));
        }
        if (path.startsWith(PACKAGE) && path.endsWith(".zip")) { // fetched by the device's DownloadManager, without a key
            JSONObject region = s.find("regions", "code", path.substring(PACKAGE.length(), path.length() - 4));
            return region == null || region.getIntValue("grade") != COUNTY ? null : zip(region);
        }
        return null;
    }

    /** The regions under parent, as RegionMap rows: regionid, regionname, parentid, mapDatas [{url}], regionMaps. */
    private JSONArray tree(String parent) {
        JSONArray out = new JSONArray();
        for (JSONObject r : s.rows("regions")) {
            if (!parent.equals(r.getString("parent")) || r.getIntValue("grade") > COUNTY) continue;
            JSONArray maps = new JSONArray();
            if (r.getIntValue("grade") == COUNTY) maps.add(obj("url", s.url() + PACKAGE + r.getString("code") + ".zip"));
            out.add(obj("regionid", num(r.getString("code"), 0L), "regionname", r.get("name"), "parentid", num(parent, 0L),
                    "mapDatas", maps, "regionMaps", tree(r.getString("code"))));
        }
        return out;
    }

    /** One folder named by the region's code, with the region's name and centre. */
    private static byte[] zip(JSONObject region) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(region.getString("code") + "/region.txt"));
            zip.write((region.getString("name") + "\n" + region.getString("lng") + "," + region.getString("lat") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
