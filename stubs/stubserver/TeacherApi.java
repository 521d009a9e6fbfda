// Part of the stand-in backend (see StubServer): the teacher modules.
// State (the parent modules read the same): lessons (the timetable), attendance (one row per lesson held,
// with its states), homeworks + studentWorks (state "0" no feedback, "1" fed back, "2" remarked), exams
// (with their scores), terms + termRemarks, expressions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.str;

class TeacherApi {

	static void register() {
		StubServer.register("jxhl2.KbkqQuerySchedule", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			Calendar day = monday();
			for (int weekday = 1; weekday <= 6; weekday++, day.add(Calendar.DATE, 1)) {
				JsonArray courses = new JsonArray();
				for (JsonObject l : rows(s, "lessons")) {
					if (l.get("weekday").getAsInt() == weekday && (str(l, "teacherId").equals(f.get("teacherId"))
							|| str(l, "classId").equals(f.get("classId")))) {
						JsonObject teacher = s.find("users", "uid", str(l, "teacherId"));
						JsonObject c = new JsonObject();
						c.add("courseOrder", l.get("courseOrder"));
						c.addProperty("subjectName", s.subjectName(str(l, "subjectId")));
						c.addProperty("className", className(s, str(l, "classId")));
						c.addProperty("teacherName", str(teacher, "realname"));
						c.addProperty("teacherIcon", str(teacher, "bigPic"));
						courses.add(c);
					}
				}
				JsonObject d = new JsonObject();
				d.addProperty("date", date(day));
				d.addProperty("weekday", weekday);
				d.add("courses", courses);
				datas.add(d);
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.KbkqQueryAttendanceTec", (s, f) -> {
			s.user(f);
			Calendar now = Calendar.getInstance();
			int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			String today = date(now);
			List<JsonObject> lessons = rows(s, "lessons");
			lessons.sort((a, b) -> a.get("courseOrder").getAsInt() - b.get("courseOrder").getAsInt());
			JsonArray datas = new JsonArray();
			for (JsonObject l : lessons) {
				if (l.get("weekday").getAsInt() == weekday && str(l, "teacherId").equals(f.get("teacherId"))) {
					JsonObject ac = null;
					for (JsonObject a : rows(s, "attendance")) {
						if (str(a, "date").equals(today) && str(a, "classId").equals(str(l, "classId"))
								&& str(a, "courseOrder").equals(str(l, "courseOrder"))) {
							ac = a;
						}
					}
					if (ac == null) {
						ac = l.deepCopy();
						ac.remove("weekday");
						ac.addProperty("attendClassId", s.newId());
						ac.addProperty("date", today);
						ac.add("states", new JsonArray());
						s.table("attendance").add(ac);
					}
					datas.add(record(s, ac));
				}
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.KbkqQueryAttendHisTec", (s, f) -> {
			s.user(f);
			String today = date(Calendar.getInstance());
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject a : rows(s, "attendance")) {
				if (str(a, "teacherId").equals(f.get("teacherId")) && str(a, "date").compareTo(today) < 0) {
					list.add(a);
				}
			}
			list.sort(Comparator.comparing((JsonObject a) -> str(a, "date")).reversed()
					.thenComparingInt(a -> a.get("courseOrder").getAsInt()));
			JsonArray datas = new JsonArray();
			for (JsonObject a : list) {
				datas.add(record(s, a));
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.KbkqAddExceptAttendance", (s, f) -> {
			s.user(f);
			JsonObject ac = s.find("attendance", "attendClassId", f.get("attendClassId"));
			if (ac == null || !Arrays.asList("0", "1", "2", "3", "4").contains(f.get("state"))) {
				throw new StubServer.Fail("E1", "考勤信息有误");
			}
			JsonArray states = ac.getAsJsonArray("states");
			for (int i = states.size() - 1; i >= 0; i--) {
				if (str(states.get(i).getAsJsonObject(), "studentId").equals(f.get("studentId"))) {
					states.remove(i);
				}
			}
			if (!"0".equals(f.get("state"))) {
				JsonObject st = new JsonObject();
				st.addProperty("studentId", f.get("studentId"));
				st.addProperty("excepState", f.get("state"));
				states.add(st);
			}
			return new JsonObject();
		});
		StubServer.register("jxhl2.LeaveQueryStudentByClass", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonObject stu : students(s, f.get("classIds"), f.get("name"))) {
				datas.add(stu);
			}
			return answer("datas", datas);
		});

