/*
 * Stand-in for the backend's spot-check routes (/spotcheck/v1/spotcheck/*), which can't be had: own
 * code written from the app's callers (CheckPlanAddActivity, CheckPlanListActivity,
 * ProblemAddActivity, UploadPlanProblemService). Regions, rivers and reaches come from the seed
 * data, problem types with their scoring from "spotcheckProblemTypes"; the plans arranged are kept
 * in "spotchecks" (status "0" until distributed, then "1"), their problems in "spotcheckProblems".
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.id;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Spotcheck implements StubServer.Area {

    private final StubServer s;

    Spotcheck(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/spotcheck/v1/spotcheck/listRegion": { // sent without a token: every region
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("regions")) out.add(obj("regionName", r.get("name"), "regionId", r.get("code")));
                return ok(out);
            }
            case "/spotcheck/v1/spotcheck/listRiver": { // sent without a token: the rivers that have a reach in the region
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject river : s.rivers(p.get("regionId"))) out.add(obj("riverName", river.get("name"), "riverCode", river.get("id")));
                return ok(out);
            }
            case "/spotcheck/v1/spotcheck/listProblemType":
                login(me);
                return ok(s.rows("spotcheckProblemTypes"));
            case "/spotcheck/v1/spotcheck/addSpotcheck": {
                login(me);
                JSONObject river = s.find("rivers", "id", p.get("checkRiver"));
                if (river == null || s.find("regions", "code", p.get("regionCode")) == null) return fail("请选择区域和河道");
                JSONObject plan = obj("id", id(), "title", p.get("title"), "regionCode", p.get("regionCode"), "regionName", s.name(p.get("regionCode")),
                        "checkRiver", river.get("id"), "riverName", river.get("name"), "checkDate", p.get("checkDate"),
                        "taskType", num(p.get("taskType"), 0), "sendPersonId", p.get("sendPersonId"), "status", "0");
                s.t("spotchecks").add(plan);
                return ok(plan.getString("id"));
            }
            case "/spotcheck/v1/spotcheck/listSpotcheck": { // plans in the user's region or sent by him, newest first, by status and text
                String region = login(me).getString("region"), status = p.getOrDefault("status", ""), search = p.getOrDefault("appSearch", "");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject plan : s.rows("spotchecks")) {
                    String text = str(plan, "title") + str(plan, "regionName") + str(plan, "riverName");
                    if ((s.within(plan.getString("regionCode"), region) || me.getString("id").equals(plan.getString("sendPersonId"))) && (status.isEmpty() || status.equals(plan.getString("status")))
                            && text.contains(search)) {
                        out.add(plan);
                    }
                }
                Collections.reverse(out);
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            case "/spotcheck/v1/spotcheck/addSpotcheckProblem": { // its files follow on /eventMgr/v1/event/uploadFiles under eventId
                login(me);
                if (s.find("spotchecks", "id", p.get("spotcheckId")) == null) return fail("抽查计划不存在");
                JSONObject problem = new JSONObject(true);
                problem.putAll(p);
                problem.remove("Access-Token");
                problem.put("id", id());
                problem.put("eventId", id());
                s.t("spotcheckProblems").add(problem);
                return ok(problem);
            }
            case "/spotcheck/v1/spotcheck/doDistributeApp": {
                login(me);
                JSONObject plan = s.find("spotchecks", "id", p.get("id"));
                if (plan == null) return fail("抽查计划不存在");
                plan.put("status", "1");
                return ok(plan.getString("id"));
            }
            default:
                return null;
        }
    }
}
