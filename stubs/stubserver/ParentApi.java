// Part of the stand-in backend (see StubServer): the parent modules.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.str;

class ParentApi {

	static void register() {
		StubServer.register("dzsb2.QueryStudentSubjectNews", (s, f) -> {
			s.user(f);
			JsonObject grade = new JsonObject();
			grade.add("subjectNewsList", classSubjects(s, str(s.find("students", "uid", f.get("uid")), "classId")));
			JsonArray datas = new JsonArray();
			datas.add(grade);
			return answer("datas", datas);
		});

		// ---- class work: homeworks (the teacher's) and one studentWorks row per homework and student
		StubServer.register("jxhl2.queryHomeWorkListOfParent", (s, f) -> {
			s.user(f);
			String classId = str(s.find("students", "uid", f.get("uid")), "classId");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("homeworks")) {
				JsonObject hw = e.getAsJsonObject();
				JsonObject work = str(hw, "classId").equals(classId) ? studentWork(s, hw, f.get("uid")) : null;
				if (work != null && matches(work, "state", f.get("flag"))
						&& matches(hw, "subjectId", f.get("subjectId")) && str(hw, "sendTime").compareTo(f.get("startTime")) >= 0) {
					JsonObject row = new JsonObject();
					row.addProperty("studentWorkId", str(work, "studentWorkId"));
					row.addProperty("subjectName", s.subjectName(str(hw, "subjectId")));
					row.addProperty("content", str(hw, "content"));
					row.addProperty("teacherName", str(s.find("users", "uid", str(hw, "uid")), "realname"));
					row.addProperty("sendTime", str(hw, "sendTime"));
					row.addProperty("flag", str(work, "state"));
					rows.add(row);
				}
			}
			return StubServer.page(newest(rows, "sendTime"), f);
		});
		StubServer.register("jxhl2.queryHomeWorkOfParent", (s, f) -> {
			s.user(f);
			JsonObject work = s.find("studentWorks", "studentWorkId", f.get("studentWorkId"));
			if (work == null) {
				throw new StubServer.Fail("E1", "作业不存在");
			}
			JsonObject hw = s.find("homeworks", "id", str(work, "homeWorkId"));
			JsonObject teacher = s.find("users", "uid", str(hw, "uid"));
			JsonObject parent = s.find("users", "uid", str(work, "parentUid"));
			JsonObject a = new JsonObject();
			a.addProperty("studentWorkId", str(work, "studentWorkId"));
			a.addProperty("content", str(hw, "content"));
			a.addProperty("subjectId", str(hw, "subjectId"));
			a.addProperty("subjectName", s.subjectName(str(hw, "subjectId")));
			a.addProperty("teacherName", str(teacher, "realname"));
			a.addProperty("teacherIcon", str(teacher, "bigPic"));
			a.add("datas", list(hw, "urls"));
			a.addProperty("state", str(work, "state"));
			a.addProperty("flag", str(work, "flag"));
			a.addProperty("parentContent", str(work, "parentContent"));
			a.add("parent", list(work, "parent"));
			a.addProperty("parentIcon", parent == null ? "" : str(parent, "bigPic"));
			a.addProperty("teacherContent", str(work, "teacherContent"));
			a.add("teacher", list(work, "teacher"));
			return a;
		});
		StubServer.register("jxhl2.saveFeedback", (s, f) -> {
			JsonObject user = s.user(f);
			JsonObject work = s.find("studentWorks", "studentWorkId", f.get("studentWorkId"));
			if (work == null) {
				throw new StubServer.Fail("E1", "作业不存在");
			}
			work.addProperty("state", "1");
			work.addProperty("flag", f.get("flag"));
			work.addProperty("parentUid", str(user, "uid"));
			work.addProperty("parentContent", f.get("content"));
			work.add("parent", s.annexes(f.get("urls")));
			return new JsonObject();
		});

