/*
 * Stand-in of the market's servers: the browsing answers (home and app lists, categories, specials,
 * app detail, download-info sheet, search, topic tags and discovery posts), computed from MarketData
 * in the XML that Tools.getList, getCategory, getTagEnter, getHotSearch, getAppDetailInfo,
 * getDownloadInfo and getCommunity read.
 */
package stubs.server;

import static stubs.server.MarketServer.IMG;
import static stubs.server.MarketServer.WAP;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.MarketData.App;
import stubs.server.MarketData.Category;
import stubs.server.MarketData.Member;
import stubs.server.MarketData.Post;
import stubs.server.MarketData.Special;
import stubs.server.MarketData.Tag;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

final class Catalogue {
	private static final List<String> SENSITIVE = List.of("READ_CONTACTS", "READ_PHONE_STATE", "ACCESS_FINE_LOCATION",
			"RECORD_AUDIO", "CAMERA", "SEND_SMS", "CALL_PHONE");

	static void register() {
		MarketServer.route("/android/app_faxian_xml.jsp", r -> page(r, home(r)));
		MarketServer.route("/android/app_list_xml.jsp", r -> page(r, appItems(apps(r, a -> true, NEWEST))));
		MarketServer.route("/android/special_xml.jsp", r -> page(r, specialItems()));
		MarketServer.route("/android/special_list_xml.jsp", r -> page(r, appItems(special(r))));
		MarketServer.route("/android/soft_index_xml.jsp", r -> page(r, appItems(typed(r, "soft"))));
		MarketServer.route("/android/game_index_xml.jsp", r -> page(r, appItems(typed(r, "game"))));
		MarketServer.route("/android/soft_category_xml_v5.jsp", r -> categories("soft"));
		MarketServer.route("/android/game_category_xml_v5.jsp", r -> categories("game"));
		MarketServer.route("/androidv2/soft_show.jsp", r -> detail(byId(r, "soft")));
		MarketServer.route("/androidv2/game_show.jsp", r -> detail(byId(r, "game")));
		MarketServer.route("/androidv2/app_show.jsp", r -> detail(byId(r, null)));
		MarketServer.route("/androidv2/show.jsp", r -> detail(data().appByPackage(r.param("package"))));
		MarketServer.route("/app/getShareInfo.jsp", r -> downloadInfo(data().app(r.param("id"))));
		MarketServer.route("/androidv2/app_search_xml.jsp", r -> page(r, appItems(apps(r, a -> found(r, a), HOTTEST))));
		MarketServer.route("/androidv2/app_search_user_xml.jsp", r -> page(r, memberItems(r.param("s"))));
		MarketServer.route("/app/faxian.jsp", r -> page(r, postItems(r)));
		MarketServer.route("/android/faxian_tag.jsp", r -> hotTags());
		MarketServer.route("/android/faxian_tag_category.jsp", r -> tagGroups());
	}

	static MarketData data() {
		return MarketServer.data;
	}

	static final Comparator<App> NEWEST = Comparator.comparing((App a) -> a.date).reversed();
	static final Comparator<App> HOTTEST = Comparator.comparingInt((App a) -> a.downloads).reversed();
	static final Comparator<App> BEST = Comparator.comparing((App a) -> Double.parseDouble(a.rating)).reversed().thenComparing(HOTTEST);

	// URLs handed out

	static String icon(App a) {
		return IMG + "/simg/package/" + a.pkg + ".png";
	}

	static String shot(App a, int i) {
		return IMG + "/simg/shot/" + a.pkg + "_" + i + ".png";
	}

	static String avatar(Member m) {
		return IMG + "/simg/avatar/" + m.id + ".png";
	}

	static String apkUrl(App a) {
		return WAP + "/down/" + a.pkg + "_" + a.versionCode + ".apk";
	}

	static String dataPackUrl(App a) {
		return WAP + "/down/Data_" + a.pkg + "_" + a.versionName + "_1.zip?id=" + a.id;
	}

