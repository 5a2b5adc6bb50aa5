// Stand-in part: the smart-watch server (/mapWeb/mapApp/MapAppControl/...) of the replacement server
// StubServer. A plain stand-in for a server that commands watches: it keeps bindings, settings, fences
// and alerts, records the commands it acknowledges, and serves the map pages as plain HTML.
package stubserver;

import stubserver.StubServer.Params;
import stubserver.StubServer.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import static stubserver.StubServer.now;

/**
 * Fills the shared routes map with the watch handlers under the MAP prefix, keeping their state in
 * StubServer's devices, tracks, fences, alerts and commands. A watch belongs to a user through its
 * loginId field: an empty string means unbound, bind sets the field and clears it on the user's
 * previously bound watch, and bound returns the first device whose loginId matches. Replies are
 * Records with successFlag, successInfo or failInfo, and total. The map actions instead return
 * HTML pages whose fence form posts back to saveRuler. The switch handlers accept only "0" or "1",
 * and lowPowerSwitch writes the device's powerSwitch field.
 */
final class Watch {
	private static final String[] SETTINGS = {"clockOne", "clockTwo", "clockThree", "phoneNo", "phoneNo1", "phoneNo2",
			"phoneNo3", "nickName", "watchPhoneNo"};
	private final StubServer s;

