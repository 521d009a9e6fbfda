// Part of the stand-in backend (see StubServer): class messages, notices, school info and the apps grid (issue "Home content").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.str;

class MessageApi {

	static final String[] TYPE_NAMES = { "", "班级通知", "学校通知", "教育局通知" };

	static void register() {
		StubServer.register("jxhl2.queryMessageList", (s, f) -> {
			JsonObject user = s.user(f);
			String uid = f.get("uid");
			String type = f.get("type");
			String search = f.getOrDefault("searchContent", "");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("classMessages")) {
				JsonObject m = e.getAsJsonObject();
				String text = "0".equals(f.get("searchType")) ? str(m, "title")
						: "1".equals(f.get("searchType")) ? str(m, "content") : str(m, "title") + str(m, "content");
				if (visible(s, user, uid, f.get("classId"), m) && ("0".equals(type) || str(m, "type").equals(type))
						&& text.contains(search)) {
					found.add(m);
				}
			}
			found.sort((a, b) -> (str(b, "sendTime") + mid(b)).compareTo(str(a, "sendTime") + mid(a)));
			JsonArray rows = new JsonArray();
			for (JsonObject m : found) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "mid", "title", "sendTime" }) {
					row.addProperty(key, str(m, key));
				}
				row.addProperty("msgType", TYPE_NAMES[Integer.parseInt(str(m, "type"))]);
				row.addProperty("state", m.getAsJsonArray("datas").size() > 0 ? "1" : "0");
				row.addProperty("flag", m.getAsJsonArray("readers").contains(new JsonPrimitive(uid)) ? "1" : "0");
				rows.add(row);
			}
			return StubServer.page(rows, f);
		});
		StubServer.register("jxhl2.queryMessageInfo", (s, f) -> {
			s.user(f);
			JsonObject m = s.find("classMessages", "mid", f.get("mid"));
			if (m == null) {
				throw new StubServer.Fail("E1", "通知已被删除");
			}
			JsonArray readers = m.getAsJsonArray("readers");
			if (!readers.contains(new JsonPrimitive(f.get("uid")))) {
				readers.add(f.get("uid"));
			}
			JsonObject a = new JsonObject();
			for (String key : new String[] { "title", "sendPerson", "sendTime", "content" }) {
				a.addProperty(key, str(m, key));
			}
			a.add("datas", m.getAsJsonArray("datas").deepCopy());
			return a;
		});
		StubServer.register("jxhl2.sendClassMessage", (s, f) -> {
			JsonObject user = s.user(f);
			JsonArray datas = f.containsKey("datas") ? JsonParser.parseString(f.get("datas")).getAsJsonArray() : new JsonArray();
			for (JsonElement d : datas) {
				d.getAsJsonObject().addProperty("sid", s.newId());
			}
			for (String classId : f.get("classIds").split(",")) {
				if (!AccountApi.teaches(user, classId, null)) {
					throw new StubServer.Fail("E1", "您不是该班级的老师");
				}
				JsonObject m = new JsonObject();
				m.addProperty("mid", s.newId());
				m.addProperty("type", "1");
				m.addProperty("classId", classId);
				m.addProperty("sendUid", str(user, "uid"));
				m.addProperty("sendPerson", str(user, "realname"));
				m.addProperty("title", f.get("title"));
				m.addProperty("content", f.get("content"));
				m.addProperty("sendTime", StubServer.now());
				m.add("datas", datas.deepCopy());
				m.add("readers", new JsonArray());
				s.table("classMessages").add(m);
			}
			return new JsonObject();
		});
		StubServer.register("jxhl2.ClassMessageDel", (s, f) -> {
			JsonObject user = s.user(f);
			for (String mid : f.get("mids").split(",")) {
				JsonObject m = s.find("classMessages", "mid", mid);
				if (m == null || !str(m, "sendUid").equals(str(user, "uid"))) {
					throw new StubServer.Fail("E1", "只能删除自己发送的通知");
				}
			}
			for (String mid : f.get("mids").split(",")) {
				s.table("classMessages").remove(s.find("classMessages", "mid", mid));
			}
			return new JsonObject();
		});
		StubServer.register("jxhl2.GetSchoolNoticeList", (s, f) -> {
			s.user(f);
			JsonArray rows = new JsonArray();
			for (JsonElement e : s.table("oaNotices")) {
				JsonObject n = e.getAsJsonObject();
				if (str(n, "schoolId").equals(f.get("schoolcode"))) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "mid", "title", "createrTime", "createrName" }) {
						row.addProperty(key, str(n, key));
					}
					row.addProperty("state", n.getAsJsonArray("readers").contains(new JsonPrimitive(f.get("usercode"))) ? "1" : "0");
					rows.add(row);
				}
			}
			return StubServer.page(rows, f);
		});
		StubServer.register("jxhl2.GetSchoolNotice", (s, f) -> {
			JsonObject user = s.user(f);
			JsonObject n = s.find("oaNotices", "mid", f.get("id"));
			if (n == null) {
				throw new StubServer.Fail("E1", "通知不存在");
			}
			String reader = user.has("children") ? AccountApi.currentChild(user) : str(user, "uid");
			if (!n.getAsJsonArray("readers").contains(new JsonPrimitive(reader))) {
				n.getAsJsonArray("readers").add(reader);
			}
			JsonObject a = new JsonObject();
			a.addProperty("title", str(n, "title"));
			a.addProperty("comment", str(n, "comment"));
			return a;
		});
		StubServer.register("jxhl2.querySchoolInfo", (s, f) -> {
			s.user(f);
			JsonObject info = s.find("schoolInfos", "schoolId", f.get("schoolId"));
			if (info == null) {
				throw new StubServer.Fail("E1", "学校信息不存在");
			}
			JsonObject a = new JsonObject();
			a.addProperty("logo", str(info, "logo"));
			a.addProperty("summary", str(info, "summary"));
			return a;
		});
	}

	/** Class notices: a teacher sees the ones he sent (to the chosen class), a parent those of the child's class. */
	static boolean visible(StubServer s, JsonObject user, String uid, String classId, JsonObject m) {
		if (!"1".equals(str(m, "type"))) {
			return true;
		}
		if ("3".equals(str(user, "userAttribute"))) {
			return str(m, "sendUid").equals(uid) && ("0".equals(classId) || str(m, "classId").equals(classId));
		}
		JsonObject stu = s.find("students", "uid", uid);
		return stu != null && str(stu, "classId").equals(str(m, "classId"));
	}

	static String mid(JsonObject m) {
		return String.format("%010d", Long.parseLong(str(m, "mid")));
	}
}
