// Part of the stand-in backend (see StubServer): notices of the messages tab, and group chat (the groups
// of table "chatGroups": server groupId, IM imGroupId, groupName, creatorId, members = teacher uids and parent ids).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.str;

class ImApi {

	static void register() {
		// the latest notice of each type for the user (a parent asks with the child's id) and role
		StubServer.register("jxhl2.queryMessages", (s, f) -> {
			s.user(f);
			Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
			for (JsonElement e : s.table("notices")) {
				JsonObject n = e.getAsJsonObject();
				if (str(n, "uid").equals(f.get("uid")) && str(n, "role").equals(f.get("type"))) {
					JsonObject old = latest.get(str(n, "type"));
					if (old == null || str(old, "sendtime").compareTo(str(n, "sendtime")) <= 0) {
						latest.put(str(n, "type"), n);
					}
				}
			}
			JsonArray datas = new JsonArray();
			for (JsonObject n : latest.values()) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "type", "title", "content", "sendtime" }) {
					row.addProperty(key, str(n, key));
				}
				datas.add(row);
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.GchatGetGroupList", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonElement e : s.table("chatGroups")) {
				JsonObject g = e.getAsJsonObject();
				if (g.getAsJsonArray("members").contains(new JsonPrimitive(f.get("uid")))) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "groupId", "imGroupId", "groupName", "creatorId" }) {
						row.addProperty(key, str(g, key));
					}
					JsonArray icons = new JsonArray();
					for (JsonElement m : g.getAsJsonArray("members")) {
						String pic = str(s.find("users", "uid", m.getAsString()), "bigPic");
						if (!pic.isEmpty() && icons.size() < 4) {
							JsonObject icon = new JsonObject();
							icon.addProperty("urls", pic);
							icons.add(icon);
						}
					}
					row.add("iconUrls", icons);
					datas.add(row);
				}
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.GchatGetGroupUser", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonElement m : group(s, f).getAsJsonArray("members")) {
				datas.add(member(s, s.find("users", "uid", m.getAsString()), f.get("classId")));
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.GchatCreateGroup", (s, f) -> {
			if (!str(s.user(f), "uid").equals(f.get("creatorId"))) {
				throw new StubServer.Fail("E1", "只能以自己的身份创建群");
			}
			JsonObject g = StubServer.row(f, "groupName", "creatorId");
			g.addProperty("groupId", s.newId());
			g.addProperty("imGroupId", f.get("groupId"));
			JsonArray members = new JsonArray();
			for (String id : f.get("memberIds").split(",")) {
				if (!members.contains(new JsonPrimitive(id))) {
					members.add(id);
				}
			}
			g.add("members", members);
			s.table("chatGroups").add(g);
			return new JsonObject();
		});
		// flag "0": the creator removes members, "1": a member quits, "2": members are added
		StubServer.register("jxhl2.GchatUpdateGroup", (s, f) -> {
			String uid = str(s.user(f), "uid");
			JsonObject g = group(s, f);
			JsonArray members = g.getAsJsonArray("members");
			List<String> ids = Arrays.asList(f.get("memberIds").split(","));
			boolean owner = uid.equals(str(g, "creatorId"));
			if ("1".equals(f.get("flag")) ? owner || !ids.equals(Arrays.asList(uid)) : !owner) {
				throw new StubServer.Fail("E1", "无权修改该群成员");
			}
			for (String id : ids) {
				if ("2".equals(f.get("flag"))) {
					if (!members.contains(new JsonPrimitive(id))) {
						members.add(id);
					}
				} else {
					members.remove(new JsonPrimitive(id));
				}
			}
			return new JsonObject();
		});
		StubServer.register("jxhl2.GchatDelGroup", (s, f) -> {
			JsonObject g = group(s, f);
			if (!str(s.user(f), "uid").equals(str(g, "creatorId"))) {
				throw new StubServer.Fail("E1", "只有群主可以解散该群");
			}
			s.table("chatGroups").remove(g);
			return new JsonObject();
		});
	}

	private static JsonObject group(StubServer s, Map<String, String> f) throws StubServer.Fail {
		JsonObject g = s.find("chatGroups", "groupId", f.get("groupId"));
		if (g == null) {
			throw new StubServer.Fail("E1", "群不存在");
		}
		return g;
	}

	/** A group member as GroupMemberVO reads it; the subject or child is the one of classId when given. */
	private static JsonObject member(StubServer s, JsonObject u, String classId) {
		JsonObject row = new JsonObject();
		row.addProperty("iconUrl", str(u, "bigPic"));
		if ("5".equals(str(u, "userAttribute"))) {
			String child = AccountApi.currentChild(u);
			for (JsonElement c : u.getAsJsonArray("children")) {
				if (str(s.find("students", "uid", c.getAsString()), "classId").equals(classId)) {
					child = c.getAsString();
				}
			}
			row.addProperty("role", "5");
			row.addProperty("parentId", str(u, "uid"));
			row.addProperty("parentName", str(u, "realname"));
			row.addProperty("studentId", child);
			row.addProperty("studentName", str(s.find("students", "uid", child), "name"));
		} else {
			String subject = "";
			for (JsonElement t : AccountApi.teaches(u)) {
				if (subject.isEmpty() || str(t.getAsJsonObject(), "classId").equals(classId)) {
					subject = str(s.find("subjects", "id", str(t.getAsJsonObject(), "subjectId")), "subjectName");
				}
			}
			row.addProperty("role", "3");
			row.addProperty("teacherId", str(u, "uid"));
			row.addProperty("teacherName", str(u, "realname"));
			row.addProperty("subjectName", subject);
		}
		return row;
	}
}
