/*
 * Stand-in of the market's download records (not the real servers): a download asked for by package
 * (wap/down/[cmwap/]package?package=) with a session (the jsessionid parameter the client adds for a
 * logged-in user) is recorded for that session; user_down_xml_v2.jsp lists the session's records as a
 * paged channel of "down" rows; user_down_delete_xml.jsp deletes one (id = the record's downid),
 * user_down_delete_all_xml.jsp all of them.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.MarketData.App;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

final class Downloads {
	private static final class Record {
		int id;
		App app;
		String time;
	}

	private static final Map<String, List<Record>> records = new HashMap<String, List<Record>>();
	private static int lastId;

	static void register() {
		MarketServer.route("/wap/down/package", Downloads::download);
		MarketServer.route("/wap/down/cmwap/package", Downloads::download);
		MarketServer.route("/app/user_down_xml_v2.jsp", Downloads::list);
		MarketServer.route("/app/user_down_delete_xml.jsp", Downloads::delete);
		MarketServer.route("/app/user_down_delete_all_xml.jsp", Downloads::deleteAll);
	}

	private static Reply download(Request r) {
		App a = Catalogue.data().appByPackage(r.param("package"));
		// the client's first request asks for "bytes=0-"; a later start is a resumed part, not a new download
		String range = r.headers.getFirst("Range");
		if (a != null && !r.param("jsessionid").isEmpty() && (range == null || range.startsWith("bytes=0-"))) {
			synchronized (records) {
				Record record = new Record();
				record.id = ++lastId;
				record.app = a;
				record.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				records.computeIfAbsent(r.param("jsessionid"), s -> new ArrayList<Record>()).add(0, record);
			}
		}
		return Content.byPackage(r);
	}

	private static Reply list(Request r) {
		List<String> items = new ArrayList<String>();
		synchronized (records) {
			for (Record d : records.getOrDefault(r.param("jsessionid"), new ArrayList<Record>())) {
				items.add("<item>" + Catalogue.el("viewtype", "down") + Catalogue.el("apptype", d.app.type) + Catalogue.el("id", d.app.id)
						+ Catalogue.el("downid", d.id) + Catalogue.el("package", d.app.pkg) + Catalogue.el("icon", Catalogue.icon(d.app))
						+ Catalogue.el("title", d.app.name) + Catalogue.el("r", d.time) + "</item>");
			}
		}
		return Catalogue.page(r, items);
	}

	private static Reply delete(Request r) {
		boolean done;
		synchronized (records) {
			List<Record> list = records.get(r.param("jsessionid"));
			done = list != null && list.removeIf(d -> String.valueOf(d.id).equals(r.param("id")));
		}
		return result(done, done ? "已删除" : "没有这条下载记录");
	}

	private static Reply deleteAll(Request r) {
		boolean done;
		synchronized (records) {
			done = !r.param("jsessionid").isEmpty() && records.remove(r.param("jsessionid")) != null;
		}
		return result(done, done ? "已全部删除" : "没有下载记录");
	}

	private static Reply result(boolean success, String info) {
		return Reply.xml("<channel>" + Catalogue.el("result", success ? "success" : "failed") + Catalogue.el("info", info) + "</channel>");
	}
}
