/*
 * Stand-in for the backend's daily patrol inspection routes (/patrol/v1/ExeAssPatrol*), which can't
 * be had: own code written from the app's callers (DailyPatrolAddProblemActivity,
 * DailyPatrolSubmitActivity, UploadDailyPatrolProblemService). Regions, rivers and reaches come from
 * the seed data; problem types with their scoring from "patrolQuestions"; the problems and records
 * posted are kept in "patrolProblems" and "patrolRecords".
 */
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.login;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class DailyPatrol implements StubServer.Area {

    private final StubServer s;

    DailyPatrol(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/patrol/v1/ExeAssPatrol/selectAllRegion": { // sent without a token: every region
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("regions")) out.add(obj("id", r.get("code"), "area_name", r.get("name")));
                return ok(out);
            }
            case "/patrol/v1/ExeAssPatrol/selectRiver": { // the rivers that have a reach in the region
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject river : s.rivers(p.get("regionId"))) out.add(obj("reachCode", river.get("id"), "reachName", river.get("name")));
                return ok(out);
            }
            case "/patrol/v1/ExeAssPatrol/selectReach": { // the river's reaches in the region
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("reaches")) {
                    if (str(r, "riverID").equals(p.get("riverId")) && s.within(r.getString("region"), p.get("regionId"))) {
                        out.add(obj("reachCode", r.get("id"), "reachName", r.get("name")));
                    }
                }
                return ok(out);
            }
            case "/patrol/v1/ExeAssPatrol/selectProblem": {
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject q : s.rows("patrolQuestions")) out.add(obj("id", q.get("id"), "typename", q.get("typename")));
                return ok(out);
            }
            case "/patrol/v1/ExeAssPatrol/selectGradeWay": // "1" a fixed deduction, "2" one the chief enters
            case "/patrol/v1/ExeAssPatrol/selectDeductMarks": {
                login(me);
                JSONObject q = s.find("patrolQuestions", "typename", p.get("gradeDetailed"));
                List<String> out = new ArrayList<>();
                String value = str(q, path.endsWith("selectGradeWay") ? "gradeWay" : "deductMarks");
                if (!value.isEmpty()) out.add(value);
                return ok(out);
            }
            case "/patrol/v1/ExeAssPatrol/add": { // one problem of a patrol; its files follow on /eventMgr/v1/event/uploadFiles
                JSONObject problem = posted(p, me);
                problem.put("eventId", id());
                s.t("patrolProblems").add(problem);
                return ok(obj("eventId", problem.get("eventId")));
            }
            case "/patrol/v1/ExeAssPatrolRecord/add": { // the patrol record over its trail (locusId, from /patrolMgr/v1/patrol/add)
                JSONObject record = posted(p, me);
                JSONObject trail = s.find("patrols", "id", p.get("locusId"));
                record.put("id", id());
                record.put("patrolDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                record.put("mileage", trail == null ? 0 : trail.getDoubleValue("distance"));
                record.put("unit", str(me, "unitname"));
                s.t("patrolRecords").add(record);
                return ok(record);
            }
            default:
                return null;
        }
    }

    /** The posted fields as a row of the user's. */
    private static JSONObject posted(Map<String, String> p, JSONObject me) {
        JSONObject row = new JSONObject(true);
        row.putAll(p);
        row.remove("Access-Token");
        row.put("userId", login(me).get("id"));
        row.put("time", System.currentTimeMillis());
        return row;
    }
}
