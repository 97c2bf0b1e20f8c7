/*
 * Stand-in for the backend's event handling (the hosts in base/Config), which can't be had: own code
 * written from the app's callers (EventHomeActivity, the event lists, EventDetailActivity). A reported
 * event goes to its reach's chief; each action hands it on (dispatch, delegate, report up, roll back,
 * duty done) or settles it (confirm, close, instruct), and is kept in the event's history.
 * Status codes as ToolUtil.getStatusStr reads them: E<grade> a chief to dispatch, F staff to handle,
 * H<grade> a chief to confirm the staff's work.
 */
package stubserver;

import static stubserver.StubServer.fail;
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
import java.util.function.Predicate;

final class Events implements StubServer.Area {

    /** The home screen's lists, as EventType's bits (its names are the keys of /event/total). */
    private static final String[] LISTS = {"TODO", "TRACE", "CLOSED", "INSTRUCTION", "MYINSTRUCTION"};

    private final StubServer s;

    Events(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/event/total": {
                JSONObject u = user(p, me), counts = new JSONObject(true);
                for (int i = 0; i < LISTS.length; i++) {
                    if ((num(p.get("value"), 0) & 1 << i) != 0) counts.put(LISTS[i], list(u, LISTS[i]).size());
                }
                return ok(counts);
            }
            case "/eventMgr/v1/event/toDoTasks":
            case "/eventMgr/v1/event/getTraceTask": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : list(user(p, me), path.endsWith("toDoTasks") ? "TODO" : "TRACE")) out.add(row(e));
                return ok(page(out, num(p.get("pageNum"), 1), num(p.get("pageSize"), 40)));
            }
            case "/eventMgr/v1/event/search": { // status 2: the closed events the user sees; else the open ones
                JSONObject u = user(p, me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : events(e -> e.getBooleanValue("closed") == "2".equals(p.get("status")) && sees(u, e))) out.add(row(e));
                return ok(page(out, num(p.get("pageNum"), 1), num(p.get("pageSize"), 10)));
            }
            case "/event/instruction":
            case "/event/myInstruction": {
                JSONObject reply = ok("");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : list(user(p, me), path.endsWith("myInstruction") ? "MYINSTRUCTION" : "INSTRUCTION")) out.add(instructed(e));
                reply.put("events", out); // this reader takes the list from the top level
                return reply;
            }
            case "/eventMgr/v1/event/getModules": { // what the user may do now: the handler's actions; a chief's or leader's instruction
                JSONObject u = user(p, me), e = event(p.get("eventId"));
                List<String> out = new ArrayList<>();
                if (e != null && handles(u, e)) {
                    if ("2".equals(e.getString("istrue"))) out.add("confirm");
                    String status = e.getString("status");
                    if (status.startsWith("E")) {
                        out.add("sendOrder");
                        out.add("delegate");
                        if (upper(u) != null) out.add("report");
                    }
                    if (!status.startsWith("F")) out.add("close");
                    if (e.getString("fromId") != null) out.add("rollback");
                }
                if (e != null && (has(u, "HZ") || has(u, "LD")) && sees(u, e)) out.add("doInstruction");
                return ok(out);
            }
            case "/eventMgr/v1/event/getHistory": {
                JSONObject e = event(p.get("eventId"));
                if (e == null) return fail("事件不存在");
                List<JSONObject> out = new ArrayList<>();
                for (Object o : e.getJSONArray("history")) {
                    JSONObject step = (JSONObject) o;
                    out.add(obj("eventstatus", step.get("step"), "taskName", step.get("desc"), "handler", nameOf(step.getString("userId")),
                            "taskCreateTime", time(step.getLongValue("time"))));
                }
                return ok(out);
            }
            case "/eventMgr/v1/event/findAccessoryList": { // the report's files (tacheId 0) before, the handling's after
                login(me);
                List<JSONObject> before = new ArrayList<>(), after = new ArrayList<>();
                for (JSONObject f : s.rows("eventFiles")) {
                    if (!str(f, "eventId").equals(p.get("eventId"))) continue;
                    String url = f.getString("url");
                    ("0".equals(f.getString("tacheId")) ? before : after).add(obj("id", url, "accessoryurl", url,
                            "accessoryname", url.substring(url.lastIndexOf('/') + 1), "accessorytype", kind(url), "createtime", time(f.getLongValue("time")),
                            "eventid", f.get("eventId"), "tacheid", f.get("tacheId"), "eventstatus", ""));
                }
                return ok(obj("beforeAccessory", before, "afterAccessory", after));
            }
            case "/eventMgr/v1/event/loadUser": { // users within the region holding one of the role ids
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject u : s.rows("users")) {
                    boolean role = false;
                    for (Object r : s.userOut(u).getJSONArray("roles")) {
                        role |= ("," + p.getOrDefault("roleIds", "") + ",").contains("," + ((JSONObject) r).getString("id") + ",");
                    }
                    if (role && s.within(u.getString("region"), p.get("regionId"))) out.add(obj("id", u.get("id"), "name", u.get("name")));
                }
                return ok(out);
            }
            case "/eventMgr/v1/event/sendOrder":
            case "/eventMgr/v1/event/delegate": {
                JSONObject u = login(me), e = event(p.get("eventId"));
                if (e == null || !handles(u, e)) return fail("您不是该事件的当前处理人");
                JSONObject to = s.find("users", "id", p.getOrDefault("handlerIds", "").split(",")[0]);
                if (to == null) return fail("请选择处理人");
                return handOver(e, u, to, path.endsWith("sendOrder") ? "派单" : "委办", p.get("resultDesc"), statusFor(to));
            }
            case "/eventMgr/v1/event/report": {
                JSONObject u = login(me), e = event(p.get("eventId"));
                if (e == null || !handles(u, e)) return fail("您不是该事件的当前处理人");
                JSONObject up = upper(u);
                return up == null ? fail("没有可上报的上级") : handOver(e, u, up, "上报", p.get("resultDesc"), statusFor(up));
            }
            case "/eventMgr/v1/event/rollback": {
                JSONObject u = login(me), e = event(p.get("eventId"));
                if (e == null || !handles(u, e)) return fail("您不是该事件的当前处理人");
                JSONObject back = s.find("users", "id", e.getString("fromId"));
                return back == null ? fail("没有可回退的环节") : handOver(e, u, back, "回退", p.get("resultDesc"), statusFor(back));
            }
            case "/event/completeDuty": { // staff report their duty done: back to whoever handed it over, to confirm
                JSONObject u = login(me), e = event(p.get("eventId"));
                if (e == null || !handles(u, e) || !e.getString("status").startsWith("F")) return fail("当前无需处理");
                JSONObject back = s.find("users", "id", e.getString("fromId"));
                return back == null ? fail("没有可回退的环节") : handOver(e, u, back, "处理完成", "", "H" + grade(back));
            }
            case "/eventMgr/v1/event/confirm":
            case "/eventMgr/v1/event/close": {
                JSONObject u = login(me), e = event(p.get("eventId"));
                if (e == null || !handles(u, e)) return fail("您不是该事件的当前处理人");
                if (path.endsWith("confirm")) {
                    e.put("istrue", "1");
                } else {
                    e.put("closed", true);
                }
                step(e, u, path.endsWith("confirm") ? "确认" : "结案", p.get("resultDesc"));
                return ok(e.get("id"));
            }
            case "/event/feedback": { // a report back with photos (kept as the handling's files) and, in one flow, whether it is true
                JSONObject u = login(me), e = event(p.get("eventid"));
                if (e == null) return fail("事件不存在");
                if (p.get("isTrue") != null) e.put("istrue", "1".equals(p.get("isTrue")) ? "1" : "0");
                for (String f : p.getOrDefault("files", "").split(",")) {
                    if (f.startsWith("/upload/")) s.t("eventFiles").add(obj("eventId", e.get("id"), "tacheId", "2", "url", f, "time", System.currentTimeMillis()));
                }
                step(e, u, "反馈", p.get("content"));
                return ok(e.get("id"));
            }
            case "/event/doInstruction": {
                JSONObject u = login(me), e = event(p.get("eventid"));
                if (e == null) return fail("事件不存在");
                if (p.getOrDefault("content", "").trim().isEmpty()) return fail("批示内容不能为空");
                e.getJSONArray("instructions").add(obj("respuserid", u.get("id"), "respusername", u.get("name"), "resptime", time(System.currentTimeMillis()),
                        "respcontent", p.get("content"), "respuserdept", str(u, "unitname"), "tacheid", String.valueOf(e.getJSONArray("history").size())));
                step(e, u, "批示", p.get("content"));
                return ok(e.get("id"));
            }
            default:
                return null;
        }
    }

    // ---- the lists ----

    /** One of the home screen's lists for the user, newest first. */
    private List<JSONObject> list(JSONObject u, String name) {
        switch (name) {
            case "TODO":
                return events(e -> handles(u, e));
            case "TRACE": // what the user took part in, and for a leader all in the region, but not on the user's desk
                return events(e -> !handles(u, e) && (tookPart(u, e) || has(u, "LD") && sees(u, e)));
            case "CLOSED":
                return events(e -> e.getBooleanValue("closed") && sees(u, e));
            case "INSTRUCTION": // instructed by someone else last: waiting for the user's answer
                return events(e -> sees(u, e) && !e.getJSONArray("instructions").isEmpty()
                        && !u.getString("id").equals(((JSONObject) e.getJSONArray("instructions").get(e.getJSONArray("instructions").size() - 1)).getString("respuserid")));
            default: // MYINSTRUCTION
                return events(e -> {
                    for (Object i : e.getJSONArray("instructions")) {
                        if (u.getString("id").equals(((JSONObject) i).getString("respuserid"))) return true;
                    }
                    return false;
                });
        }
    }

    private List<JSONObject> events(Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : s.rows("events")) {
            if (which.test(flow(e))) out.add(e);
        }
        out.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("time")).reversed());
        return out;
    }

    private JSONObject event(String id) {
        JSONObject e = s.find("events", "id", id);
        return e == null ? null : flow(e);
    }

    /**
     * The event's handling, set when it is first seen (as /event/new keeps it): with its reach's
     * chief, else its reporter, to dispatch; undetermined whether it is true; the report as its first step.
     */
    private JSONObject flow(JSONObject e) {
        if (e.containsKey("history")) return e;
        JSONObject reach = s.find("reaches", "id", e.getString("reachId"));
        String handler = str(reach, "chairmanId").isEmpty() ? e.getString("reportUserId") : reach.getString("chairmanId");
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(e.getLongValue("time")));
        int n = 1;
        for (JSONObject o : s.rows("events")) {
            if (str(o, "serialno").startsWith("SJ" + day)) n++;
        }
        e.put("serialno", String.format("SJ%s%03d", day, n));
        e.put("handlerId", handler);
        e.put("status", statusFor(s.find("users", "id", handler)));
        e.put("istrue", "2");
        e.put("instructions", new JSONArray());
        e.put("history", new JSONArray());
        e.getJSONArray("history").add(obj("userId", e.get("reportUserId"), "step", "问题举报", "desc", str(e, "content"), "time", e.getLongValue("time")));
        return e;
    }

    /** A row of the eventMgr lists. */
    private JSONObject row(JSONObject e) {
        JSONObject reach = s.find("reaches", "id", e.getString("reachId"));
        List<String> photos = files(e, true);
        return obj("id", e.get("id"), "reportperson", nameOf(e.getString("reportUserId")), "serialno", e.get("serialno"), "eventlevel", "0",
                "status", e.get("status"), "content", str(e, "content"), "createtime", time(e.getLongValue("time")), "address", address(e),
                "isprivary", num(str(e, "isprivary"), 0), "isexposure", e.getIntValue("exposure"), "eventreachname", str(reach, "name"),
                "istrue", e.get("istrue"), "eventversion", "", "eventreachid", str(e, "reachId"), "simpleflag", 0,
                "eventresource", str(e, "worklogid").isEmpty() ? "随手报" : "巡河上报", "showUrl", photos.isEmpty() ? "" : photos.get(0),
                "longitude", Double.parseDouble(str(e, "longitude").isEmpty() ? "0" : e.getString("longitude")),
                "latitude", Double.parseDouble(str(e, "latitude").isEmpty() ? "0" : e.getString("latitude")));
    }

    /** A row of the legacy instruction lists, with the event's instructions. */
    private JSONObject instructed(JSONObject e) {
        JSONObject from = s.find("users", "id", e.getString("fromId"));
        return obj("id", e.get("id"), "reportUser", nameOf(e.getString("reportUserId")), "serialno", e.get("serialno"), "status", e.get("status"),
                "content", str(e, "content"), "createtime", time(e.getLongValue("time")), "address", address(e), "isprivary", num(str(e, "isprivary"), 0),
                "exposure", e.getIntValue("exposure"), "lastUser", str(from, "name"), "reportImages", files(e, true), "closeImages", files(e, false),
                "instructions", e.getJSONArray("instructions"));
    }

    private List<String> files(JSONObject e, boolean report) {
        List<String> out = new ArrayList<>();
        for (JSONObject f : s.rows("eventFiles")) {
            if (str(f, "eventId").equals(e.getString("id")) && "0".equals(f.getString("tacheId")) == report && kind(f.getString("url")) == 2) out.add(f.getString("url"));
        }
        return out;
    }

    // ---- handling ----

    private JSONObject handOver(JSONObject e, JSONObject u, JSONObject to, String step, String desc, String status) {
        e.put("fromId", u.get("id"));
        e.put("handlerId", to.get("id"));
        e.put("status", status);
        step(e, u, step, desc);
        return ok(e.get("id"));
    }

    private static void step(JSONObject e, JSONObject u, String step, String desc) {
        e.getJSONArray("history").add(obj("userId", u.get("id"), "step", step, "desc", desc == null ? "" : desc, "time", System.currentTimeMillis()));
    }

    private static boolean handles(JSONObject u, JSONObject e) {
        return !e.getBooleanValue("closed") && u.getString("id").equals(e.getString("handlerId"));
    }

    private static boolean tookPart(JSONObject u, JSONObject e) {
        for (Object o : e.getJSONArray("history")) {
            if (u.getString("id").equals(((JSONObject) o).getString("userId"))) return true;
        }
        return u.getString("id").equals(e.getString("handlerId"));
    }

    /** The user took part, or the event lies within the user's region. */
    private boolean sees(JSONObject u, JSONObject e) {
        JSONObject reach = s.find("reaches", "id", e.getString("reachId"));
        String region = reach == null ? e.getString("adminregionid") : reach.getString("region");
        return tookPart(u, e) || s.within(region, u.getString("region"));
    }

    /** A chief or leader dispatches (E and the grade of the region); anyone else handles (F). */
    private String statusFor(JSONObject u) {
        return has(u, "HZ") || has(u, "LD") ? "E" + grade(u) : "F";
    }

    /** The chief of the region above the user's (a leader keeps no to-do list). */
    private JSONObject upper(JSONObject u) {
        JSONObject region = s.find("regions", "code", u.getString("region"));
        for (JSONObject o : s.rows("users")) {
            if (region != null && str(region, "parent").equals(o.getString("region")) && has(o, "HZ")) return o;
        }
        return null;
    }

    private JSONObject user(Map<String, String> p, JSONObject me) {
        JSONObject u = s.find("users", "id", p.getOrDefault("userId", p.get("userid")));
        return u != null ? u : login(me);
    }

    private static boolean has(JSONObject u, String role) {
        return (";" + str(u, "roles") + ";").contains(";" + role + ";");
    }

    private int grade(JSONObject u) {
        return s.find("regions", "code", u.getString("region")).getIntValue("grade");
    }

    private String nameOf(String id) {
        return str(s.find("users", "id", id), "name");
    }

    private String address(JSONObject e) {
        JSONObject reach = s.find("reaches", "id", e.getString("reachId"));
        return !str(e, "address").isEmpty() ? e.getString("address") : reach == null ? "" : s.name(reach.getString("region")) + reach.getString("name");
    }

    /** The attachment type the detail screen reads: 2 a photo, 1 a sound, 3 a video. */
    private static int kind(String url) {
        return url.matches("(?i).*\\.(jpe?g|png)") ? 2 : url.matches("(?i).*\\.(mp4|3gp)") ? 3 : 1;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
