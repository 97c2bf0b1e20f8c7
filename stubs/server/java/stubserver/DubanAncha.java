/*
 * Stand-in for the backend's supervision-order (督办, /duban/v1/DubanSupervision/*) and secret-visit
 * (暗查, /ancha/v1/*) routes, which can't be had: own code written from the app's callers
 * (DuBanListActivity, DuBanDetailFragment, XianChangHeChaFragment, SecretlyPlanListActivity,
 * SecretlyPlanDetailActivity, SecretlyPlanProblemAddActivity, SecretlyPlanProblemListActivity).
 * Orders, plans, ponds and lakes come from the seed data ("dubans", "anzhaPlans", "pitpondAndLakes");
 * on-site feedback is kept in "dubanFeedbacks", reported problems in "anzhaReports", their files
 * as the main class's /eventMgr/v1/event/uploadFiles keeps them ("eventFiles").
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

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class DubanAncha implements StubServer.Area {

    private final StubServer s;

    DubanAncha(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/duban/v1/DubanSupervision/list": { // a month's (statTime yyyy-MM) orders to the units in the user's region: from their issue to the month of their on-site check
                String month = p.getOrDefault("statTime", "");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject o : s.rows("dubans")) {
                    String checked = str(o, "inspecttime");
                    if (s.within(o.getString("objectid"), login(me).getString("region")) && o.getString("issuedtime").substring(0, 7).compareTo(month) <= 0
                            && (checked.isEmpty() || checked.substring(0, 7).compareTo(month) >= 0)
                            && (!"1".equals(p.get("whetherinspect")) || str(o, "whetherinspect").matches("[12]"))) { // 1: to check on site, 2: checked
                        out.add(o);
                    }
                }
                out.sort(Comparator.comparing((JSONObject o) -> o.getString("issuedtime")).reversed());
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            case "/duban/v1/DubanSupervision/detail": {
                login(me);
                JSONObject o = s.find("dubans", "id", p.get("id"));
                return o == null ? fail("督办单不存在") : ok(o);
            }
            case "/duban/v1/DubanSupervision/uploadapp": { // the stored path of the file
                login(me);
                String file = p.getOrDefault("file", "");
                return file.startsWith("/upload/") ? ok(file) : fail("未收到文件");
            }
            case "/duban/v1/DubanSupervision/addFeedbackhc": { // the on-site check's feedback; the order is then checked
                login(me);
                JSONObject order = s.find("dubans", "id", p.get("supervisionid"));
                if (order == null) return fail("督办单不存在");
                JSONObject f = obj("id", id(), "supervisionid", order.get("id"), "objectname", p.get("objectname"), "feedbacktime", p.get("feedbacktime"),
                        "description", p.getOrDefault("description", ""), "status", p.get("status"), "assessoryyuan", p.getOrDefault("assessoryyuan", ""),
                        "createtime", System.currentTimeMillis());
                s.t("dubanFeedbacks").add(f);
                order.put("whetherinspect", "2");
                order.put("inspecttime", LocalDate.now().toString());
                return ok(f);
            }
            case "/duban/v1/DubanSupervision/detailFeedbackhc": { // an order's feedback, the latest first
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject f : s.rows("dubanFeedbacks")) {
                    if (f.getString("supervisionid").equals(p.get("supervisionid"))) out.add(0, f);
                }
                return ok(out);
            }
            case "/ancha/v1/ScAnzhaScheme/list": { // the plans in the user's region issued in that year (issue=yyyy), and earlier ones still running (status 1)
                String year = p.getOrDefault("issue", "");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject a : s.rows("anzhaPlans")) {
                    String issued = a.getString("issue").substring(0, 4);
                    if (s.within(a.getString("regionid"), login(me).getString("region")) && issued.compareTo(year) <= 0
                            && (issued.equals(year) || "1".equals(a.getString("status")))) {
                        out.add(a);
                    }
                }
                out.sort(Comparator.comparing((JSONObject a) -> a.getString("issue")).reversed());
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            case "/ancha/v1/AnzhaReport/add": { // a problem (status 1, an event whose files go under eventid) or a snapshot (status 2, files under id)
                login(me);
                if (s.find("anzhaPlans", "id", p.get("anzhaid")) == null) return fail("暗查方案不存在");
                JSONObject r = new JSONObject(true);
                r.putAll(p);
                r.remove("Access-Token");
                r.put("id", id());
                if ("1".equals(p.get("status"))) r.put("eventid", id());
                s.t("anzhaReports").add(r);
                return ok(r);
            }
            case "/ancha/v1/AnzhaReport/listapp": { // a plan's problems, the latest first, with their files
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("anzhaReports")) {
                    if (!r.getString("anzhaid").equals(p.get("anzhaid"))) continue;
                    JSONObject o = copy(r);
                    o.put("description", r.get("peoblemDescription"));
                    List<String> files = new ArrayList<>();
                    for (JSONObject f : s.rows("eventFiles")) {
                        if (r.getString("1".equals(r.getString("status")) ? "eventid" : "id").equals(f.getString("eventId"))) files.add(f.getString("url"));
                    }
                    o.put("assessoryyuan", String.join(",", files));
                    out.add(0, o);
                }
                return ok(out);
            }
            case "/watersource/v1/pitpondAndLake/findByRegion": { // the ponds and lakes in a region and below it (ReachUtil)
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject w : s.rows("pitpondAndLakes")) {
                    if (s.within(w.getString("region"), p.get("regionCode"))) {
                        out.add(obj("id", w.get("id"), "NAME", w.get("name"), "region_code", num(w.getString("region"), 0L), "area_name", s.name(w.getString("region"))));
                    }
                }
                return ok(obj("list", out));
            }
            default:
                return null;
        }
    }
}
