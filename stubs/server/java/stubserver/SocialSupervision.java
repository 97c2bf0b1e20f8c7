/*
 * Stand-in for the backend's social-supervision routes (/supervise/v1/*, the hosts in base/Config),
 * which can't be had: own code written from the app's callers (SupervisionHomeActivity,
 * SocialSupervisionAddActivity). The seeded evaluations ("evaluations" in stub-data.json) name their
 * month as monthsAgo and their evaluationDate as day and time within it, so that a supervisor always
 * has evaluations of this month and the last; those posted are kept beside them, their photos by the
 * main class under /fm.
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

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SocialSupervision implements StubServer.Area {

    private final StubServer s;

    SocialSupervision(StubServer s) {
        this.s = s;
        for (JSONObject e : s.rows("evaluations")) {
            String month = YearMonth.now().minusMonths(e.getIntValue("monthsAgo")).toString();
            e.remove("monthsAgo");
            e.put("termNumber", month);
            e.put("evaluationDate", month + "-" + e.getString("evaluationDate"));
        }
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/supervise/v1/SocialEvaluation/listEvaluation": { // one supervisor's evaluations of a term (yyyy-MM), newest first
                login(me);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : s.rows("evaluations")) {
                    if (str(e, "supervisor").equals(p.get("supervisor")) && str(e, "termNumber").equals(p.get("termNumber"))) out.add(e);
                }
                out.sort(Comparator.comparing((JSONObject e) -> e.getString("evaluationDate")).reversed());
                return ok(page(out, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
            }
            case "/supervise/v1/socialReport/upload": // the stored path of the file the main class kept
                login(me);
                return p.getOrDefault("file", "").isEmpty() ? fail("请选择文件") : ok(p.get("file"));
            case "/supervise/v1/SocialEvaluation/addEvaluation": {
                login(me);
                JSONObject e = new JSONObject(true);
                e.putAll(p);
                e.remove("Access-Token");
                e.put("id", id());
                e.put("creator", me.get("id"));
                e.put("isSatisfied", num(p.get("isSatisfied"), 1));
                e.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                s.t("evaluations").add(e);
                return ok(e);
            }
            case "/supervise/v1/SocialEvaluation/deleteEvaluation": { // only one's own
                JSONObject e = s.find("evaluations", "id", p.get("id"));
                if (e == null || !str(e, "supervisor").equals(login(me).getString("name"))) return fail("评价不存在");
                s.t("evaluations").remove(e);
                return ok("");
            }
            default:
                return null;
        }
    }
}
