/*
 * Stand-in of the market's servers: the update check of installed apps (checkAppVersionV14.jsp, cut by
 * AppVersionRequestCache and LocalAppCache), the market's own update (update.jsp) and the reports the
 * app posts (config, logs, download results: accepted and kept in MarketData).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.MarketData.App;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

final class Updates {
	static final String MARKET = "cn.com.zennerio.market";
	private static final String[] REPORTS = { "saveAppConfig", "marketLogResult", "marketCrashLog", "marketDownLog", "marketDownErr",
			"bsdiffErrorResult", "yunSuccessResult", "yunErrorResult" };

	static void register() {
		MarketServer.route("/app/checkAppVersionV14.jsp", Updates::check);
		MarketServer.route("/app/update.jsp", Updates::market);
		for (String report : REPORTS)
			MarketServer.route("/app/" + report + ".jsp", Updates::report);
	}

	static MarketData data() {
		return MarketServer.data;
	}

	/**
	 * packageid lists the installed apps as pkg=versionName=versionCode=appName=md5=sendLog, . The answer:
	 * <log> holds the changes of each newer version (keyed by the installed versionCode), <update> the
	 * ";"-list of AppVersionRequestCache: updates, apps without update, push, then the server-tuned settings.
	 */
	static Reply check(Request r) {
		if (!r.param("setupid").isEmpty())
			data().devices.computeIfAbsent(r.param("setupid"), k -> new HashMap<String, String>()).putAll(r.params);
		List<String> updates = new ArrayList<String>(), current = new ArrayList<String>();
		StringBuilder log = new StringBuilder();
		for (String entry : r.param("packageid").split(",")) {
			String[] f = entry.split("=", -1);
			App a = f.length < 3 ? null : data().appByPackage(f[0]);
			if (a == null)
				continue;
			int installed = Catalogue.number(f[2], 0);
			if (a.versionCode <= installed) {
				current.add(a.pkg + "|" + Catalogue.webUrl(a));
				continue;
			}
			long size = data().size(a);
			updates.add(String.join("|", a.pkg, Catalogue.webUrl(a), Catalogue.apkUrl(a), a.versionName, MarketData.human(size),
					"", "", "", "", "0", String.valueOf(size), a.date + " 00:00", Catalogue.recent(a) ? "yes" : "no",
					a.changes.replace("<br/>", " ").replaceAll("[,;|]", "，")));
			if (f.length < 6 || f[5].equals("yes"))
				log.append("<version><vpackage>").append(a.pkg).append("</vpackage><vlog>").append(a.changes)
						.append("</vlog><vcode>").append(installed).append("</vcode></version>");
		}
		Map<String, String> c = data().config;
		String[] answer = { list(updates), list(current), "", c.get("sendlog"), c.get("docache"), "", c.get("datecolor"),
				c.get("syspackages").replace(',', '|'), c.get("perpage"), c.get("listcache"), c.get("detailcache"), c.get("checkclient"),
				c.get("clientchecktime"), c.get("listpics"), c.get("loginrating"), c.get("buffer"), "", c.get("webbyexplor"), c.get("uploadcheck") };
		return Reply.text("<log>" + log + "</log><update>" + String.join(";", answer) + "</update>");
	}

	private static String list(List<String> entries) {
		return entries.isEmpty() ? "" : "," + String.join(",", entries) + ",";
	}

	/** versioncode is the asking market's: a newer one is answered versionName|versionCode|url|size|changes, else nothing. */
	static Reply market(Request r) {
		String[] m = data().market;
		if (Integer.parseInt(m[1]) <= Catalogue.number(r.param("versioncode"), 0))
			return Reply.text("");
		long size = data().apk(MARKET).isFile() ? data().apk(MARKET).length() : Long.parseLong(m[2]) * 1024;
		return Reply.text(String.join("|", m[0], m[1], "http://update.market.example/down/" + MARKET + "_" + m[1] + ".apk", String.valueOf(size), m[3]));
	}

	static Reply report(Request r) {
		StringBuilder line = new StringBuilder(r.path);
		for (Map.Entry<String, String> e : r.params.entrySet())
			line.append(' ').append(e.getKey()).append('=').append(e.getValue());
		data().reports.add(line.toString());
		if (r.path.equals("/app/saveAppConfig.jsp") && !r.param("setupid").isEmpty())
			data().devices.computeIfAbsent(r.param("setupid"), k -> new HashMap<String, String>()).putAll(r.params);
		return Reply.text("success");
	}
}
