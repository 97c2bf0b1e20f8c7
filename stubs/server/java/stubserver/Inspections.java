/*
 * Stand-in for the backend's inspection routes (/inspection/v1/*, the hosts in base/Config), which
 * can't be had: own code written from the app's callers (InspectionListActivity, the programme and
 * report fragments, InspectionGroupListActivity, InspectionProblemListActivity,
 * InspectionAddProblemActivity). Inspections, their notifications and groups come from
 * stub-data.json ("inspections", "superviseNotifications", "superviseGroups"); the problems posted
 * are kept in "superviseProblems", their files by the main class under /fm.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.id;
import static stubserver.StubServer.login;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Inspections implements StubServer.Area {

    private final StubServer s;

    Inspections(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/inspection/v1/Inspection/selectList": { // newest printed first, a page at a time
                login(me);
                List<JSONObject> out = s.rows("inspections");
                out.sort(Comparator.comparing((JSONObject i) -> i.getString("printDate")).reversed());
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            case "/inspection/v1/Inspection/detail":
                login(me);
                return ok(s.find("inspections", "id", p.get("id")));
            case "/inspection/v1/ScSuperviseNotification/appGet": // the inspection's notification; null data: none yet
                login(me);
                return ok(s.find("superviseNotifications", "inspectionid", p.get("inspectionid")));
            case "/inspection/v1/Supervise/selectList":
                login(me);
                return ok(of("superviseGroups", p.get("inspectionid")));
            case "/inspection/v1/ScSuperviseNotification/uploadapp": // the stored path of the file the main class kept
                login(me);
                return p.getOrDefault("file", "").isEmpty() ? fail("请选择文件") : ok(p.get("file"));
            case "/inspection/v1/ScSuperviseProblem/add": {
                login(me);
                if (s.find("inspections", "id", p.get("inspectionId")) == null) return fail("督查不存在");
                JSONObject problem = new JSONObject(true);
                problem.putAll(p);
                problem.remove("Access-Token");
                problem.remove("inspectionId");
                problem.put("id", id());
                problem.put("inspectionid", p.get("inspectionId"));
                problem.put("pdfUrl", str(problem, "accessoryUrl")); // the list's reader takes its thumbnail from pdfUrl
                problem.put("userId", me.get("id"));
                s.t("superviseProblems").add(problem);
                return ok(problem);
            }
            case "/inspection/v1/ScSuperviseProblem/selectList":
                login(me);
                return ok(of("superviseProblems", p.get("inspectionId")));
            default:
                return null;
        }
    }

    /** The table's rows of one inspection. */
    private List<JSONObject> of(String table, String inspection) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : s.rows(table)) {
            if (r.getString("inspectionid").equals(inspection)) out.add(r);
        }
        return out;
    }
}
