/*
 * Stand-in for the app's backend (the hosts in base/Config), which can't be had: own code written
 * from the app's callers. Phone meetings (视频会议): the regions under a region, the people of a
 * region to invite, and the meetings begun, polled and ended. There is no telephone network here:
 * the host's line counts as joined and every other member's as ringing until the meeting ends.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.login;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Meetings implements StubServer.Area {

    private final StubServer s;

    Meetings(StubServer s) {
        this.s = s;
    }

    @Override
    public Object route(String path, Map<String, String> p, JSONObject me) {
        switch (path) {
            case "/adminregion/children": { // the tree's next level, as AdminRegion
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject r : s.rows("regions")) {
                    if (r.getString("parent").equals(p.get("region"))) {
                        out.add(obj("id", r.get("code"), "areaCode", r.get("code"), "areaName", r.get("name"), "parentCode", r.get("parent"), "grade", r.get("grade")));
                    }
                }
                login(me);
                return ok(out);
            }
            case "/user/region": { // the people of one region, as User
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject u : s.rows("users")) {
                    if (u.getString("region").equals(p.get("region"))) {
                        out.add(obj("id", u.get("id"), "name", u.get("name"), "cellphone", str(u, "cellphone"), "position", str(u, "duty")));
                    }
                }
                login(me);
                return ok(out);
            }
            case "/meet/begin": { // host, members[i].name and members[i].number
                JSONArray members = new JSONArray();
                for (int i = 0; p.containsKey("members[" + i + "].number"); i++) {
                    members.add(obj("name", p.get("members[" + i + "].name"), "number", p.get("members[" + i + "].number")));
                }
                login(me);
                if (members.isEmpty()) return fail("请选择参会人员");
                JSONObject meeting = obj("meetId", StubServer.id(), "userId", me.get("id"), "host", p.get("host"), "members", members, "ended", 0L);
                s.t("meetings").add(meeting);
                return ok(obj("meetId", meeting.get("meetId")));
            }
            case "/meet/status": { // each member's number and the state of his line
                JSONObject meeting = meeting(p, me);
                if (meeting == null) return fail("会议不存在");
                JSONObject lines = new JSONObject(true);
                for (Object m : meeting.getJSONArray("members")) {
                    String number = ((JSONObject) m).getString("number");
                    lines.put(number, meeting.getLongValue("ended") > 0 ? "offline" : number.equals(meeting.getString("host")) ? "active" : "ringing");
                }
                return ok(lines);
            }
            case "/meet/end": {
                JSONObject meeting = meeting(p, me);
                if (meeting == null) return fail("会议不存在");
                if (meeting.getLongValue("ended") == 0) meeting.put("ended", System.currentTimeMillis());
                return ok("");
            }
            default:
                return null;
        }
    }

    /** The caller's own meeting of that id. */
    private JSONObject meeting(Map<String, String> p, JSONObject me) {
        JSONObject meeting = s.find("meetings", "meetId", p.get("meetId"));
        return meeting != null && meeting.getString("userId").equals(login(me).getString("id")) ? meeting : null;
    }
}
