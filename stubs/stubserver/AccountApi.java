// Part of the stand-in backend (see StubServer): sign-in, user info and contacts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.str;

class AccountApi {

	static void register() {
		StubServer.register("dzsb.getVersionAndUrl", (s, f) -> s.db.getAsJsonObject("version").deepCopy());
		StubServer.register("user.logon", (s, f) -> {
			JsonObject u = s.find("users", "uname", f.get("userName"));
			if (u == null || !str(u, "password").equals(f.get("password"))) {
				throw new StubServer.Fail("33", "账户或密码错误");
			}
			String session = UUID.randomUUID().toString();
			s.sessions.put(session, str(u, "uid"));
			JsonObject a = new JsonObject();
			a.addProperty("sessionId", session);
			return a;
		});
		StubServer.register("jxhl2.info", (s, f) -> info(s, s.user(f)));
		StubServer.register("dzsb.GetTeachSubjectsByClass", (s, f) -> {
			s.user(f);
			return answer("teachClasses", teachClasses(s, s.find("users", "uid", f.get("uid"))));
		});
		StubServer.register("jxhl2.queryParentStudentsInfo", (s, f) -> {
			s.user(f);
			JsonObject parent = s.find("users", "uid", f.get("uid"));
			JsonArray datas = new JsonArray();
			for (JsonElement c : parent.getAsJsonArray("children")) {
				JsonObject row = student(s, c.getAsString());
				row.addProperty("select", c.getAsString().equals(currentChild(parent)) ? "1" : "0");
				datas.add(row);
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.IMBatchRegisterUsers", (s, f) -> {
			s.user(f);
			// the backend opens the user's account on the IM service, under the app's shared IM password
			try {
				com.easemob.chat.EMChatManager.getInstance().createAccountOnServer("hx" + f.get("uid"), "HX_PASSWORD");
			} catch (com.easemob.exceptions.EaseMobException e) {
				// already registered
			}
			return new JsonObject();
		});
		StubServer.register("jxhl2.queryClassTeacherList", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonElement e : s.table("users")) {
				for (JsonElement t : teaches(e.getAsJsonObject())) {
					JsonObject teach = t.getAsJsonObject();
					if (str(teach, "classId").equals(f.get("classId"))) {
						JsonObject row = new JsonObject();
						row.addProperty("uid", str(e.getAsJsonObject(), "uid"));
						row.addProperty("name", str(e.getAsJsonObject(), "realname"));
						row.addProperty("iconUrl", str(e.getAsJsonObject(), "bigPic"));
						row.addProperty("role", teach.has("head") ? "1" : "0");
						row.addProperty("subjectName", str(s.find("subjects", "id", str(teach, "subjectId")), "subjectName"));
						row.addProperty("classId", f.get("classId"));
						datas.add(row);
					}
				}
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.queryStudentParentList", (s, f) -> {
			s.user(f);
			List<String> classIds = Arrays.asList(f.get("classid").split(","));
			JsonArray datas = new JsonArray();
			for (JsonElement e : s.table("users")) {
				JsonObject p = e.getAsJsonObject();
				if (p.has("children")) {
					for (JsonElement c : p.getAsJsonArray("children")) {
						JsonObject stu = s.find("students", "uid", c.getAsString());
						if (classIds.contains(str(stu, "classId"))) {
							JsonObject row = new JsonObject();
							row.addProperty("parentId", str(p, "uid"));
							row.addProperty("parentName", str(p, "realname"));
							row.addProperty("parentIcon", str(p, "bigPic"));
							row.addProperty("studentName", str(stu, "name"));
							row.addProperty("classId", str(stu, "classId"));
							datas.add(row);
						}
					}
				}
			}
			return answer("datas", datas);
		});
	}

	static JsonArray teaches(JsonObject user) {
		return user.has("teaches") ? user.getAsJsonArray("teaches") : new JsonArray();
	}

	static String currentChild(JsonObject parent) {
		JsonArray children = parent.getAsJsonArray("children");
		return parent.has("currentChild") ? str(parent, "currentChild")
				: children.size() > 0 ? children.get(0).getAsString() : "";
	}

	static JsonObject info(StubServer s, JsonObject u) {
		JsonObject a = new JsonObject();
		for (String key : new String[] { "uid", "uuid", "uname", "realname", "sex", "email", "mobilephone",
				"userAttribute", "bigPic", "isHasName" }) {
			a.addProperty(key, str(u, key));
		}
		a.addProperty("BMobile", str(u, "mobilephone"));
		a.addProperty("schoolId", str(s.db.getAsJsonObject("school"), "schoolId"));
		a.addProperty("schoolName", str(s.db.getAsJsonObject("school"), "schoolName"));
		if (u.has("children") && u.getAsJsonArray("children").size() > 0) {
			JsonObject child = student(s, currentChild(u));
			a.addProperty("childrenId", str(child, "uid"));
			for (String key : new String[] { "classId", "className", "gradeName" }) {
				a.addProperty(key, str(child, key));
			}
		}
		return a;
	}

	/** A student row as BindStuVO reads it. */
	static JsonObject student(StubServer s, String uid) {
		JsonObject stu = s.find("students", "uid", uid).deepCopy();
		JsonObject cls = s.find("classes", "id", str(stu, "classId"));
		stu.addProperty("className", str(cls, "className"));
		stu.addProperty("gradeId", str(cls, "gradeId"));
		stu.addProperty("gradeName", str(cls, "gradeName"));
		for (java.util.Map.Entry<String, JsonElement> e : s.db.getAsJsonObject("school").entrySet()) {
			stu.add(e.getKey(), e.getValue());
		}
		stu.remove("idcard");
		return stu;
	}

	/** The classes a teacher teaches, each with its subjects, as TeachClassesVO reads them. */
	static JsonArray teachClasses(StubServer s, JsonObject teacher) {
		JsonArray list = new JsonArray();
		for (JsonElement t : teaches(teacher)) {
			JsonObject teach = t.getAsJsonObject();
			JsonObject row = null;
			for (JsonElement r : list) {
				if (str(r.getAsJsonObject(), "id").equals(str(teach, "classId"))) {
					row = r.getAsJsonObject();
				}
			}
			if (row == null) {
				JsonObject cls = s.find("classes", "id", str(teach, "classId"));
				row = cls.deepCopy();
				row.addProperty("croid", cls.get("id").getAsInt());
				row.addProperty("croName", str(cls, "className"));
				row.addProperty("classRole", "0");
				row.add("teachSubjects", new JsonArray());
				list.add(row);
			}
			if (teach.has("head")) {
				row.addProperty("classRole", "1");
			}
			row.getAsJsonArray("teachSubjects").add(s.find("subjects", "id", str(teach, "subjectId")));
		}
		return list;
	}
}
