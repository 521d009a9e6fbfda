// Part of the stand-in backend (see StubServer): leave requests, the school card and the extension screens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.str;

class LeaveCardApi {

	static void register() {
		StubServer.register("jxhl2.LeaveSend", (s, f) -> {
			JsonObject u = s.user(f);
			JsonObject stu = s.find("students", "uid", f.get("studentId"));
			if (stu == null || !str(stu, "classId").equals(f.get("classId")) || !str(u, "uid").equals(f.get("applierId"))) {
				throw new StubServer.Fail("E1", "请假学生不存在");
			}
			if (!isChild(u, f.get("studentId")) && !AccountApi.heads(u, f.get("classId"))) {
				throw new StubServer.Fail("E1", "无权为该学生请假");
			}
			if (time(f.get("endTime")) <= time(f.get("startTime"))) {
				throw new StubServer.Fail("E1", "结束时间应该比开始时间晚！");
			}
			JsonObject leave = StubServer.row(f, "applierId", "classId", "studentId", "content", "type", "startTime", "endTime");
			leave.addProperty("leaveId", s.newId());
			leave.addProperty("time", StubServer.now());
			leave.addProperty("state", "0");
			leave.addProperty("performState", "");
			JsonArray annexes = JsonParser.parseString(f.getOrDefault("resDatas", "[]")).getAsJsonArray();
			for (JsonElement a : annexes) {
				a.getAsJsonObject().addProperty("sid", s.newId());
			}
			leave.add("datas", annexes);
			s.table("leaves").add(leave);
			return new JsonObject();
		});
		StubServer.register("jxhl2.LeaveQueryList", (s, f) -> {
			JsonObject u = s.user(f);
			JsonArray rows = new JsonArray();
			JsonArray leaves = s.table("leaves");
			for (int i = leaves.size() - 1; i >= 0; i--) {
				JsonObject l = leaves.get(i).getAsJsonObject();
				boolean mine = "1".equals(f.get("type")) ? str(l, "studentId").equals(f.get("uid")) && isChild(u, f.get("uid"))
						: AccountApi.teaches(u, str(l, "classId"), null);
				boolean state = "2".equals(f.get("state")) ? "0".equals(str(l, "state"))
						: !"1".equals(f.get("state")) || !"0".equals(str(l, "state"));
				if (mine && state) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "leaveId", "classId", "type", "time", "content", "state", "performState" }) {
						row.addProperty(key, str(l, key));
					}
					row.addProperty("name", str(s.find("users", "uid", str(l, "applierId")), "realname"));
					row.addProperty("studentName", str(s.find("students", "uid", str(l, "studentId")), "name"));
					rows.add(row);
				}
			}
			return StubServer.page(rows, f);
		});
		StubServer.register("jxhl2.LeaveGetDetails", (s, f) -> {
			JsonObject u = s.user(f);
			JsonObject l = s.find("leaves", "leaveId", f.get("leaveId"));
			if (l == null || !isChild(u, str(l, "studentId")) && !AccountApi.teaches(u, str(l, "classId"), null)) {
				throw new StubServer.Fail("E1", "请假单不存在");
			}
			JsonObject a = new JsonObject();
			for (String key : new String[] { "startTime", "endTime", "content", "state", "performState", "refusal" }) {
				a.addProperty(key, str(l, key));
			}
			a.addProperty("studentName", str(s.find("students", "uid", str(l, "studentId")), "name"));
			JsonObject agreer = s.find("users", "uid", str(l, "agreerId"));
			a.addProperty("agreerName", agreer == null ? "" : str(agreer, "realname"));
			a.add("datas", l.get("datas"));
			return a;
		});
		StubServer.register("jxhl2.LeaveRemark", (s, f) -> {
			JsonObject u = s.user(f);
			JsonObject l = s.find("leaves", "leaveId", f.get("leaveId"));
			if (l == null || !AccountApi.heads(u, str(l, "classId")) || !str(u, "uid").equals(f.get("agreerId"))) {
				throw new StubServer.Fail("E1", "只有该班班主任可以审批");
			}
			if (!"0".equals(str(l, "state")) || !"1".equals(f.get("state")) && !"2".equals(f.get("state"))) {
				throw new StubServer.Fail("E1", "该请假单已审批");
			}
			if ("2".equals(f.get("state")) && f.getOrDefault("remarks", "").trim().isEmpty()) {
				throw new StubServer.Fail("E1", "请填写拒绝理由");
			}
			l.addProperty("state", f.get("state"));
			l.addProperty("agreerId", str(u, "uid"));
			l.addProperty("refusal", f.getOrDefault("remarks", ""));
			return new JsonObject();
		});
		StubServer.register("jxhl2.yktQueryBalanceInfo", (s, f) -> {
			JsonObject card = card(s, f);
			JsonObject stu = s.find("students", "uid", f.get("studentId"));
			JsonObject a = new JsonObject();
			a.addProperty("name", str(stu, "name"));
			a.addProperty("icon", str(stu, "icon"));
			a.addProperty("balance", str(card, "balance"));
			a.addProperty("cardNo", str(card, "cardNo"));
			for (String kind : new String[] { "Consume", "Recharge" }) {
				for (JsonObject r : records(s, f.get("studentId"), kind.toLowerCase())) {
					a.addProperty("last" + kind, str(r, "money"));
					a.addProperty("last" + kind + "Time", str(r, "time"));
					break;
				}
			}
			return a;
		});
		StubServer.register("jxhl2.yktQueryConsumptionList", (s, f) -> cardList(s, f, "consume"));
		StubServer.register("jxhl2.yktQueryRechargeList", (s, f) -> cardList(s, f, "recharge"));
	}

	private static JsonObject card(StubServer s, Map<String, String> f) throws StubServer.Fail {
		JsonObject card = s.find("cards", "studentId", f.get("studentId"));
		if (!isChild(s.user(f), f.get("studentId")) || card == null) {
			throw new StubServer.Fail("E1", "该学生未开通一卡通");
		}
		return card;
	}

	/** A period's consumptions or recharges, newest first, with the total since startDate. */
	private static JsonObject cardList(StubServer s, Map<String, String> f, String kind) throws StubServer.Fail {
		BigDecimal balance = new BigDecimal(str(card(s, f), "balance"));
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		JsonArray rows = new JsonArray();
		for (JsonObject r : records(s, f.get("studentId"), null)) {
			BigDecimal money = new BigDecimal(str(r, "money"));
			boolean recharge = "recharge".equals(str(r, "kind"));
			if (kind.equals(r.remove("kind").getAsString()) && str(r, "time").compareTo(f.get("startDate")) >= 0) {
				r.addProperty("balance", balance.toPlainString());
				rows.add(r);
				total = total.add(money);
			}
			balance = recharge ? balance.subtract(money) : balance.add(money);
		}
		JsonObject a = StubServer.page(rows, f);
		a.addProperty(kind + "OfMonth", total.toPlainString());
		return a;
	}

	/** The student's card records (of one kind, or all), newest first, each dated from its daysAgo and at. */
	private static List<JsonObject> records(StubServer s, String studentId, String kind) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : s.table("cardRecords")) {
			JsonObject r = e.getAsJsonObject();
			if (str(r, "studentId").equals(studentId) && (kind == null || kind.equals(str(r, "kind")))) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, -r.get("daysAgo").getAsInt());
				JsonObject row = new JsonObject();
				row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd ").format(c.getTime()) + str(r, "at"));
				for (String key : new String[] { "kind", "place", "terminal", "terminalNo", "money" }) {
					if (r.has(key)) {
						row.add(key, r.get(key));
					}
				}
				list.add(row);
			}
		}
		list.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		return list;
	}

	private static long time(String text) throws StubServer.Fail {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			throw new StubServer.Fail("E1", "请假时间有误");
		}
	}

	private static boolean isChild(JsonObject parent, String studentId) {
		return parent.has("children") && parent.getAsJsonArray("children").toString().contains("\"" + studentId + "\"");
	}
}