		// ---- ebag: dzsbHomeworks (per student, with their items) and dzsbPapers (answer cards)
		StubServer.register("jxhl2.queryDzsbHomeWorkList", (s, f) -> {
			s.user(f);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("dzsbHomeworks")) {
				JsonObject hw = e.getAsJsonObject();
				String day = str(hw, "time").substring(0, 10);
				if (str(hw, "studentId").equals(f.get("uid")) && ("0".equals(f.get("subject")) || matches(hw, "subjectId", f.get("subject")))
						&& str(hw, "title").contains(f.get("title")) && matches(dzsbState(hw), f.get("state"))
						&& day.compareTo(f.get("startTime")) >= 0 && (f.get("endTime").isEmpty() || day.compareTo(f.get("endTime")) <= 0)) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "homeWorkId", "homeWorkType", "title", "time" }) {
						row.addProperty(key, str(hw, key));
					}
					row.addProperty("subjectName", s.subjectName(str(hw, "subjectId")));
					row.addProperty("className", str(s.find("classes", "id", str(s.find("students", "uid", f.get("uid")), "classId")), "className"));
					row.addProperty("state", dzsbState(hw));
					rows.add(row);
				}
			}
			return StubServer.page(newest(rows, "time"), f);
		});
		StubServer.register("jxhl2.queryDzsbHomeWork", (s, f) -> {
			s.user(f);
			JsonObject hw = s.find("dzsbHomeworks", "homeWorkId", f.get("homeWorkId"));
			if (hw == null) {
				throw new StubServer.Fail("E1", "作业不存在");
			}
			JsonObject teacher = s.find("users", "uid", str(hw, "teacherUid"));
			JsonObject a = new JsonObject();
			a.addProperty("name", str(teacher, "realname"));
			a.addProperty("userFace", str(teacher, "bigPic"));
			a.addProperty("className", str(s.find("classes", "id", str(s.find("students", "uid", str(hw, "studentId")), "classId")), "className"));
			a.addProperty("sendTime", str(hw, "time"));
			a.addProperty("subjectName", s.subjectName(str(hw, "subjectId")));
			JsonArray datas = new JsonArray();
			for (JsonElement e : hw.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject().deepCopy();
				JsonObject paper = s.find("dzsbPapers", "paperId", str(item, "objId"));
				item.addProperty("qCount", paper == null ? "0" : String.valueOf(paper.getAsJsonArray("questions").size()));
				datas.add(item);
			}
			a.add("datas", datas);
			return a;
		});
		StubServer.register("dzsb2.KhzyGetQuestionInfo", (s, f) -> answerSheet(s, f, "answerCardIds", q -> {
			JsonObject row = new JsonObject();
			String result = str(q, "result");
			row.addProperty("qid", str(q, "no"));
			row.addProperty("sort", str(q, "no"));
			row.addProperty("qtype", str(q, "qtype"));
			row.addProperty("status", result.isEmpty() ? "0" : "1".equals(result) ? "1" : "2");
			row.addProperty("isCheck", "0".equals(result) ? "1" : "0");
			return row;
		}));
		StubServer.register("dzsb2.ktlxGetAnswerDetails", (s, f) -> answerSheet(s, f, "classPracticeId", q -> {
			JsonObject row = new JsonObject();
			row.addProperty("qsort", str(q, "no"));
			row.addProperty("flag", "0".equals(str(q, "result")) ? "0" : "1");
			return row;
		}));
		StubServer.register("dzsb2.kqkhGetAnswerDetails", (s, f) -> {
			f.put("paperId", f.get("questionBagId"));
			return answerSheet(s, f, "studentPracticeId", q -> {
				JsonObject row = new JsonObject();
				row.addProperty("qorder", str(q, "no"));
				row.addProperty("qtype", str(q, "qtype"));
				row.addProperty("istrue", str(q, "result").isEmpty() ? "2" : str(q, "result"));
				return row;
			});
		});
		StubServer.register("jxhl2.queryDzsbHomeWorkInfo", (s, f) -> {
			s.user(f);
			// wrong answers per subject and knowledge point; type "0" the three worst points of each subject, "1" the rest
			Map<String, Map<String, Integer>> wrong = new LinkedHashMap<String, Map<String, Integer>>();
			for (JsonElement e : s.table("dzsbHomeworks")) {
				JsonObject hw = e.getAsJsonObject();
				if (!str(hw, "studentId").equals(f.get("uid"))) {
					continue;
				}
				for (JsonElement i : hw.getAsJsonArray("items")) {
					JsonObject paper = s.find("dzsbPapers", "paperId", str(i.getAsJsonObject(), "objId"));
					if (paper != null && str(paper, "cardId").equals(str(i.getAsJsonObject(), "studentCardId"))) {
						for (JsonElement q : paper.getAsJsonArray("questions")) {
							if ("0".equals(str(q.getAsJsonObject(), "result"))) {
								wrong.computeIfAbsent(str(hw, "subjectId"), k -> new LinkedHashMap<String, Integer>())
										.merge(str(q.getAsJsonObject(), "kName"), 1, Integer::sum);
							}
						}
					}
				}
			}
			JsonArray subjects = new JsonArray();
			for (Map.Entry<String, Map<String, Integer>> sub : wrong.entrySet()) {
				List<Map.Entry<String, Integer>> points = new ArrayList<Map.Entry<String, Integer>>(sub.getValue().entrySet());
				points.sort((a, b) -> b.getValue() - a.getValue());
				points = "0".equals(f.get("type")) ? points.subList(0, Math.min(3, points.size())) : points.subList(Math.min(3, points.size()), points.size());
				JsonArray categories = new JsonArray();
				int errors = 0;
				for (Map.Entry<String, Integer> p : points) {
					JsonObject c = new JsonObject();
					c.addProperty("kid", p.getKey());
					c.addProperty("kName", p.getKey());
					c.addProperty("kCount", p.getValue());
					categories.add(c);
					errors += p.getValue();
				}
				if (errors > 0) {
					JsonObject row = new JsonObject();
					row.addProperty("subjectId", sub.getKey());
					row.addProperty("subjectName", s.subjectName(sub.getKey()));
					row.addProperty("errorCount", String.valueOf(errors));
					row.add("categoryDatas", categories);
					subjects.add(row);
				}
			}
			return answer("subjectDatas", subjects);
		});

		// ---- attendance: one row per lesson held, with the teacher's exceptions per student
		StubServer.register("jxhl2.KbkqQueryAttendancePar", (s, f) -> {
			s.user(f);
			return answer("datas", attendance(s, f.get("studentId"), true));
		});
		StubServer.register("jxhl2.KbkqQueryAttendHisPar", (s, f) -> {
			s.user(f);
			return answer("datas", attendance(s, f.get("studentId"), false));
		});

		// ---- term remarks written by the teachers
		StubServer.register("jxhl2.parentQueryTermRemarkList", (s, f) -> {
			s.user(f);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("termRemarks")) {
				JsonObject r = e.getAsJsonObject();
				if (str(r, "studentId").equals(f.get("studentId")) && matches(r, "termId", f.get("termId"))) {
					JsonObject teacher = s.find("users", "uid", str(r, "teacherId"));
					JsonObject row = new JsonObject();
					row.addProperty("termId", r.get("termId").getAsInt());
					row.addProperty("termName", str(s.find("terms", "termId", str(r, "termId")), "termName"));
					row.addProperty("teacherFace", str(teacher, "bigPic"));
					row.addProperty("teacherName", str(teacher, "realname"));
					row.addProperty("teacherRole", AccountApi.heads(teacher, str(r, "classId")) ? "1" : "0");
					row.addProperty("subjectName", s.subjectName(str(r, "subjectId")));
					row.addProperty("content", str(r, "content"));
					row.addProperty("sendTime", str(r, "sendTime"));
					row.add("voiceUrls", list(r, "urls"));
					rows.add(row);
				}
			}
			rows.sort(Comparator.comparing((JsonObject r) -> r.get("termId").getAsInt()).thenComparing(r -> str(r, "sendTime")).reversed());
			return StubServer.page(rows, f);
		});

		// ---- exam scores the teachers entered
		StubServer.register("jxhl2.CjfxQueryStuExamInfoList", (s, f) -> {
			s.user(f);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("exams")) {
				JsonObject exam = e.getAsJsonObject();
				double sum = 0;
				String score = null;
				int count = 0;
				for (JsonElement sc : list(exam, "scores")) {
					sum += sc.getAsJsonObject().get("score").getAsDouble();
					count++;
					if (str(sc.getAsJsonObject(), "studentId").equals(f.get("studentId"))) {
						score = str(sc.getAsJsonObject(), "score");
					}
				}
				if (str(exam, "classId").equals(f.get("classId")) && score != null) {
					JsonObject row = new JsonObject();
					row.addProperty("examDate", str(exam, "testTime").substring(0, 10));
					row.addProperty("subjectName", s.subjectName(str(exam, "subjectId")));
					row.addProperty("stuScore", score);
					row.addProperty("avgScore", String.format("%.1f", sum / count));
					rows.add(row);
				}
			}
			return StubServer.page(newest(rows, "examDate"), f);
		});

		// ---- children's expression: type "1" written by a teacher at school, "2" by a parent at home
		StubServer.register("jxhl2.queryStudentPerformList", (s, f) -> {
			s.user(f);
			List<String> classIds = f.containsKey("classIds") ? Arrays.asList(f.get("classIds").split(",")) : null;
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("expressions")) {
				JsonObject x = e.getAsJsonObject();
				JsonObject stu = s.find("students", "uid", str(x, "studentId"));
				if (str(x, "type").equals(f.get("messageType"))
						&& (classIds == null ? str(x, "studentId").equals(f.get("studentId")) : classIds.contains(str(stu, "classId")))) {
					JsonObject row = new JsonObject();
					row.addProperty("time", str(x, "time"));
					row.addProperty("subjectName", s.subjectName(str(x, "subjectId")));
					row.addProperty("studentName", str(stu, "name"));
					row.addProperty("className", str(s.find("classes", "id", str(stu, "classId")), "className"));
					row.addProperty("studentFace", str(stu, "icon"));
					row.addProperty("count", str(x, "count"));
					row.addProperty("content", str(x, "content"));
					JsonArray pics = new JsonArray();
					for (JsonElement u : list(x, "urls")) {
						JsonObject annex = u.getAsJsonObject();
						if ("2".equals(str(annex, "type"))) {
							row.addProperty("url", str(annex, "url"));
							row.addProperty("attr", str(annex, "attr"));
						} else if (pics.size() < 5) {
							JsonObject pic = new JsonObject();
							pic.addProperty("pic", str(annex, "url"));
							pics.add(pic);
						}
					}
					row.add("pics", pics);
					rows.add(row);
				}
			}
			return StubServer.page(newest(rows, "time"), f);
		});
	}

	/** The student's row for a homework, made (not fed back yet) the first time it is asked for. */
	static JsonObject studentWork(StubServer s, JsonObject hw, String studentId) {
		for (JsonElement e : s.table("studentWorks")) {
			JsonObject w = e.getAsJsonObject();
			if (str(w, "homeWorkId").equals(str(hw, "id")) && str(w, "studentId").equals(studentId)) {
				return w;
			}
		}
		JsonObject w = new JsonObject();
		w.addProperty("studentWorkId", s.newId());
		w.addProperty("homeWorkId", str(hw, "id"));
		w.addProperty("studentId", studentId);
		w.addProperty("state", "0");
		w.addProperty("flag", "0");
		s.table("studentWorks").add(w);
		return w;
	}

	/** "1" when every exercise is answered and every download done, else "0". */
	static String dzsbState(JsonObject hw) {
		for (JsonElement e : hw.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			if ("1".equals(str(item, "type")) ? "0".equals(str(item, "objState")) : !"1".equals(str(item, "donwFlag"))) {
				return "0";
			}
		}
		return "1";
	}

	static JsonObject answerSheet(StubServer s, Map<String, String> f, String cardKey, java.util.function.Function<JsonObject, JsonObject> shape)
			throws StubServer.Fail {
		s.user(f);
		JsonObject paper = s.find("dzsbPapers", "paperId", f.get("paperId"));
		if (paper == null || !str(paper, "cardId").equals(f.get(cardKey))) {
			throw new StubServer.Fail("E1", "没有答题记录");
		}
		JsonArray datas = new JsonArray();
		for (JsonElement q : paper.getAsJsonArray("questions")) {
			datas.add(shape.apply(q.getAsJsonObject()));
		}
		return answer("datas", datas);
	}

	/** The lessons held in the student's class (today's, or the earlier ones newest first) with the student's state. */
	static JsonArray attendance(StubServer s, String studentId, boolean today) {
		String classId = str(s.find("students", "uid", studentId), "classId");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("attendance")) {
			JsonObject lesson = e.getAsJsonObject();
			if (str(lesson, "classId").equals(classId) && (today ? str(lesson, "date").equals(day) : str(lesson, "date").compareTo(day) < 0)) {
				JsonObject row = new JsonObject();
				row.addProperty("date", str(lesson, "date"));
				row.addProperty("courseOrder", lesson.get("courseOrder").getAsInt());
				row.addProperty("subjectName", s.subjectName(str(lesson, "subjectId")));
				row.addProperty("state", "0");
				for (JsonElement a : lesson.getAsJsonArray("states")) {
					if (str(a.getAsJsonObject(), "studentId").equals(studentId)) {
						row.addProperty("state", str(a.getAsJsonObject(), "excepState"));
					}
				}
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, "date")).reversed().thenComparing(r -> r.get("courseOrder").getAsInt()));
		JsonArray datas = new JsonArray();
		rows.forEach(datas::add);
		return datas;
	}

	/** The subjects taught in a class, as SubjectVO reads them. */
	static JsonArray classSubjects(StubServer s, String classId) {
		JsonArray list = new JsonArray();
		for (JsonElement sub : s.table("subjects")) {
			for (JsonElement u : s.table("users")) {
				if (AccountApi.teaches(u.getAsJsonObject(), classId, str(sub.getAsJsonObject(), "id"))) {
					JsonObject row = new JsonObject();
					row.addProperty("subjectId", str(sub.getAsJsonObject(), "id"));
					row.addProperty("subjectName", str(sub.getAsJsonObject(), "subjectName"));
					list.add(row);
					break;
				}
			}
		}
		return list;
	}

	/** An empty filter value matches everything. */
	static boolean matches(JsonObject row, String key, String value) {
		return matches(str(row, key), value);
	}

	static boolean matches(String have, String value) {
		return value == null || value.isEmpty() || value.equals(have);
	}

	static JsonArray list(JsonObject row, String key) {
		return row != null && row.has(key) ? row.getAsJsonArray(key) : new JsonArray();
	}

	/** The rows, newest first by the key. */
	static List<JsonObject> newest(List<JsonObject> rows, String key) {
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, key)).reversed());
		return rows;
	}
}