		StubServer.register("jxhl2.sendHomeWorkToClass", (s, f) -> {
			s.user(f);
			if (f.get("content") == null || f.get("content").trim().isEmpty()) {
				throw new StubServer.Fail("E1", "作业内容不能为空");
			}
			for (String classId : f.get("classIds").split(",")) {
				JsonObject hw = new JsonObject();
				hw.addProperty("id", s.newId());
				hw.addProperty("uid", f.get("uid"));
				hw.addProperty("classId", classId);
				hw.addProperty("subjectId", f.get("subjectId"));
				hw.addProperty("content", f.get("content"));
				hw.addProperty("sendTime", StubServer.now());
				hw.add("urls", s.annexes(f.get("urls")));
				s.table("homeworks").add(hw);
			}
			return new JsonObject();
		});
		StubServer.register("jxhl2.queryHomeWorkListOfTeacher", (s, f) -> {
			s.user(f);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject hw : rows(s, "homeworks")) {
				if (str(hw, "uid").equals(f.get("uid")) && ("0".equals(f.get("classId")) || str(hw, "classId").equals(f.get("classId")))) {
					int feedback = 0, complete = 0;
					for (JsonObject sw : works(s, str(hw, "id"))) {
						feedback += "0".equals(str(sw, "state")) ? 0 : 1;
						complete += "1".equals(str(sw, "flag")) ? 1 : 0;
					}
					JsonObject row = new JsonObject();
					row.addProperty("id", str(hw, "id"));
					row.addProperty("subjectName", s.subjectName(str(hw, "subjectId")));
					row.addProperty("className", className(s, str(hw, "classId")));
					row.addProperty("content", str(hw, "content"));
					row.addProperty("sendTime", str(hw, "sendTime"));
					row.addProperty("feedback", String.valueOf(feedback));
					row.addProperty("complete", String.valueOf(complete));
					list.add(row);
				}
			}
			list.sort(Comparator.comparing((JsonObject r) -> str(r, "sendTime")).reversed());
			return StubServer.page(list, f);
		});
		StubServer.register("jxhl2.queryHomeWorkOfTeacher", (s, f) -> {
			s.user(f);
			JsonObject hw = s.find("homeworks", "id", f.get("homeWorkId"));
			if (hw == null) {
				throw new StubServer.Fail("E1", "作业不存在");
			}
			JsonArray datas = new JsonArray();
			for (JsonObject sw : works(s, str(hw, "id"))) {
				if (!"0".equals(str(sw, "state"))) {
					JsonObject parent = s.find("users", "uid", str(sw, "parentUid"));
					JsonObject row = new JsonObject();
					row.addProperty("studentWorkId", str(sw, "studentWorkId"));
					row.addProperty("parentName", str(parent, "realname"));
					row.addProperty("parentIcon", str(parent, "bigPic"));
					row.addProperty("studentName", str(s.find("students", "uid", str(sw, "studentId")), "name"));
					row.addProperty("flag", "2".equals(str(sw, "state")) ? "1" : "0");
					datas.add(row);
				}
			}
			JsonObject a = answer("datas", datas);
			a.addProperty("subjectName", s.subjectName(str(hw, "subjectId")));
			a.addProperty("teacherName", str(s.find("users", "uid", str(hw, "uid")), "realname"));
			a.addProperty("content", str(hw, "content"));
			a.add("urls", hw.get("urls"));
			return a;
		});
		StubServer.register("jxhl2.saveTeacherComment", (s, f) -> {
			s.user(f);
			JsonObject sw = s.find("studentWorks", "studentWorkId", f.get("studentWorkId"));
			if (sw == null || f.get("content") == null || f.get("content").isEmpty()) {
				throw new StubServer.Fail("E1", "评语不能为空");
			}
			sw.addProperty("state", "2");
			sw.addProperty("teacherContent", f.get("content"));
			sw.add("teacher", s.annexes(f.get("urls")));
			return new JsonObject();
		});

		StubServer.register("jxhl2.CjfxAddTest", (s, f) -> {
			s.user(f);
			if (students(s, f.get("classId"), null).isEmpty()) {
				throw new StubServer.Fail("E1", "班级没有学生");
			}
			JsonObject exam = StubServer.row(f, "classId", "subjectId", "teacherId");
			exam.addProperty("testId", s.newId());
			exam.addProperty("testTime", StubServer.now());
			exam.add("scores", new JsonArray());
			s.table("exams").add(exam);
			return new JsonObject();
		});
		StubServer.register("jxhl2.CjfxQueryExamStatisInfoListForTec", (s, f) -> {
			s.user(f);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject exam : rows(s, "exams")) {
				if (str(exam, "classId").equals(f.get("classId")) && str(exam, "subjectId").equals(f.get("subjectId"))) {
					JsonObject row = examInfo(s, exam);
					row.addProperty("testId", str(exam, "testId"));
					row.addProperty("testTime", str(exam, "testTime"));
					row.add("avgScore", row.remove("avgScores"));
					list.add(row);
				}
			}
			list.sort(Comparator.comparing((JsonObject r) -> str(r, "testTime")).reversed());
			return StubServer.page(list, f);
		});
		StubServer.register("jxhl2.CjfxQueryExamDetailsForTec", (s, f) -> {
			s.user(f);
			JsonObject exam = s.find("exams", "testId", f.get("testId"));
			if (exam == null) {
				throw new StubServer.Fail("E1", "考试不存在");
			}
			JsonObject a = examInfo(s, exam);
			JsonArray datas = new JsonArray();
			for (JsonObject sc : scores(exam)) {
				JsonObject stu = s.find("students", "uid", str(sc, "studentId"));
				JsonObject row = new JsonObject();
				row.addProperty("studentName", str(stu, "name"));
				row.addProperty("studentPic", str(stu, "icon"));
				row.addProperty("score", str(sc, "score"));
				row.addProperty("recordTime", str(sc, "recordTime"));
				datas.add(row);
			}
			a.add("datas", datas);
			return a;
		});
		StubServer.register("jxhl2.CjfxAddStudentScore", (s, f) -> {
			s.user(f);
			JsonObject exam = s.find("exams", "testId", f.get("testId"));
			if (exam == null) {
				throw new StubServer.Fail("E1", "考试不存在");
			}
			if (f.containsKey("studentId")) {
				double score;
				try {
					score = Double.parseDouble(f.get("score"));
				} catch (Exception e) {
					score = -1;
				}
				if (score < 0 || score > 999.9) {
					throw new StubServer.Fail("E1", "成绩有误");
				}
				JsonObject sc = new JsonObject();
				sc.addProperty("studentId", f.get("studentId"));
				sc.addProperty("score", f.get("score"));
				sc.addProperty("recordTime", StubServer.now());
				exam.getAsJsonArray("scores").add(sc);
			}
			List<JsonObject> all = students(s, str(exam, "classId"), null);
			List<JsonObject> done = scores(exam);
			JsonObject a = new JsonObject();
			a.addProperty("currentNo", String.valueOf(Math.min(done.size() + 1, all.size())));
			a.addProperty("allCount", String.valueOf(all.size()));
			for (JsonObject stu : all) {
				boolean scored = false;
				for (JsonObject sc : done) {
					scored |= str(sc, "studentId").equals(str(stu, "uid"));
				}
				if (!scored) {
					a.addProperty("studentId", str(stu, "uid"));
					a.addProperty("studentName", str(stu, "name"));
					a.addProperty("studentPic", str(stu, "icon"));
					break;
				}
			}
			return a;
		});

		StubServer.register("jxhl2.queryTermList", (s, f) -> {
			s.user(f);
			return answer("datas", s.table("terms"));
		});
		StubServer.register("jxhl2.teacherQueryTermRemarkList", (s, f) -> {
			s.user(f);
			List<String> classIds = Arrays.asList(f.get("classId").split(","));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject r : rows(s, "termRemarks")) {
				if (str(r, "teacherId").equals(f.get("teacherId")) && str(r, "termId").equals(f.get("termId"))
						&& classIds.contains(str(r, "classId"))) {
					JsonObject stu = s.find("students", "uid", str(r, "studentId"));
					JsonObject row = new JsonObject();
					row.addProperty("studentFace", str(stu, "icon"));
					row.addProperty("studentName", str(stu, "name"));
					row.addProperty("className", className(s, str(r, "classId")));
					row.addProperty("content", str(r, "content"));
					row.addProperty("sendTime", str(r, "sendTime"));
					JsonArray voices = new JsonArray();
					for (JsonElement u : r.getAsJsonArray("urls")) {
						if ("2".equals(str(u.getAsJsonObject(), "type"))) {
							voices.add(u);
						}
					}
					row.add("voiceUrls", voices);
					list.add(row);
				}
			}
			list.sort(Comparator.comparing((JsonObject r) -> str(r, "sendTime")).reversed());
			return StubServer.page(list, f);
		});
		StubServer.register("jxhl2.termRemarkQueryStudentByClass", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonObject stu : students(s, f.get("classIds"), f.get("name"))) {
				boolean remarked = false;
				for (JsonObject r : rows(s, "termRemarks")) {
					remarked |= str(r, "studentId").equals(str(stu, "uid")) && str(r, "termId").equals(f.get("termId"))
							&& str(r, "teacherId").equals(f.get("techerId"));
				}
				datas.add(studentRow(stu, remarked, "name", "icon", "isRemarked"));
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.sendTermRemark", (s, f) -> {
			s.user(f);
			JsonArray voices = s.annexes(f.get("urls"));
			if (s.find("students", "uid", f.get("studentId")) == null || s.find("terms", "termId", f.get("termId")) == null
					|| (f.get("content").trim().isEmpty() && voices.size() == 0)) {
				throw new StubServer.Fail("E1", "评语信息不完整");
			}
			JsonObject r = StubServer.row(f, "teacherId", "classId", "subjectId", "studentId", "termId", "content");
			r.addProperty("id", s.newId());
			r.add("urls", voices);
			r.addProperty("sendTime", StubServer.now());
			s.table("termRemarks").add(r);
			return new JsonObject();
		});

		StubServer.register("jxhl2.queryStudentPerformForClass", (s, f) -> {
			s.user(f);
			String today = date(Calendar.getInstance());
			JsonArray datas = new JsonArray();
			for (JsonObject stu : students(s, f.get("classIds"), f.get("name"))) {
				boolean sent = false;
				for (JsonObject p : rows(s, "expressions")) {
					sent |= str(p, "studentId").equals(str(stu, "uid")) && str(p, "uid").equals(f.get("uid"))
							&& str(p, "time").startsWith(today);
				}
				datas.add(studentRow(stu, sent, "studentName", "studentFace", "state"));
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.sendStudentPerform", (s, f) -> {
			s.user(f);
			JsonArray urls = s.annexes(f.get("urls"));
			if (s.find("students", "uid", f.get("studentId")) == null || (f.get("content").trim().isEmpty() && urls.size() == 0)) {
				throw new StubServer.Fail("E1", "表现信息不完整");
			}
			JsonObject p = StubServer.row(f, "studentId", "subjectId", "content", "count", "type", "uid");
			p.addProperty("id", s.newId());
			p.add("urls", urls);
			p.addProperty("time", StubServer.now());
			s.table("expressions").add(p);
			return new JsonObject();
		});

		StubServer.register("stlx.GetStudentParentInfo", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonObject u : rows(s, "users")) {
				if (u.has("children") && u.getAsJsonArray("children").contains(new com.google.gson.JsonPrimitive(f.get("uids")))) {
					JsonObject row = new JsonObject();
					row.addProperty("uid", str(u, "uid"));
					row.addProperty("uname", str(u, "realname"));
					row.addProperty("smallPic", str(u, "bigPic"));
					datas.add(row);
				}
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.closeRelationChildren", (s, f) -> {
			s.user(f);
			JsonObject parent = s.find("users", "uid", f.get("uid"));
			if (parent == null || !parent.has("children")
					|| !parent.getAsJsonArray("children").remove(new com.google.gson.JsonPrimitive(f.get("studentId")))) {
				throw new StubServer.Fail("E1", "未绑定该学生");
			}
			if (str(parent, "currentChild").equals(f.get("studentId"))) {
				parent.remove("currentChild");
			}
			return new JsonObject();
		});
	}

	static List<JsonObject> rows(StubServer s, String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.table(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** The students of the comma-separated classes, whose name contains the given text (if any). */
	static List<JsonObject> students(StubServer s, String classIds, String name) {
		List<String> ids = Arrays.asList((classIds == null ? "" : classIds).split(","));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject stu : rows(s, "students")) {
			if (ids.contains(str(stu, "classId")) && (name == null || str(stu, "name").contains(name))) {
				JsonObject row = stu.deepCopy();
				row.remove("idcard");
				list.add(row);
			}
		}
		return list;
	}

	/** A student as the app's pickers read it: id, class, and name, icon and a "1"/"0" flag under the given keys. */
	static JsonObject studentRow(JsonObject stu, boolean flag, String nameKey, String iconKey, String flagKey) {
		JsonObject row = new JsonObject();
		row.addProperty("studentId", str(stu, "uid"));
		row.addProperty(nameKey, str(stu, "name"));
		row.addProperty("classId", str(stu, "classId"));
		row.addProperty(iconKey, str(stu, "icon"));
		row.addProperty(flagKey, flag ? "1" : "0");
		return row;
	}

	static List<JsonObject> works(StubServer s, String homeWorkId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject sw : rows(s, "studentWorks")) {
			if (str(sw, "homeWorkId").equals(homeWorkId)) {
				list.add(sw);
			}
		}
		return list;
	}

	static List<JsonObject> scores(JsonObject exam) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement sc : exam.getAsJsonArray("scores")) {
			list.add(sc.getAsJsonObject());
		}
		return list;
	}

	/** allCount, partCount and avgScores of an exam. */
	static JsonObject examInfo(StubServer s, JsonObject exam) {
		List<JsonObject> done = scores(exam);
		double sum = 0;
		for (JsonObject sc : done) {
			sum += Double.parseDouble(str(sc, "score"));
		}
		JsonObject a = new JsonObject();
		a.addProperty("allCount", String.valueOf(students(s, str(exam, "classId"), null).size()));
		a.addProperty("partCount", String.valueOf(done.size()));
		a.addProperty("avgScores", done.isEmpty() ? "0" : String.format("%.1f", sum / done.size()));
		return a;
	}

	/** An attendance row as AttendRecordVO reads it: the lesson and its students who were not present as usual. */
	static JsonObject record(StubServer s, JsonObject ac) {
		JsonObject r = new JsonObject();
		for (String key : new String[] { "date", "attendClassId", "classId", "courseOrder" }) {
			r.add(key, ac.get(key));
		}
		r.addProperty("className", className(s, str(ac, "classId")));
		r.addProperty("subjectName", s.subjectName(str(ac, "subjectId")));
		JsonArray states = new JsonArray();
		for (JsonElement e : ac.getAsJsonArray("states")) {
			JsonObject stu = s.find("students", "uid", str(e.getAsJsonObject(), "studentId"));
			JsonObject st = e.getAsJsonObject().deepCopy();
			st.addProperty("studentName", str(stu, "name"));
			st.addProperty("studentIcon", str(stu, "icon"));
			states.add(st);
		}
		r.add("states", states);
		return r;
	}

	static String className(StubServer s, String classId) {
		return str(s.find("classes", "id", classId), "className");
	}

	static Calendar monday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c;
	}

	static String date(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
