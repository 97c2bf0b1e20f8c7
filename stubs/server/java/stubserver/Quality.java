/*
 * Stand-in for the backend's water-quality routes (the hosts in base/Config), which can't be had:
 * own code written from the app's callers. Sections and their readings come from stub-data.json
 * ("sections", each with its "data" readings); the routes list sections and sum readings up by hour,
 * day or month.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

class Quality implements StubServer.Area {

    /** The readings' values, averaged over a period, and their classes, the worst of the period. */
    private static final String[] VALUES = {"do", "tp", "an", "pp", "ph"};
    private static final String[] CLASSES = {"doLevel", "tpLevel", "anLevel", "ppLevel", "waterLevel"};
    /** The period of each type the app sends: 1 hourly, 2 daily, 3 monthly. */
    private static final String[] PERIODS = {"yyyyMMddHH", "yyyyMMdd", "yyyyMM"};

    private final StubServer server;

    Quality(StubServer server) {
        this.server = server;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/section": { // the sections in the user's region whose name holds condition; pageNum counts from 0
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject s : server.rows("sections")) {
                    if (server.within(s.getString("regionId"), login(me).getString("region"))
                            && s.getString("name").contains(p.getOrDefault("condition", ""))) {
                        out.add(server.sectionOut(s));
                    }
                }
                int size = num(p.get("pageSize"), 10);
                return ok(page(out, num(p.getOrDefault("pageNum", "0").split(",")[0], 0) + 1, size).get("list"));
            }
            case "/section/data": { // the last `size` periods of a section's readings, oldest first
                login(me);
                JSONObject s = server.find("sections", "id", p.get("id"));
                if (s == null) return fail("断面不存在");
                SimpleDateFormat period = new SimpleDateFormat(PERIODS[Math.max(1, Math.min(3, num(p.get("type"), 1))) - 1]);
                period.setTimeZone(TimeZone.getTimeZone("GMT+8")); // the backend's clock
                Map<String, List<JSONObject>> periods = new TreeMap<>();
                for (Object d : s.getJSONArray("data")) {
                    JSONObject r = (JSONObject) d;
                    periods.computeIfAbsent(period.format(new Date(r.getLongValue("date"))), k -> new ArrayList<>()).add(r);
                }
                List<JSONObject> out = new ArrayList<>();
                for (List<JSONObject> readings : periods.values()) out.add(sum(readings));
                return ok(out.subList(Math.max(0, out.size() - num(p.get("size"), 7)), out.size()));
            }
            default:
                return null;
        }
    }

    /** One period: its first reading's date, the values' mean and the worst class. */
    private static JSONObject sum(List<JSONObject> readings) {
        readings.sort(Comparator.comparingLong(r -> r.getLongValue("date")));
        JSONObject o = StubServer.obj("date", readings.get(0).getLongValue("date"));
        for (String v : VALUES) {
            double total = 0;
            for (JSONObject r : readings) total += r.getDoubleValue(v);
            o.put(v, Math.round(total / readings.size() * 1000) / 1000.0);
        }
        for (String c : CLASSES) {
            int worst = 0;
            for (JSONObject r : readings) worst = Math.max(worst, r.getIntValue(c));
            o.put(c, worst);
        }
        return o;
    }
}
