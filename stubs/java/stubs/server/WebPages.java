/*
 * Stand-in of the market's servers: the web pages the in-app web view (Detail_Web) and the browser open
 * from an app's detail: the app's page (mobile/package.jsp, and mobile/softshow.jsp / gameshow.jsp by
 * id), its share page (mobile/share.jsp), the search page for a package not in the catalogue
 * (app/api.jsp) and the store's redirect page for outside URLs (app/t.jsp). Plain HTML from MarketData.
 */
package stubs.server;

import static stubs.server.Catalogue.esc;

import java.nio.charset.StandardCharsets;

import stubs.server.MarketData.App;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

final class WebPages {

	static void register() {
		MarketServer.route("/mobile/package.jsp", r -> appPage(Catalogue.data().appByPackage(r.param("package"))));
		MarketServer.route("/mobile/softshow.jsp", r -> appPage(Catalogue.data().app(r.param("id"))));
		MarketServer.route("/mobile/gameshow.jsp", r -> appPage(Catalogue.data().app(r.param("id"))));
		MarketServer.route("/mobile/share.jsp", WebPages::share);
		MarketServer.route("/app/api.jsp", WebPages::search);
		MarketServer.route("/app/t.jsp", r -> r.param("url").startsWith("http") ? Reply.redirect(r.param("url")) : Reply.notFound());
	}

	static Reply html(int status, String title, String body) {
		Reply reply = Reply.of("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		reply.status = status;
		return reply;
	}

	static Reply appPage(App a) {
		if (a == null)
			return html(404, "此应用未收录", "<p>没有找到这个应用</p>");
		return html(200, a.name, "<p><img src=\"" + Catalogue.icon(a) + "\"></p><p>v" + esc(a.versionName) + " | "
				+ MarketData.human(Catalogue.data().size(a)) + " | " + a.date + " | 评分 " + a.rating + "</p><p>" + esc(a.summary) + "</p><p>"
				+ esc(a.description).replace("&lt;br/&gt;", "<br/>") + "</p><p><a href=\"" + Catalogue.apkUrl(a) + "\">下载</a></p>");
	}

	static Reply share(Request r) {
		App a = Catalogue.data().appByPackage(r.param("package"));
		if (a == null)
			return appPage(null);
		return html(200, a.name, "<p>" + esc(a.summary) + "</p><p><a href=\"" + Catalogue.webUrl(a) + "\">查看详情</a> <a href=\""
				+ Catalogue.apkUrl(a) + "\">下载</a></p>");
	}

	/** Apps whose package or name shares a word with the package asked for. */
	static Reply search(Request r) {
		String pkg = r.param("package");
		StringBuilder list = new StringBuilder("<ul>");
		int found = 0;
		for (App a : Catalogue.data().apps) {
			for (String word : pkg.split("\\.")) {
				if (word.length() > 2 && !word.equals("com") && (a.pkg + " " + a.name).contains(word)) {
					list.append("<li><a href=\"").append(Catalogue.webUrl(a)).append("\">").append(esc(a.name)).append("</a></li>");
					found++;
					break;
				}
			}
		}
		return html(200, "搜索 " + pkg, found == 0 ? "<p>本站没有收录这个应用</p>" : list.append("</ul>").toString());
	}
}