	Watch(StubServer s) {
		this.s = s;
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private void on(String action, Function<Params, Object> h) {
		s.routes.put(StubServer.MAP + action, h);
	}

	void register() {
		on("getWatchInfo", p -> {
			Record d = s.devices.get(p.s("watch.equipmentSn"));
			if (d == null) return reply(false, "设备不存在");
			return reply(true, "").with("data", new Record().with("powerSwitch", d.get("powerSwitch"),
					"removeSwitch", d.get("removeSwitch"), "sosSwitch", d.get("sosSwitch")));
		});
		on("bindSn", this::bind);
		on("findBindSn", p -> {
			Record d = bound(p.s("bindInfo.loginId"));
			return d == null ? reply(false, "未绑定手表") : reply(true, "").with("data", d);
		});
		on("setWatch", this::setWatch);
		for (String sw : new String[]{"sosSwitch", "lowPowerSwitch", "removeSwitch"}) {
			String field = sw.equals("lowPowerSwitch") ? "powerSwitch" : sw;
			on(sw, p -> {
				Record d = s.devices.get(p.s("watch.equipmentSn"));
				String v = p.s("watch." + field);
				if (d == null || !"0".equals(v) && !"1".equals(v)) return reply(false, "设备不存在或参数错误");
				d.with(field, v, "modifytime", time(now()));
				return reply(true, "设置成功");
			});
		}
		for (String cmd : new String[]{"powerOffWatch", "monitorWatch", "findWatch"}) {
			on(cmd, p -> {
				Record d = s.devices.get(p.s("watch.equipmentSn"));
				if (d == null) return reply(false, "设备不存在").with("status", "0");
				s.commands.add(new Record().with("equipmentSn", d.s("equipmentSn"), "command", cmd, "loginId", d.s("loginId"),
						"time", time(now())));
				System.out.println("watch command " + cmd + " -> " + d.s("equipmentSn"));
				return reply(true, "指令已发送").with("status", "1");
			});
		}
		on("viewRulerList", p -> {
			List<Record> rows = new ArrayList<>();
			for (Record f : s.fences) if (f.is("loginId", p.s("ruler.loginId"))) rows.add(f);
			return reply(true, "").with("total", rows.size(), "rows", rows);
		});
		on("delRulerById", p -> s.fences.removeIf(f -> f.is("tableid", p.s("ruler.tableid")))
				? reply(true, "删除成功") : reply(false, "围栏不存在"));
		on("saveRuler", this::saveFence);
		on("viewAlertList", p -> {
			Record d = bound(p.s("alert.loginId"));
			List<Record> rows = new ArrayList<>();
			for (Record a : s.alerts)
				if (d != null && a.is("equipmentSn", d.s("equipmentSn")))
					rows.add(0, new Record().with("tableid", a.s("tableid"), "loginId", d.s("loginId"), "content", a.s("content"),
							"alertType", a.s("alertType"), "createtime", a.s("createtime")));
			return reply(true, "").with("total", rows.size(), "rows", rows);
		});
		on("delAlertById", p -> s.alerts.removeIf(a -> a.is("tableid", p.s("alert.tableid")))
				? reply(true, "删除成功") : reply(false, "报警信息不存在"));
		on("showLocation", this::locationPage);
		on("showLocationTrack", this::trackPage);
		on("showLocationRulerById", p -> fencePage(p.s("ruler.loginId"), p.s("ruler.tableid"), p.s("ruler.locx"), p.s("ruler.locy")));
	}

	private static Record reply(boolean ok, String info) {
		return new Record().with("successFlag", ok, "successInfo", ok ? info : "", "failInfo", ok ? "" : info, "total", ok ? 1 : 0);
	}

	private Record bound(String loginId) {
		if (loginId == null || loginId.isEmpty()) return null;
		for (Record d : s.devices.values()) if (d.is("loginId", loginId)) return d;
		return null;
	}

	private Object bind(Params p) {
		String loginId = p.s("bindInfo.loginId");
		Record d = s.devices.get(p.s("bindInfo.equipmentSn"));
		if (d == null || loginId == null || loginId.isEmpty()) return reply(false, "设备不存在");
		if (!d.s("loginId").isEmpty() && !d.is("loginId", loginId)) return reply(false, "该手表已被其他用户绑定");
		Record old = bound(loginId);
		if (old != null && old != d) old.put("loginId", "");
		if (d.s("loginId").isEmpty()) d.with("createperson", loginId, "createtime", time(now()));
		d.with("loginId", loginId, "modifyperson", loginId, "modifytime", time(now()));
		if (p.get("bindInfo.watchPhoneNo") != null) d.put("watchPhoneNo", p.s("bindInfo.watchPhoneNo"));
		if (p.get("bindInfo.nickName") != null) d.put("nickName", p.s("bindInfo.nickName"));
		return reply(true, "绑定成功").with("data", d);
	}

	private Object setWatch(Params p) {
		Record d = bound(p.s("watch.loginId"));
		if (d == null) return reply(false, "未绑定手表");
		if (p.has("watch.flowerLevel")) {
			int f = p.i("watch.flowerLevel");
			if (f < 0 || f > 5) return reply(false, "小红花等级错误");
			d.put("flowerLevel", f);
		}
		for (String k : SETTINGS) if (p.get("watch." + k) != null) d.put(k, p.s("watch." + k));
		d.with("modifyperson", p.s("watch.loginId"), "modifytime", time(now()));
		return reply(true, "设置成功").with("data", d);
	}

	private Object saveFence(Params p) {
		Record d = bound(p.s("ruler.loginId"));
		if (d == null) return page("电子围栏", "<p>未绑定手表</p>");
		Record f = null;
		for (Record x : s.fences) if (x.is("tableid", p.s("ruler.tableid"))) f = x;
		if (f == null) {
			f = new Record().with("tableid", String.valueOf(s.nextId()), "equipmentSn", d.s("equipmentSn"),
					"loginId", d.s("loginId"), "sortNo", String.valueOf(s.fences.size() + 1));
			s.fences.add(f);
		}
		f.with("nickName", p.has("ruler.nickName") ? p.s("ruler.nickName") : "围栏" + f.s("sortNo"),
				"locx", p.s("ruler.locx"), "locy", p.s("ruler.locy"),
				"radius", p.has("ruler.radius") ? p.s("ruler.radius") : "500");
		return fencePage(f.s("loginId"), f.s("tableid"), null, null);
	}

	// ---- the WebView pages: plain HTML showing the parameters and the stored position ----
	private Object locationPage(Params p) {
		String loginId = p.s("equInfo.loginId"), x = p.s("equInfo.locx"), y = p.s("equInfo.locy");
		Record d = bound(loginId);
		Record pos = d == null ? null : last(d.s("equipmentSn"));
		String child = pos == null ? "" : pos.s("lng") + "," + pos.s("lat");
		return page("孩子位置", "<p id=\"params\">loginId=" + esc(loginId) + " locx=" + esc(x) + " locy=" + esc(y) + "</p>"
				+ "<p id=\"watch\">" + (d == null ? "未绑定手表" : "手表 " + esc(d.s("equipmentSn")) + " " + esc(d.s("nickName"))
				+ (pos == null ? " 暂无位置" : " 位置 " + esc(child) + " 时间 " + esc(pos.s("time")))) + "</p>"
				+ "<p id=\"center\"></p><script>"
				+ "function centerChildren(){document.getElementById('center').textContent='孩子 " + esc(child) + "';}"
				+ "function centerParent(){document.getElementById('center').textContent='自己 " + esc(x) + "," + esc(y) + "';}"
				+ "</script>");
	}

	private Object trackPage(Params p) {
		String loginId = p.s("loc.loginId");
		Record d = bound(loginId);
		StringBuilder b = new StringBuilder("<p id=\"params\">loginId=" + esc(loginId) + " locX=" + esc(p.s("loc.locX"))
				+ " locY=" + esc(p.s("loc.locY")) + "</p>");
		if (d == null) return page("运动轨迹", b + "<p>未绑定手表</p>");
		b.append("<p>手表 ").append(esc(d.s("equipmentSn"))).append("</p><ol id=\"track\">");
		for (Record t : s.tracks.getOrDefault(d.s("equipmentSn"), new ArrayList<>()))
			b.append("<li>").append(esc(t.s("time"))).append(" ").append(esc(t.s("lng"))).append(",").append(esc(t.s("lat"))).append("</li>");
		return page("运动轨迹", b + "</ol>");
	}

	private Object fencePage(String loginId, String tableid, String x, String y) {
		Record f = null;
		for (Record r : s.fences) if (r.is("tableid", tableid)) f = r;
		Record d = bound(loginId);
		Record pos = d == null ? null : last(d.s("equipmentSn"));
		String fx = f != null ? f.s("locx") : x, fy = f != null ? f.s("locy") : y;
		return page("电子围栏", "<p id=\"params\">loginId=" + esc(loginId) + " tableid=" + esc(tableid) + " locx=" + esc(x)
				+ " locy=" + esc(y) + "</p>"
				+ "<p id=\"watch\">" + (pos == null ? "暂无手表位置" : "手表位置 " + esc(pos.s("lng")) + "," + esc(pos.s("lat"))) + "</p>"
				+ (f == null ? "<p>新围栏</p>" : "<p id=\"fence\">" + esc(f.s("nickName")) + " " + esc(f.s("locx")) + ","
				+ esc(f.s("locy")) + " 半径 " + esc(f.s("radius")) + "</p>")
				+ "<form action=\"saveRuler\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"ruler.loginId\" value=\"" + esc(loginId) + "\">"
				+ "<input type=\"hidden\" name=\"ruler.tableid\" value=\"" + esc(f == null ? "" : f.s("tableid")) + "\">"
				+ "名称<input name=\"ruler.nickName\" value=\"" + esc(f == null ? "" : f.s("nickName")) + "\">"
				+ "经度<input name=\"ruler.locx\" value=\"" + esc(fx) + "\">纬度<input name=\"ruler.locy\" value=\"" + esc(fy) + "\">"
				+ "半径<input name=\"ruler.radius\" value=\"" + esc(f == null ? "500" : f.s("radius")) + "\">"
				+ "<button type=\"submit\">保存</button></form>");
	}

	private Record last(String sn) {
		List<Record> l = s.tracks.get(sn);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	private static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