	static String webUrl(App a) {
		return WAP + "/mobile/" + a.type + "show.jsp?id=" + a.id;
	}

	static String listUrl(String type, String categoryId, String order) {
		return WAP + "/android/" + type + "_index_xml.jsp?cid=" + categoryId + "&order=" + order;
	}

	static String specialUrl(Special s) {
		return WAP + "/android/special_list_xml.jsp?id=" + s.id;
	}

	// XML

	static String el(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String text(String s) {
		return s.replace("<br/>", "\n");
	}

	/** One subitems block: a WrapInfo of tabs, each {title, type, url}. */
	static String subitems(String title, String[]... tabs) {
		StringBuilder x = new StringBuilder("<subitems>" + el("subitemstitle", title) + el("subitemsindex", 0));
		for (String[] t : tabs)
			x.append("<subitem>").append(el("subtitle", t[0])).append(el("subtype", t[1])).append(el("suburl", t[2])).append("</subitem>");
		return x.append("</subitems>").toString();
	}

	static String[] tab(String title, String type, String url) {
		return new String[] { title, type, url };
	}

	static String[][] categoryTabs(Category c) {
		return new String[][] { tab("最新", "app", listUrl(c.type, c.id, "new")), tab("最热", "app", listUrl(c.type, c.id, "hot")) };
	}

	/** A paged channel for Tools.getList / getCommunity: offset and perpage from the request. */
	static Reply page(Request r, List<String> items) {
		int perpage = number(r.param("perpage"), number(data().config.get("perpage"), 20));
		int offset = Math.max(0, number(r.param("offset"), 0));
		StringBuilder x = new StringBuilder("<channel>");
		x.append(el("nextUrl", offset + perpage < items.size() ? r.page(offset + perpage, perpage) : ""));
		for (int i = offset; i < Math.min(items.size(), offset + perpage); i++)
			x.append(items.get(i));
		return Reply.xml(x.append("</channel>").toString());
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	// Lists

	/** Apps the asking device can run (sdk parameter), filtered and sorted. */
	static List<App> apps(Request r, Predicate<App> filter, Comparator<App> order) {
		int sdk = number(r.param("sdk"), Integer.MAX_VALUE);
		List<App> list = new ArrayList<App>();
		for (App a : data().apps)
			if (number(a.minSdk, 1) <= sdk && filter.test(a))
				list.add(a);
		list.sort(order);
		return list;
	}

	static List<App> typed(Request r, String type) {
		String cid = r.param("cid");
		return apps(r, a -> a.type.equals(type) && (cid.isEmpty() || a.category.equals(cid) || data().top(a.category).id.equals(cid)),
				r.param("order").equals("new") ? NEWEST : HOTTEST);
	}

	static List<App> special(Request r) {
		List<App> list = new ArrayList<App>();
		for (Special s : data().specials)
			if (s.id.equals(r.param("id")))
				for (String id : s.apps)
					list.addAll(apps(r, a -> a.id.equals(id), HOTTEST));
		return list;
	}

	static boolean found(Request r, App a) {
		String s = r.param("s").trim().toLowerCase(Locale.ROOT);
		Category c = data().category(a.category);
		return !s.isEmpty() && (a.name + " " + a.pkg + " " + a.summary + " " + a.description + " " + c.name + (a.type.equals("game") ? " 游戏" : " 软件")).toLowerCase(Locale.ROOT).contains(s);
	}

	static List<String> appItems(List<App> apps) {
		List<String> items = new ArrayList<String>();
		for (App a : apps) {
			items.add("<item>" + el("viewtype", "app") + el("apptype", a.type) + el("id", a.id) + el("package", a.pkg)
					+ el("icon", icon(a)) + el("title", a.name) + el("m", "v" + a.versionName + "  " + MarketData.human(data().size(a)))
					+ el("r", a.date) + el("rc", recent(a) ? 1 : 0) + el("comment", a.summary) + "</item>");
		}
		return items;
	}

	/** Updated within three days of the catalogue's newest update. */
	static boolean recent(App a) {
		String newest = data().apps.stream().map(o -> o.date).max(String::compareTo).orElse(a.date);
		return !LocalDate.parse(a.date).isBefore(LocalDate.parse(newest).minusDays(3));
	}

	static List<String> specialItems() {
		List<String> items = new ArrayList<String>();
		for (Special s : data().specials)
			items.add("<item>" + el("viewtype", "list") + el("apptype", "list") + el("id", s.id)
					+ el("icon", IMG + "/simg/special/" + s.id + ".png") + el("title", s.title) + el("m", s.apps.size() + "个应用")
					+ el("r", "") + el("comment", s.description)
					+ "<subitemlist>" + subitems(s.title, tab(s.title, "list", specialUrl(s))) + "</subitemlist></item>");
		return items;
	}

	/** The home page: a row of entries (categories, specials, topics, rankings), the specials, then the best apps. */
	static List<String> home(Request r) {
		List<String> items = new ArrayList<String>();
		items.add("<item>" + el("viewtype", "tag") + "<subitemlist>"
				+ subitems("分类", tab("软件", "dir", WAP + "/android/soft_category_xml_v5.jsp"), tab("游戏", "dir", WAP + "/android/game_category_xml_v5.jsp"))
				+ subitems("专题", tab("专题", "list", WAP + "/android/special_xml.jsp"))
				+ subitems("排行", tab("软件", "app", listUrl("soft", "", "hot")), tab("游戏", "app", listUrl("game", "", "hot")))
				+ subitems("话题", tab("话题", "fxtag", WAP + "/android/faxian_tag_category.jsp"), tab("发现", "faxian", WAP + "/app/faxian.jsp?index=1"))
				+ "</subitemlist></item>");
		items.addAll(specialItems());
		items.addAll(appItems(apps(r, a -> true, BEST)));
		return items;
	}

	static Reply categories(String type) {
		StringBuilder x = new StringBuilder("<channel>");
		for (Category top : data().categories) {
			if (!top.type.equals(type) || !top.parent.equals("0"))
				continue;
			x.append("<category>").append(sub(top));
			for (Category c : data().categories)
				if (c.parent.equals(top.id))
					x.append(sub(c));
			x.append("</category>");
		}
		return Reply.xml(x.append("</channel>").toString());
	}

	static String sub(Category c) {
		StringBuilder x = new StringBuilder("<sub>" + el("icon", IMG + "/simg/category/" + c.id + ".png") + el("stitle", c.name) + el("atitle", c.name));
		for (String[] t : categoryTabs(c))
			x.append("<link>").append(el("svalue", t[0])).append(el("url", t[2])).append("</link>");
		return x.append("</sub>").toString();
	}

	// Detail and download sheet

	static App byId(Request r, String type) {
		App a = data().app(r.param("id"));
		return a == null || type != null && !a.type.equals(type) ? null : a;
	}

	static int count(App a, String kind) {
		int n = 0;
		for (Post p : data().posts)
			if (p.kind.equals(kind) && p.app.equals(a.id))
				n++;
		return n;
	}

	static Reply detail(App a) {
		if (a == null)
			return Reply.xml("<detail>" + el("errorcode", "此应用未收录") + "</detail>");
		Category c = data().category(a.category), top = data().top(a.category);
		long size = data().size(a);
		StringBuilder x = new StringBuilder("<detail>");
		x.append(el("id", a.id)).append(el("name", a.name)).append(el("package", a.pkg)).append(el("apptype", a.type))
				.append(el("versionname", a.versionName)).append(el("versioncode", a.versionCode)).append(el("ratingvalue", CommunityRoutes.rating(a)))
				.append(el("icon", icon(a))).append(el("reviewcount", count(a, "review")))
				.append(el("relativecommunitycount", count(a, "discuss")))
				.append(el("lineinfo", "v" + a.versionName + " | " + MarketData.human(size) + " | " + a.date))
				.append(el("baseinfo", "分类:" + c.name + "  下载:" + a.downloads + "次"));
		List<String[]> tabs = new ArrayList<String[]>(List.of(categoryTabs(c)));
		for (Special s : data().specials)
			if (s.apps.contains(a.id))
				tabs.add(tab(s.title, "list", specialUrl(s)));
		x.append(subitems(c.name, tabs.toArray(new String[0][])));
		x.append("<pics>");
		for (int i = 0; i < a.shots.size(); i++)
			x.append(el("pic", shot(a, i))).append(el("pw", a.shots.get(i).equals("w") ? 1 : 0));
		x.append("</pics><introduces>");
		x.append(introduce("text", "简介", text(a.description))).append("</introduce>");
		x.append(introduce("text", "更新说明", text(a.changes))).append("</introduce>");
		StringBuilder sensitive = new StringBuilder();
		x.append(introduce("permission", "权限", null)).append("<permissions>");
		for (String p : a.permissions) {
			x.append(el("permission", p));
			if (SENSITIVE.contains(p.substring(p.lastIndexOf('.') + 1)))
				sensitive.append(sensitive.length() > 0 ? "、" : "").append(p.substring(p.lastIndexOf('.') + 1));
		}
		x.append("</permissions>").append(el("introduceContent", sensitive.length() > 0 ? "敏感权限:" + sensitive : "")).append("</introduce>");
		// related: other apps of its kind, those of the same top category first, at most three
		List<App> related = new ArrayList<App>(data().apps);
		related.removeIf(o -> o == a || !o.type.equals(a.type));
		related.sort(Comparator.comparing((App o) -> !data().top(o.category).id.equals(top.id)).thenComparing(HOTTEST));
		if (!related.isEmpty())
			x.append(introduce("app", "同类推荐", null)).append("<apps>");
		for (App o : related.subList(0, Math.min(3, related.size()))) {
			x.append("<app>").append(el("appname", o.name)).append(el("appicon", icon(o))).append(el("appnsize", MarketData.human(data().size(o))))
					.append(el("appid", o.id)).append(el("recommendapptype", o.type)).append(el("appurl", webUrl(o)))
					.append(el("downurl", apkUrl(o))).append("</app>");
		}
		if (!related.isEmpty())
			x.append("</apps>").append(subitems(top.name, categoryTabs(top))).append("</introduce>");
		x.append("</introduces><urls>");
		String md5 = data().md5(data().apk(a.pkg));
		x.append(url("apk", "本地高速下载", "版本:v" + a.versionName + " 大小:" + MarketData.human(size) + " 需要Android SDK " + a.minSdk + "以上", a, md5, apkUrl(a)));
		if (a.dataPack)
			x.append(url("zip", "安装包+数据包", "解压后自动安装，数据放到存储卡的android目录", a, "", dataPackUrl(a)));
		return Reply.xml(x.append("</urls></detail>").toString());
	}

	static String introduce(String type, String title, String content) {
		return "<introduce>" + el("introducetype", type) + el("introducetitle", title) + (content == null ? "" : el("introduceContent", content));
	}

	static String url(String type, String name, String more, App a, String md5, String address) {
		return "<url>" + el("urltype", type) + el("urlname", name) + el("more", more) + el("urlpackage", a.pkg) + el("minsdk", a.minSdk)
				+ el("md5", md5) + el("urladress", address) + "</url>";
	}

	static Reply downloadInfo(App a) {
		if (a == null)
			return Reply.xml("<channel></channel>");
		StringBuilder x = new StringBuilder("<channel>" + el("name", a.name) + el("apkurl", apkUrl(a)));
		x.append(info("版本", "v" + a.versionName, 1)).append(info("大小", MarketData.human(data().size(a)), 1))
				.append(info("更新", a.date, recent(a) ? 0 : 1))
				.append(info("下载", a.downloads + "次", 1));
		x.append("<content>").append(el("ctitle", "安全检测")).append(el("ctext", "已检测，未发现病毒和广告插件")).append("</content>");
		for (String p : a.permissions)
			x.append("<pitem>").append(el("plevel", SENSITIVE.contains(p.substring(p.lastIndexOf('.') + 1)) ? 1 : 0)).append(el("ptitle", p)).append("</pitem>");
		return Reply.xml(x.append("</channel>").toString());
	}

	static String info(String name, String value, int tb) {
		return "<info>" + el("name", name) + el("value", value) + el("tb", tb) + "</info>";
	}

	// Members, topic tags, discovery posts

	static List<String> memberItems(String s) {
		List<String> items = new ArrayList<String>();
		String key = s.trim().toLowerCase(Locale.ROOT);
		for (Member m : data().members)
			if (!key.isEmpty() && (m.name + " " + m.nickname).toLowerCase(Locale.ROOT).contains(key))
				items.add("<item>" + el("viewtype", "user") + el("id", m.id) + el("icon", avatar(m)) + el("title", m.nickname)
						+ el("r", "") + el("comment", m.signature) + "</item>");
		return items;
	}

	static Reply hotTags() {
		List<Tag> tags = new ArrayList<Tag>(data().tags);
		tags.sort(Comparator.comparingLong((Tag t) -> data().posts.stream().filter(p -> p.tags.contains(t.id)).count()).reversed());
		StringBuilder x = new StringBuilder("<channel>");
		for (Tag t : tags)
			x.append("<item>").append(el("title", t.name)).append(el("value", t.id)).append("</item>");
		return Reply.xml(x.append("</channel>").toString());
	}

	static Reply tagGroups() {
		Map<String, StringBuilder> groups = new LinkedHashMap<String, StringBuilder>();
		for (Tag t : data().tags)
			groups.computeIfAbsent(t.group, g -> new StringBuilder("<sub>" + el("stitle", g))).append("<link>").append(el("svalue", t.name))
					.append(el("url", WAP + "/app/faxian.jsp?tagname=" + MarketServer.encode(t.name))).append("</link>");
		StringBuilder x = new StringBuilder("<channel>");
		for (StringBuilder g : groups.values())
			x.append(g).append("</sub>");
		return Reply.xml(x.append("</channel>").toString());
	}

	/** Discovery posts, newest first, filtered by s (search), tagname, appid or package. */
	static List<String> postItems(Request r) {
		List<Post> posts = new ArrayList<Post>();
		String s = r.param("s").trim().toLowerCase(Locale.ROOT);
		App app = !r.param("package").isEmpty() ? data().appByPackage(r.param("package")) : data().app(r.param("appid"));
		for (Post p : data().posts) {
			Member m = data().member(p.member);
			App a = data().app(p.app);
			String text = (content(p) + " " + m.nickname + " " + (a == null ? "" : a.name)).toLowerCase(Locale.ROOT);
			if (p.kind.equals("discuss") && (s.isEmpty() || text.contains(s))
					&& (r.param("tagname").isEmpty() || content(p).contains("#" + r.param("tagname") + "#"))
					&& (r.param("appid").isEmpty() && r.param("package").isEmpty() || a != null && a == app)
					&& (!r.params.containsKey("s") || !s.isEmpty()))
				posts.add(p);
		}
		return CommunityRoutes.posts(r, posts::contains);
	}

	/** A post's text with its topic tags in front, as #tag#. */
	static String content(Post p) {
		StringBuilder x = new StringBuilder();
		for (String id : p.tags)
			x.append('#').append(data().tag(id).name).append("# ");
		return x.append(p.content).toString();
	}
}
