// Part of the stand-in backend (see StubServer): sign-in, user info and contacts; account, profile, suggestions and pushes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
		// find password: the SMS code is kept in the "sms" rows instead of being sent
		StubServer.register("jxhl2.queryUserAndSendSMS", (s, f) -> {
			JsonObject u = s.find("users", "uname", f.get("name"));
			u = u != null ? u : s.find("users", "mobilephone", f.get("name"));
			JsonObject a = flag(u == null ? "1" : str(u, "mobilephone").isEmpty() ? "2" : sendSms(s, str(u, "mobilephone"), f.get("content")));
			a.addProperty("bindPhone", u == null ? "" : str(u, "mobilephone"));
			return a;
		});
		StubServer.register("jxhl2.checkSMS", (s, f) -> {
			if (!checkCode(s, f.get("phone"), f.get("identifyCode"))) {
				return flag("1");
			}
			String session = UUID.randomUUID().toString();
			s.sessions.put(session, str(s.find("users", "mobilephone", f.get("phone")), "uid"));
			JsonObject a = flag("0");
			a.addProperty("sessionId", session);
			return a;
		});
		StubServer.register("jxhl2.resetPassword", (s, f) -> {
			s.user(f).addProperty("password", f.get("password"));
			return flag("0");
		});
		// parent sign-up
		StubServer.register("jxhl2.findStudentIdByIdcard", (s, f) -> {
			JsonObject stu = s.find("students", "idcard", f.get("idcard"));
			if (stu == null || !str(stu, "name").equals(f.get("studentName"))) {
				return flag("1");
			}
			if (!stu.has("classId")) {
				return flag("2");
			}
			JsonObject a = student(s, str(stu, "uid"));
			a.addProperty("flag", "0");
			return a;
		});
		StubServer.register("jxhl2.queryUserNameIsBe", (s, f) -> {
			JsonObject u = s.find("users", "uname", f.get("uname"));
			JsonObject a = new JsonObject();
			a.addProperty("uid", u == null ? "" : str(u, "uid"));
			return a;
		});
		StubServer.register("jxhl2.registParentOfBinding", (s, f) -> {
			if (s.find("users", "uname", f.get("uname")) != null || s.find("students", "uid", f.get("studentId")) == null) {
				return flag("0");
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", s.newId());
			u.addProperty("uuid", "P" + str(u, "uid"));
			u.addProperty("uname", f.get("uname"));
			u.addProperty("password", f.get("password"));
			u.addProperty("userAttribute", "5");
			u.addProperty("isHasName", "0");
			u.add("children", new JsonArray());
			u.getAsJsonArray("children").add(f.get("studentId"));
			s.table("users").add(u);
			return flag("1");
		});
		// account security
		StubServer.register("sms.SendIdentifyCode", (s, f) -> {
			s.user(f);
			String flag = sendSms(s, f.get("phone"), "您的验证码是indentify_code");
			if (!"0".equals(flag)) {
				throw new StubServer.Fail("E" + flag, "发送过于频繁，请稍后再试");
			}
			return new JsonObject();
		});
		StubServer.register("sms.BindPhone", (s, f) -> bindPhone(s, s.user(f), f, f.get("phone")));
		StubServer.register("user.UnBundPhone", (s, f) -> {
			JsonObject u = s.user(f);
			return f.get("phone").equals(str(u, "mobilephone")) ? bindPhone(s, u, f, "") : flag("0");
		});
		StubServer.register("user.UpdatePassWord", (s, f) -> {
			JsonObject u = s.user(f);
			JsonObject a = new JsonObject();
			if (!str(u, "password").equals(f.get("oldPwd"))) {
				a.addProperty("msg", "原密码错误");
			} else {
				u.addProperty("password", f.get("newPwd"));
			}
			return a;
		});
		// profile
		StubServer.register("user.UpdateInfo", (s, f) -> {
			JsonObject u = s.user(f);
			u.addProperty("realname", f.get("realname"));
			u.addProperty("isHasName", "1");
			return new JsonObject();
		});
		StubServer.register("jxhl2.updateUserSex", (s, f) -> {
			s.user(f).addProperty("sex", f.get("sex"));
			return new JsonObject();
		});
		StubServer.register("jxhl2.openRelationChildren", (s, f) -> {
			JsonArray children = s.user(f).getAsJsonArray("children");
			if (s.find("students", "uid", f.get("studentId")) == null) {
				return flag("0");
			}
			if (children.contains(new com.google.gson.JsonPrimitive(f.get("studentId")))) {
				return flag("2");
			}
			children.add(f.get("studentId"));
			return flag("1");
		});
		// about: the suggestion is kept
		StubServer.register("dzsb.postSuggestion", (s, f) -> {
			JsonObject row = new JsonObject();
			row.addProperty("uid", str(s.user(f), "uid"));
			row.addProperty("suggestion", f.get("suggesion"));
			row.addProperty("type", f.get("type"));
			row.addProperty("time", StubServer.now());
			s.table("suggestions").add(row);
			return new JsonObject();
		});
		// push: each receiver gets a row holding the message body as the push SDK hands it over, and the
		// notice row that jxhl2.queryMessages answers
		StubServer.register("jxhl2.pushMessage", (s, f) -> {
			String from = str(s.user(f), "uid");
			List<String> to = new java.util.ArrayList<String>();
			if (f.containsKey("uid")) {
				to.add(f.get("uid"));
			}
			if (f.containsKey("uids")) {
				to.addAll(Arrays.asList(f.get("uids").split(";")));
			}
			List<String> classIds = f.containsKey("classId") ? Arrays.asList(f.get("classId").split("[;,]")) : null;
			java.util.function.Predicate<String> inClasses = child -> classIds == null
					|| classIds.contains(str(s.find("students", "uid", child), "classId"));
			if (classIds != null) {
				for (JsonElement e : s.table("users")) {
					JsonObject u = e.getAsJsonObject();
					for (JsonElement t : teaches(u)) {
						if (classIds.contains(str(t.getAsJsonObject(), "classId")) && !to.contains(str(u, "uid"))) {
							to.add(str(u, "uid"));
						}
					}
					if (!"1".equals(f.get("type")) && u.has("children")) {
						for (JsonElement c : u.getAsJsonArray("children")) {
							if (inClasses.test(c.getAsString()) && !to.contains(str(u, "uid"))) {
								to.add(str(u, "uid"));
							}
						}
					}
				}
			}
			JsonObject body = new JsonObject();
			body.addProperty("text", f.get("content"));
			JsonObject push = JsonParser.parseString(f.get("content")).getAsJsonObject();
			for (String uid : to) {
				JsonObject row = new JsonObject();
				row.addProperty("uid", uid);
				row.addProperty("from", from);
				row.addProperty("body", body.toString());
				s.table("pushes").add(row);
				// the messages tab's notice rows, under the ids queryMessages asks with: a parent asks with a
				// child's id (one of the push's classes), and a student's id (as the remark and expression
				// screens send) is asked by the student's parents
				JsonObject u = s.find("users", "uid", uid);
				List<String> ids = new java.util.ArrayList<String>();
				if (u != null && u.has("children")) {
					for (JsonElement c : u.getAsJsonArray("children")) {
						if (inClasses.test(c.getAsString())) {
							ids.add(c.getAsString());
						}
					}
				} else {
					ids.add(uid);
				}
				for (String id : ids) {
					JsonObject notice = new JsonObject();
					notice.addProperty("uid", id);
					notice.addProperty("role", u == null ? "5" : str(u, "userAttribute"));
					notice.addProperty("type", str(push, "keyType"));
					notice.addProperty("title", "");
					notice.addProperty("content", str(push, "keyContent"));
					notice.addProperty("sendtime", StubServer.now());
					s.table("notices").add(notice);
				}
			}
			return new JsonObject();
		});
	}

	static JsonObject flag(String flag) {
		JsonObject a = new JsonObject();
		a.addProperty("flag", flag);
		return a;
	}

	/** Keeps a new code for the phone (its text in "sms"), within the limits of 3 in 10 minutes and 5 a day. */
	static String sendSms(StubServer s, String phone, String content) {
		long now = System.currentTimeMillis();
		int day = 0, tenMinutes = 0;
		for (JsonElement e : s.table("sms")) {
			JsonObject row = e.getAsJsonObject();
			if (str(row, "phone").equals(phone) && now - row.get("ms").getAsLong() < 86400000L) {
				day++;
				tenMinutes += now - row.get("ms").getAsLong() < 600000L ? 1 : 0;
			}
		}
		if (tenMinutes >= 3 || day >= 5) {
			return tenMinutes >= 3 ? "5" : "4";
		}
		String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
		JsonObject row = new JsonObject();
		row.addProperty("phone", phone);
		row.addProperty("code", code);
		row.addProperty("text", content.replace("indentify_code", code));
		row.addProperty("ms", now);
		s.table("sms").add(row);
		return "0";
	}

	/** The last code sent to the phone matches, and is used up. */
	static boolean checkCode(StubServer s, String phone, String code) {
		JsonObject last = null;
		for (JsonElement e : s.table("sms")) {
			if (str(e.getAsJsonObject(), "phone").equals(phone)) {
				last = e.getAsJsonObject();
			}
		}
		boolean ok = last != null && !last.has("used") && str(last, "code").equals(code);
		if (ok) {
			last.addProperty("used", true);
		}
		return ok;
	}

	static JsonObject bindPhone(StubServer s, JsonObject u, java.util.Map<String, String> f, String phone) {
		if (!checkCode(s, f.get("phone"), f.get("indentifyCode"))) {
			JsonObject a = flag("0");
			a.addProperty("msg", "验证码错误");
			return a;
		}
		u.addProperty("mobilephone", phone);
		return flag("1");
	}

	static JsonArray teaches(JsonObject user) {
		return user.has("teaches") ? user.getAsJsonArray("teaches") : new JsonArray();
	}

	/** Whether the user teaches the class (and the subject, unless it is null). */
	static boolean teaches(JsonObject user, String classId, String subjectId) {
		for (JsonElement t : teaches(user)) {
			if (str(t.getAsJsonObject(), "classId").equals(classId)
					&& (subjectId == null || str(t.getAsJsonObject(), "subjectId").equals(subjectId))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user is the class's head teacher. */
	static boolean heads(JsonObject user, String classId) {
		for (JsonElement t : teaches(user)) {
			if (str(t.getAsJsonObject(), "classId").equals(classId) && t.getAsJsonObject().has("head")) {
				return true;
			}
		}
		return false;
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
