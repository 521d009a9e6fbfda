// Part of the stand-in backend (see StubServer): the dormitory module: buildings, dorms, who lives in which
// dorm (with the student number outId), and the in and out records of the dorm card machines.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.str;

class DormApi {

	/** Days of records in one page of a student's record. */
	private static final int DAYS = 3;

	static void register() {
		StubServer.register("jxhl2.DormGetBuildList", (s, f) -> {
			s.user(f);
			JsonArray datas = new JsonArray();
			for (JsonElement e : s.table("dormBuildings")) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.addProperty("dormCount", count(s, "dorms", "buildingId", str(row, "buildingId")));
				datas.add(row);
			}
			return answer("datas", datas);
		});
		StubServer.register("jxhl2.DormGetDormList", (s, f) -> {
			s.user(f);
			JsonArray found = new JsonArray();
			for (JsonElement e : s.table("dorms")) {
				JsonObject d = e.getAsJsonObject();
				if (arg(f, "buildingId").isEmpty() ? str(d, "dormName").contains(arg(f, "searchName"))
						: str(d, "buildingId").equals(arg(f, "buildingId"))) {
					JsonObject row = d.deepCopy();
					row.addProperty("stuCount", count(s, "dormStudents", "dormId", str(d, "dormId")));
					found.add(row);
				}
			}
			return StubServer.page(found, f);
		});
		StubServer.register("jxhl2.DormQueryStudentList", (s, f) -> {
			s.user(f);
			String type = arg(f, "searchType");
			String classId = arg(f, "classId");
			Date from = time(arg(f, "startTime")), to = time(arg(f, "endTime"));
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : s.table("dormStudents")) {
				JsonObject lives = e.getAsJsonObject();
				JsonObject stu = s.find("students", "uid", str(lives, "uid"));
				boolean match = "0".equals(type) ? str(lives, "dormId").equals(arg(f, "dormId"))
						: "1".equals(type) ? str(lives, "outId").equals(arg(f, "outId"))
						: str(stu, "name").contains(arg(f, "searchName"))
								&& (classId.isEmpty() || "0".equals(classId) || str(stu, "classId").equals(classId));
				String last = "";
				for (JsonObject r : records(s, str(lives, "uid"))) {
					Date t = time(str(r, "ioTime"));
					if ((from == null || !t.before(from)) && (to == null || !t.after(to))) {
						last = str(r, "ioTime");
						break;
					}
				}
				// a search finds the students who came or went in the time; a dorm lists all who live there
				if (match && ("0".equals(type) || !last.isEmpty())) {
					JsonObject row = header(s, stu);
					row.addProperty("uid", str(stu, "uid"));
					row.addProperty("ioTime", last);
					found.add(row);
				}
			}
			found.sort((a, b) -> str(b, "ioTime").compareTo(str(a, "ioTime")));
			return StubServer.page(found, f);
		});
		StubServer.register("jxhl2.DormQueryStudentInfo", (s, f) -> {
			s.user(f);
			JsonObject stu = s.find("students", "uid", arg(f, "studentId"));
			if (stu == null) {
				throw new StubServer.Fail("E1", "没有该学生");
			}
			JsonObject a = header(s, stu);
			// the cursor is the newest day not sent yet ("0": from the newest); a page holds DAYS days
			String cursor = arg(f, "notNullDate");
			List<String> days = new ArrayList<String>();
			JsonArray datas = new JsonArray();
			for (JsonObject r : records(s, str(stu, "uid"))) {
				String day = str(r, "ioTime").substring(0, 10);
				if ("0".equals(cursor) || day.compareTo(cursor) <= 0) {
					if (!days.contains(day)) {
						days.add(day);
					}
					if (days.size() <= DAYS) {
						JsonObject row = r.deepCopy();
						row.remove("uid");
						row.addProperty("ioDate", day);
						row.addProperty("ioTime", str(r, "ioTime").substring(11));
						datas.add(row);
					}
				}
			}
			a.addProperty("notNullDate", days.size() > DAYS ? days.get(DAYS) : "-1");
			a.add("datas", datas);
			return a;
		});
	}

	/** The student's name, icon, class, dorm and building, as the record's header and the list rows show them. */
	private static JsonObject header(StubServer s, JsonObject stu) {
		JsonObject lives = s.find("dormStudents", "uid", str(stu, "uid"));
		JsonObject dorm = lives == null ? null : s.find("dorms", "dormId", str(lives, "dormId"));
		JsonObject a = new JsonObject();
		a.addProperty("stuIcon", str(stu, "icon"));
		a.addProperty("stuName", str(stu, "name"));
		a.addProperty("className", str(s.find("classes", "id", str(stu, "classId")), "className"));
		a.addProperty("outId", lives == null ? "" : str(lives, "outId"));
		a.addProperty("dormName", dorm == null ? "" : str(dorm, "dormName"));
		a.addProperty("buildingName", dorm == null ? ""
				: str(s.find("dormBuildings", "buildingId", str(dorm, "buildingId")), "buildingName"));
		return a;
	}

	/** The student's in and out records, newest first. */
	private static List<JsonObject> records(StubServer s, String uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("dormRecords")) {
			if (str(e.getAsJsonObject(), "uid").equals(uid)) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort((a, b) -> str(b, "ioTime").compareTo(str(a, "ioTime")));
		return list;
	}

	private static int count(StubServer s, String table, String key, String value) {
		int n = 0;
		for (JsonElement e : s.table(table)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				n++;
			}
		}
		return n;
	}

	private static String arg(Map<String, String> f, String key) {
		return f.get(key) == null ? "" : f.get(key);
	}

	/** "yyyy-M-d HH:mm:ss" or "yyyy-M-d" (the day's start); null for none. */
	private static Date time(String text) {
		try {
			return text.isEmpty() ? null
					: new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
