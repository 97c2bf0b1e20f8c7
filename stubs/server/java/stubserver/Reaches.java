/*
 * Stand-in for the app's backend (the hosts in base/Config), which can't be had: own code written
 * from the app's callers. Rivers and reaches (J13): a reach's detail with its chairmen, binding a
 * reach to the user and unbinding it, the river and chairman directories, the river archives,
 * the cameras, the chairmen's essentials as pages and the river-strategy portal (Config's
 * RIVER_STRATEGY_URL) with its documents as PDF files under /fm.
 */
package stubserver;

import static stubserver.StubServer.copy;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Reaches implements StubServer.Area {

    private static final String[] GRADES = {"省级", "市级", "区级", "镇街级", "村级"};
    private static final String[] CLASSES = {"Ⅰ类", "Ⅱ类", "Ⅲ类", "Ⅳ类", "Ⅴ类", "劣Ⅴ类"};

    private final StubServer s;

    Reaches(StubServer s) {
        this.s = s;
        for (JSONObject d : s.rows("strategies")) {
            s.files.put(d.getString("file"), pdf(d.getJSONArray("pages").toJavaList(String.class)));
        }
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/watersource/v1/reach/detail": { // V3ReachDetail: the reach and its chairmen (userList)
                JSONObject r = s.find("reaches", "id", p.get("id"));
                if (r == null) return fail("河段不存在");
                JSONObject o = s.reachOut(r);
                o.put("grade", r.get("level"));
                o.put("gradeName", GRADES[r.getIntValue("level") - 1]);
                o.put("waterName", str(s.find("rivers", "id", r.getString("riverID")), "name"));
                JSONArray users = new JSONArray();
                for (JSONObject c : chairmen(r)) {
                    JSONObject u = c.getJSONObject("user");
                    int grade = s.find("regions", "code", u.getString("region")).getIntValue("grade");
                    users.add(obj("userId", u.get("id"), "userName", u.get("name"), "cellPhone", str(u, "cellphone"), "grade", grade,
                            "gradeName", GRADES[grade - 1] + "河长", "regionName", s.name(u.getString("region")),
                            "roleName", c.get("role"), "chairmanRole", c.get("role"), "isAssess", c.get("isAssess")));
                }
                o.put("userList", users);
                return ok(o);
            }
            case "/watersource/v1/reach/list": { // the river directory: every reach with its region, by region
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("reaches")) out.add(obj("id", r.get("id"), "name", r.get("name"), "region", r.get("region"), "regionName", s.name(r.getString("region"))));
                out.sort(Comparator.comparing((JSONObject o) -> o.getString("region")).thenComparing(o -> o.getString("name")));
                return ok(page(out, num(p.get("page"), 1), num(p.get("size"), 10)));
            }
            case "/watersource/v1/reachChairMan/list": { // the chairman directory: each chairman with the reaches held, by region
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject u : s.rows("users")) {
                    JSONArray held = new JSONArray();
                    for (JSONObject r : s.rows("reaches")) {
                        if (s.chief(r, u.getString("id"))) held.add(obj("id", r.get("id"), "name", r.get("name")));
                    }
                    if (held.isEmpty()) continue;
                    int grade = s.find("regions", "code", u.getString("region")).getIntValue("grade");
                    out.add(obj("name", u.get("name"), "cellphone", str(u, "cellphone"), "position", str(u, "duty"), "region", u.get("region"),
                            "regionName", s.name(u.getString("region")), "gradeName", GRADES[grade - 1] + "河长", "reachIds", held));
                }
                out.sort(Comparator.comparing((JSONObject o) -> o.getString("region")));
                List<JSONObject> records = page(out, num(p.get("page"), 1), num(p.get("size"), 10)).getJSONArray("list").toJavaList(JSONObject.class);
                return ok(obj("records", records, "pageSize", records.size()));
            }
            case "/reach/getRegionOptions": { // the regions one level below, for the picker rows
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject g : s.rows("regions")) {
                    if (str(g, "parent").equals(p.get("regionId"))) out.add(obj("id", g.get("code"), "name", g.get("name"), "userLevel", g.get("grade")));
                }
                return ok(out);
            }
            case "/reach/getRegionReach": { // the reaches in a region and below it (RiverInfo)
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("reaches")) {
                    if (!s.within(r.getString("region"), p.get("regionId"))) continue;
                    out.add(obj("id", r.get("id"), "name", r.get("name"), "code", r.get("reachCode"), "reachlevel", r.get("level"),
                            "length", String.valueOf(r.get("length")), "startpoint", r.get("startPoint"), "endpoint", r.get("endPoint"),
                            "regionId", r.get("region"), "regionname", s.name(r.getString("region"))));
                }
                return ok(out);
            }
            case "/reach/getDictRole": // the chairman roles a binding may take
                login(me);
                return ok(s.rows("chairmanRoles"));
            case "/reach/bindReach": { // the user becomes one of the reach's chairmen
                JSONObject r = s.find("reaches", "id", p.get("reachId"));
                if (r == null) return fail("河段不存在");
                if (s.chief(r, login(me).getString("id"))) return fail("该河道已绑定");
                s.t("reachChairMen").add(obj("reachId", r.get("id"), "userId", me.get("id"), "roleId", p.getOrDefault("roleId", ""),
                        "isAssess", p.getOrDefault("isAssess", "Y"), "sinceLevel", num(p.get("sinceLevel"), r.getIntValue("level")),
                        "chairmanType", p.getOrDefault("chairmanType", "1")));
                return ok("绑定成功");
            }
            case "/reach/unBundReach": { // the user stops being one of the reach's chairmen
                JSONObject r = s.find("reaches", "id", p.get("reachId"));
                String mine = login(me).getString("id");
                if (r == null || !s.chief(r, mine)) return fail("未绑定该河道");
                if (mine.equals(r.getString("chairmanId"))) r.put("chairmanId", "");
                s.t("reachChairMen").removeIf(b -> mine.equals(((JSONObject) b).getString("userId")) && r.getString("id").equals(((JSONObject) b).getString("reachId")));
                return ok("解绑成功");
            }
            case "/logworklog/reach": { // the user's reaches, as BindRiverInfo rows and as Reach with their lines (geoNeed=Y)
                String mine = login(me).getString("id");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("reaches")) {
                    for (JSONObject c : chairmen(r)) {
                        if (!mine.equals(c.getJSONObject("user").getString("id"))) continue;
                        JSONObject o = s.reachOut(r);
                        o.put("isAssess", c.get("isAssess"));
                        o.put("chairmanRole", c.get("role"));
                        o.put("reachLevel", c.get("level"));
                        if ("Y".equals(p.get("geoNeed"))) o.put("linePoints", r.getString("wkt").replaceFirst("^LINESTRING\\((.*)\\)$", "MULTILINESTRING(($1))"));
                        out.add(o);
                    }
                }
                return ok(out);
            }
            case "/reach/reachArchives": { // each river: its reaches, its chairmen and the class of its latest water reading
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject river : s.rows("rivers")) {
                    int reaches = 0, chairmen = 0, level = 0;
                    for (JSONObject r : s.rows("reaches")) {
                        if (!river.getString("id").equals(r.getString("riverID"))) continue;
                        reaches++;
                        chairmen += chairmen(r).size();
                        for (JSONObject sec : s.rows("sections")) { // a section without readings has no class
                            if (r.getString("id").equals(sec.getString("reach")) && !sec.getJSONArray("data").isEmpty()) {
                                level = Math.max(level, s.sectionOut(sec).getIntValue("nowquality"));
                            }
                        }
                    }
                    out.add(obj("riverName", river.get("name"), "arNum", String.valueOf(reaches), "ceNum", String.valueOf(chairmen),
                            "waterLevel", level == 0 ? "无监测" : CLASSES[Math.min(level, CLASSES.length) - 1]));
                }
                return ok(out);
            }
            case "/media/video": { // the cameras in a region (0: the user's own) and below it
                String region = num(p.get("region"), 0L) == 0 ? login(me).getString("region") : p.get("region");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject c : s.rows("cameras")) {
                    if (!s.within(c.getString("region"), region)) continue;
                    JSONObject o = copy(c);
                    for (Map.Entry<String, Object> e : s.chain(c.getString("region")).entrySet()) {
                        if (e.getKey().endsWith("Name")) o.put(e.getKey().toLowerCase(), e.getValue());
                    }
                    out.add(o);
                }
                return ok(out);
            }
            case "/wx-ss/riverStrategy": { // the strategy portal's page: each river's document, linked through its PDF viewer
                StringBuilder list = new StringBuilder();
                for (JSONObject d : s.rows("strategies")) {
                    list.append("<li><a href=\"/wx-ss/pdf?url=/fm").append(d.getString("file")).append("\">").append(d.getString("title")).append("</a></li>");
                }
                return html("一河一策", "<ul>" + list + "</ul>");
            }
            default:
                if (path.matches("/hzz/essentials\\d+\\.html")) { // a chairman's essential, by the number the list passes
                    JSONObject e = s.find("essentials", "flag", path.replaceAll("\\D", ""));
                    return e == null ? null : html(e.getString("title"), "<p>" + e.getString("date") + "</p><p>"
                            + String.join("</p><p>", e.getJSONArray("content").toJavaList(String.class)) + "</p>");
                }
                return null;
        }
    }

    /** A reach's chairmen: its chief (chairmanId), then those bound to it, each as {user, role, isAssess, level}. */
    List<JSONObject> chairmen(JSONObject r) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject chief = s.find("users", "id", r.getString("chairmanId"));
        if (chief != null) out.add(obj("user", chief, "role", "河长", "isAssess", "Y", "level", r.get("level")));
        for (JSONObject b : s.rows("reachChairMen")) {
            if (!r.getString("id").equals(b.getString("reachId"))) continue;
            out.add(obj("user", s.find("users", "id", b.getString("userId")), "role", str(s.find("chairmanRoles", "dictValue", b.getString("roleId")), "dictName"),
                    "isAssess", b.get("isAssess"), "level", b.get("sinceLevel")));
        }
        return out;
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A plain PDF, one A4 page a text, its lines set in the standard Chinese font that readers supply (STSong-Light). */
    static byte[] pdf(List<String> pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        objects.add("<</Type/Pages/Kids[" + kids + "]/Count " + pages.size() + ">>");
        objects.add("<</Type/Font/Subtype/Type0/BaseFont/STSong-Light/Encoding/UniGB-UCS2-H/DescendantFonts[<</Type/Font/Subtype/CIDFontType0"
                + "/BaseFont/STSong-Light/CIDSystemInfo<</Registry(Adobe)/Ordering(GB1)/Supplement 2>>/FontDescriptor 4 0 R>>]>>");
        objects.add("<</Type/FontDescriptor/FontName/STSong-Light/Flags 6/FontBBox[0 -200 1000 900]/ItalicAngle 0/Ascent 880/Descent -120/CapHeight 880/StemV 80>>");
        for (int i = 0; i < pages.size(); i++) {
            StringBuilder text = new StringBuilder("BT /F1 16 Tf 20 TL 56 780 Td");
            for (String line : pages.get(i).split("\n")) {
                text.append(" <");
                for (char c : line.toCharArray()) text.append(String.format("%04X", (int) c));
                text.append("> Tj T*");
            }
            text.append(" ET");
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (6 + 2 * i) + " 0 R>>");
            objects.add("<</Length " + text.length() + ">>stream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.writeBytes(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.writeBytes((xref + "trailer\n<</Size " + (objects.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }
}
