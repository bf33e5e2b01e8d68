/*
 * Stand-in of the market's servers: the community. App comments and discussions (the posts of
 * MarketData, to which members add), the replies of a thread, likes, favourites of posts, apps and
 * specials, app ratings, reports, friendships (kept by Messages) and the members' unread counts,
 * answered in the XML that Tools.getCommunity, Tools.getList, Tools.getZanPeople and UploadResult
 * read. Moderators (config line "moderators", ids joined by ",") may hide and recommend posts.
 * Posting (SubmitReview / Publish) adds through addComment, addDiscussion, addReply and addPictures.
 */
package stubs.server;

import static stubs.server.Catalogue.el;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.MarketData.App;
import stubs.server.MarketData.Member;
import stubs.server.MarketData.Post;
import stubs.server.MarketData.Special;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

public final class CommunityRoutes {
	/** A reply in a post's thread; to is the member answered (the post's author when none). */
	static final class Answer {
		String id, parent, member, to, time, content;
		List<String> pics = new ArrayList<String>();
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final List<Answer> answers = Collections.synchronizedList(new ArrayList<Answer>());
	/** Per post or reply id: the ids of the members who liked it, newest first; "post|member" → when. */
	private static final Map<String, List<String>> likes = new ConcurrentHashMap<String, List<String>>();
	private static final Map<String, String> likeTimes = new ConcurrentHashMap<String, String>();
	private static final Map<String, List<String>> pics = new ConcurrentHashMap<String, List<String>>();
	/** Per member: favourite post ids, app ids, special ids. */
	private static final Map<String, Set<String>> favPosts = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, Set<String>> favApps = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, Set<String>> favSpecials = new ConcurrentHashMap<String, Set<String>>();
	/** Per app: member id → score 1-5. */
	private static final Map<String, Map<String, Integer>> ratings = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** Per member: unread counts by the names Tools.initUserInfo cuts (flower, message, faxian, fensi). */
	private static final Map<String, Map<String, Integer>> unread = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** Reports: "member|post id". Posts hidden or recommended by a moderator. */
	static final Set<String> reports = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static final Set<String> hidden = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static final Set<String> recommended = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static MarketData seeded;

	static void register() {
		MarketServer.route("/app/comment_index_xml_v5.jsp", r -> Catalogue.page(r, appComments(r)));
		MarketServer.route("/app/comment_show_xml_v2.jsp", r -> Catalogue.page(r, thread(r)));
		MarketServer.route("/app/user_content_list_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, posts(r, p -> p.member.equals(m.id) && kind(r, p)))));
		MarketServer.route("/app/view_member_content_xml_v2.jsp", r -> Catalogue.page(r, posts(r, p -> p.member.equals(r.param("id")) && kind(r, p))));
		MarketServer.route("/app/user_review_fav_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, posts(r, p -> set(favPosts, m.id).contains(p.id) && kind(r, p)))));
		MarketServer.route("/app/view_member_content_fav_v2.jsp", r -> Catalogue.page(r, posts(r, p -> set(favPosts, r.param("id")).contains(p.id) && kind(r, p))));
		MarketServer.route("/app/comment_flower_xml.jsp", r -> withMember(r, m -> like(m, r.param("id"))));
		MarketServer.route("/app/flower_show_xml.jsp", CommunityRoutes::likers);
		MarketServer.route("/app/user_review_fav_add.jsp", r -> withMember(r, m -> toggle(favPosts, m, r.param("id"), true, "收藏成功", "已经收藏过了")));
		MarketServer.route("/app/user_review_fav_del.jsp", r -> withMember(r, m -> toggle(favPosts, m, r.param("id"), false, "已删除收藏", "没有收藏过")));
		MarketServer.route("/app/jubao.jsp", r -> withMember(r, m -> report(m, r.param("id"))));
		MarketServer.route("/app/user_review_del_xml.jsp", r -> withMember(r, m -> delete(m, r.param("id"))));
		MarketServer.route("/app/faxian_disable_index.jsp", r -> withMember(r, m -> moderate(m, r.param("id"), hidden, "已隐藏")));
		MarketServer.route("/app/user_review_recommended_xml.jsp", r -> withMember(r, m -> moderate(m, r.param("id"), recommended, "推荐成功")));
		MarketServer.route("/xml/addfriendprocess", r -> withMember(r, m -> addFriend(m, r.param("memberid"))));
		MarketServer.route("/app/updateFlag.jsp", r -> withMember(r, m -> clear(m, r.param("action"))));
		MarketServer.route("/app/score_post_xml_v2.jsp", r -> withMember(r, m -> rate(m, r)));
		MarketServer.route("/app/findDetailMemberInfo.jsp", CommunityRoutes::detailState);
		MarketServer.route("/app/user_fav_add_xml.jsp", r -> Reply.text(addFavApp(r)));
		MarketServer.route("/app/user_fav_delete_member_xml_v2.jsp", r -> withMember(r, m -> toggle(favApps, m, r.param("id"), false, "已删除收藏", "没有收藏过")));
		MarketServer.route("/app/user_fav_index_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, Catalogue.appItems(favApps(m.id)))));
		MarketServer.route("/app/view_member_fav_xml_v2.jsp", r -> Catalogue.page(r, Catalogue.appItems(favApps(r.param("id")))));
		MarketServer.route("/app/findSpeMemberInfo.jsp", CommunityRoutes::specialState);
		MarketServer.route("/app/user_special_fav_add.jsp", r -> withMember(r, m -> toggle(favSpecials, m, r.param("id"), true, "收藏成功", "已经收藏过了")));
		MarketServer.route("/app/user_special_fav_del.jsp", r -> withMember(r, m -> toggle(favSpecials, m, r.param("id"), false, "已删除收藏", "没有收藏过")));
		MarketServer.route("/app/user_special_fav_index.jsp", r -> withMember(r, m -> Catalogue.page(r, specials(m.id))));
		MarketServer.route("/app/view_member_fav_speical_xml.jsp", r -> Catalogue.page(r, specials(r.param("id"))));
		MarketServer.route("/app/user_content_flower_myself_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, likesReceived(m))));
		MarketServer.route("/app/user_content_flower_send_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, posts(r, p -> likes.getOrDefault(p.id, List.of()).contains(m.id)))));
		MarketServer.route("/app/user_content_aite_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, posts(r, p -> p.content.contains("@" + m.nickname)))));
		MarketServer.route("/app/user_friend_content_list_xml_v2.jsp", r -> withMember(r, m -> Catalogue.page(r, posts(r, p -> isFriend(m.id, p.member)))));
	}

	static MarketData data() {
		state();
		return MarketServer.data;
	}

	/** The state belongs to one MarketData: a new one (a restarted server) starts it afresh. */
	private static synchronized void state() {
		if (seeded == MarketServer.data)
			return;
		seeded = MarketServer.data;
		for (Map<?, ?> m : Arrays.asList(likes, likeTimes, pics, favPosts, favApps, favSpecials, ratings, unread))
			m.clear();
		for (Set<String> s : Arrays.asList(reports, hidden, recommended))
			s.clear();
		answers.clear();
	}

	// Adding posts (for the posting job)

	/** A member's comment on an app; returns its id. */
	public static String addComment(String memberId, String appId, String content, List<String> pictures) {
		return addPost("review", memberId, appId, new ArrayList<String>(), content, pictures);
	}

	/** A discussion (发现 post), about an app or none ("0"), with topic tag ids; returns its id. */
	public static String addDiscussion(String memberId, String appId, List<String> tagIds, String content, List<String> pictures) {
		return addPost("discuss", memberId, appId == null || appId.isEmpty() ? "0" : appId, new ArrayList<String>(tagIds), content, pictures);
	}

	/** A reply in the thread of post parentId, to member toId (or the post's author); returns its id, or null when there is no such post. */
	public static String addReply(String memberId, String parentId, String toId, String content, List<String> pictures) {
		Post p = post(parentId);
		if (p == null)
			return null;
		Answer a = new Answer();
		synchronized (CommunityRoutes.class) {
			a.id = nextId();
			a.parent = p.id;
			a.member = memberId;
			a.to = toId == null || toId.isEmpty() ? p.member : toId;
			a.time = LocalDateTime.now().format(TIME);
			a.content = content;
			a.pics.addAll(pictures);
			answers.add(a);
		}
		if (!a.to.equals(memberId))
			count(a.to, p.kind.equals("review") ? "message" : "faxian", 1);
		return a.id;
	}

	/** Pictures added later to post postId (which is there), after its own. */
	public static void addPictures(String postId, List<String> pictures) {
		synchronized (CommunityRoutes.class) {
			pics.computeIfAbsent(postId, k -> new ArrayList<String>()).addAll(pictures);
		}
	}

	private static String addPost(String kind, String memberId, String appId, List<String> tagIds, String content, List<String> pictures) {
		Post p = new Post();
		synchronized (CommunityRoutes.class) {
			p.id = nextId();
			p.kind = kind;
			p.member = memberId;
			p.app = appId;
			p.tags = tagIds;
			p.time = LocalDateTime.now().format(TIME);
			p.content = content;
			pics.put(p.id, new ArrayList<String>(pictures));
			data().posts.add(p);
		}
		return p.id;
	}

	private static String nextId() {
		int id = 0;
		synchronized (data().posts) {
			for (Post p : data().posts)
				id = Math.max(id, Catalogue.number(p.id, 0));
		}
		synchronized (answers) {
			for (Answer a : answers)
				id = Math.max(id, Catalogue.number(a.id, 0));
		}
		return String.valueOf(id + 1);
	}

	// Friendships and unread counts (also for the friends and account answers)

	/** Whether member a follows member b. */
	public static boolean isFriend(String a, String b) {
		return Messages.isFriend(a, b);
	}

	/** The ids of the members who follow a member. */
	public static List<String> fans(String id) {
		return Messages.fans(id);
	}

	/** A member's unread count by the name Tools.initUserInfo cuts (flower, message, faxian, fensi); 0 for others. */
	public static int unread(String id, String name) {
		if (name.equals("private") || name.equals("fensi"))
			return Messages.count(id, name);
		state();
		return unread.computeIfAbsent(id, k -> new ConcurrentHashMap<String, Integer>()).getOrDefault(name, 0);
	}

	private static void count(String id, String name, int add) {
		unread.computeIfAbsent(id, k -> new ConcurrentHashMap<String, Integer>()).merge(name, add, Integer::sum);
	}

	/** A member's page: the head item, then the member's posts, as the viewer (jsessionid) sees them. */
	static List<String> memberPage(Member m, String head, Request r) {
		Member viewer = Accounts.session(r.param("jsessionid"));
		List<String> items = posts(r, p -> p.member.equals(m.id));
		items.add(0, "<item>" + el("type", "member") + head + el("isfriend", viewer != null && isFriend(viewer.id, m.id) ? 1 : 0)
				+ el("favcount", set(favApps, m.id).size() + set(favPosts, m.id).size() + set(favSpecials, m.id).size())
				+ el("reviewcount", items.size()) + el("fensicount", fans(m.id).size()) + "</item>");
		return items;
	}

	// Lists

	private static Set<String> set(Map<String, Set<String>> map, String id) {
		state();
		return map.computeIfAbsent(id, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	static Post post(String id) {
		synchronized (data().posts) {
			for (Post p : data().posts)
				if (p.id.equals(id))
					return p;
		}
		return null;
	}

	private static boolean kind(Request r, Post p) {
		return r.param("t").isEmpty() || r.param("t").equals(p.kind);
	}

	/** Posts the filter lets through, newest first, as the viewer (jsessionid) sees them. */
	static List<String> posts(Request r, Predicate<Post> filter) {
		Member viewer = Accounts.session(r.param("jsessionid"));
		List<Post> list = new ArrayList<Post>();
		synchronized (data().posts) {
			for (Post p : data().posts)
				if (!hidden.contains(p.id) && filter.test(p))
					list.add(p);
		}
		list.sort(Comparator.comparing((Post p) -> p.time).thenComparingInt(p -> Catalogue.number(p.id, 0)).reversed());
		List<String> items = new ArrayList<String>();
		for (Post p : list)
			items.add(item(p, viewer, false));
		return items;
	}

	/** An app's comments: comment_index_xml_v5.jsp?id=&type= or ?package=. */
	static List<String> appComments(Request r) {
		App a = r.param("package").isEmpty() ? data().app(r.param("id")) : data().appByPackage(r.param("package"));
		return a == null ? new ArrayList<String>() : posts(r, p -> p.kind.equals("review") && p.app.equals(a.id));
	}

	/** A post (isdetail: a tap answers it) and its replies: comment_show_xml_v2.jsp?parent=. */
	static List<String> thread(Request r) {
		Member viewer = Accounts.session(r.param("jsessionid"));
		Post p = post(r.param("parent"));
		List<String> items = new ArrayList<String>();
		if (p == null || hidden.contains(p.id))
			return items;
		items.add(item(p, viewer, true));
		boolean first = true;
		for (Answer a : replies(p.id)) {
			Member m = data().member(a.member), to = data().member(a.to);
			items.add("<item>" + el("type", "reply") + el("contenttype", p.kind) + el("id", a.id) + el("parent", p.id) + el("memberid", m.id)
					+ el("nickname", m.nickname) + el("icon", Catalogue.avatar(m)) + el("tomemberid", to.id) + el("tonickname", to.nickname)
					+ el("time", a.time) + el("isdetail", 1) + el("isfirst", first ? 1 : 0) + el("isdel", moderator(viewer) ? 1 : 0)
					+ pictures(a.pics) + el("content", a.content) + "</item>");
			first = false;
		}
		return items;
	}

	private static List<Answer> replies(String parent) {
		List<Answer> list = new ArrayList<Answer>();
		synchronized (answers) {
			for (Answer a : answers)
				if (a.parent.equals(parent))
					list.add(a);
		}
		return list;
	}

	/** One post as a theme item; its likers, reply count, whether the viewer keeps it, its app and pictures. */
	static String item(Post p, Member viewer, boolean detail) {
		Member m = data().member(p.member);
		App a = data().app(p.app);
		StringBuilder x = new StringBuilder("<item>" + el("type", "theme") + el("contenttype", p.kind) + el("id", p.id) + el("parent", p.id)
				+ el("memberid", m.id) + el("nickname", m.nickname) + el("membername", m.name) + el("icon", Catalogue.avatar(m))
				+ el("memberavatar", Catalogue.avatar(m)) + el("membersignature", m.signature) + el("time", p.time)
				+ el("replycount", replies(p.id).size()) + el("isdetail", detail ? 1 : 0) + el("isdel", moderator(viewer) ? 1 : 0)
				+ el("iscollection", viewer != null && set(favPosts, viewer.id).contains(p.id) ? 1 : 0));
		List<String> likers = likes.getOrDefault(p.id, new ArrayList<String>());
		x.append(el("supportcount", likers.size())).append("<supportusers>");
		for (String id : likers)
			x.append("<supportuser>").append(el("supportuserid", id)).append(el("supportusernickname", data().member(id).nickname)).append("</supportuser>");
		x.append("</supportusers>");
		if (a != null)
			x.append(el("appid", a.id)).append(el("appname", a.name)).append(el("appicon", Catalogue.icon(a))).append(el("apppackagename", a.pkg))
					.append(el("appsize", MarketData.human(data().size(a)))).append(el("apkurl", Catalogue.apkUrl(a))).append(el("appurl", Catalogue.webUrl(a)));
		return x.append(pictures(pics.getOrDefault(p.id, new ArrayList<String>()))).append(el("content", Catalogue.content(p))).append("</item>").toString();
	}

	private static String pictures(List<String> list) {
		if (list.isEmpty())
			return "";
		StringBuilder big = new StringBuilder("<pics>"), small = new StringBuilder("<spics>");
		for (String url : list) {
			big.append(el("pic", url));
			small.append(el("spic", url));
		}
		return big.append("</pics>").append(small).append("</spics>").toString();
	}

	private static List<App> favApps(String id) {
		List<App> list = new ArrayList<App>();
		for (String appId : set(favApps, id))
			if (data().app(appId) != null)
				list.add(data().app(appId));
		return list;
	}

	private static List<String> specials(String id) {
		List<String> items = new ArrayList<String>();
		Set<String> ids = set(favSpecials, id);
		for (Special s : data().specials)
			if (ids.contains(s.id))
				items.add(Catalogue.specialItems().get(data().specials.indexOf(s)));
		return items;
	}

	// Actions, answered as UploadResult reads them

	interface MemberRoute {
		Reply answer(Member m);
	}

	private static Reply withMember(Request r, MemberRoute route) {
		state();
		Member m = Accounts.session(r.param("jsessionid"));
		return m == null ? result(false, "登陆过期，请重新登录") : route.answer(m);
	}

	static Reply result(boolean ok, String info) {
		return Reply.xml("<answer>" + el("result", ok ? "success" : "fail") + el("info", info) + "</answer>");
	}

	private static boolean moderator(Member m) {
		return m != null && Arrays.asList(data().config.getOrDefault("moderators", "").split(",")).contains(m.id);
	}

	/** Liking again takes the like back; a like on someone else's post counts as unread for its author. */
	static Reply like(Member m, String id) {
		Post p = post(id);
		if (p == null)
			return result(false, "内容已被删除");
		List<String> likers = likes.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<String>()));
		String info;
		synchronized (likers) {
			if (likers.remove(m.id)) {
				info = "取消成功";
			} else {
				likers.add(0, m.id);
				likeTimes.put(id + "|" + m.id, LocalDateTime.now().format(TIME));
				info = "点赞成功";
				if (!p.member.equals(m.id))
					count(p.member, "flower", 1);
			}
		}
		return Reply.xml("<answer>" + el("result", "success") + el("flower", likers.size()) + el("info", info) + el("nickname", m.nickname)
				+ el("userid", m.id) + "</answer>");
	}

	/** The likes others gave a member's posts (type good), newest first; the unread ones marked new. */
	static List<String> likesReceived(Member m) {
		List<String[]> got = new ArrayList<String[]>();
		synchronized (data().posts) {
			for (Post p : data().posts)
				if (p.member.equals(m.id))
					for (String liker : likes.getOrDefault(p.id, List.of()))
						if (!liker.equals(m.id))
							got.add(new String[] { likeTimes.getOrDefault(p.id + "|" + liker, p.time), liker, p.id });
		}
		got.sort(Comparator.comparing((String[] g) -> g[0]).reversed());
		List<String> items = new ArrayList<String>();
		int fresh = unread(m.id, "flower");
		for (String[] g : got) {
			Member liker = data().member(g[1]);
			Post p = post(g[2]);
			items.add("<item>" + el("type", "good") + el("contenttype", p.kind) + el("id", p.id) + el("parent", p.id) + el("memberid", liker.id)
					+ el("nickname", liker.nickname) + el("icon", Catalogue.avatar(liker)) + el("time", g[0])
					+ el("isnewmessage", items.size() < fresh ? 1 : 0) + el("content", Catalogue.content(p)) + "</item>");
		}
		return items;
	}

	/** flower_show_xml.jsp?type=&id=: the members who liked a post. */
	static Reply likers(Request r) {
		StringBuilder x = new StringBuilder("<channel>");
		for (String id : likes.getOrDefault(r.param("id"), new ArrayList<String>())) {
			Member m = data().member(id);
			x.append("<fuser>").append(el("fname", m.nickname)).append(el("avatar", Catalogue.avatar(m))).append(el("fid", m.id)).append("</fuser>");
		}
		return Reply.xml(x.append("</channel>").toString());
	}

	private static Reply toggle(Map<String, Set<String>> map, Member m, String id, boolean add, String done, String already) {
		Set<String> set = set(map, m.id);
		boolean changed = add ? !id.isEmpty() && set.add(id) : set.remove(id);
		return result(changed, changed ? done : already);
	}

	static Reply report(Member m, String id) {
		if (post(id) == null && answer(id) == null)
			return result(false, "内容已被删除");
		return reports.add(m.id + "|" + id) ? result(true, "举报成功，我们会尽快处理") : result(false, "你已经举报过了");
	}

	private static Answer answer(String id) {
		synchronized (answers) {
			for (Answer a : answers)
				if (a.id.equals(id))
					return a;
		}
		return null;
	}

	/** The author (or a moderator) deletes a post with its replies, or one reply. */
	static Reply delete(Member m, String id) {
		Post p = post(id);
		Answer a = answer(id);
		String owner = p != null ? p.member : a != null ? a.member : null;
		if (owner == null)
			return result(false, "内容已被删除");
		if (!owner.equals(m.id) && !moderator(m))
			return result(false, "只能删除自己发的内容");
		if (p != null) {
			data().posts.remove(p);
			synchronized (answers) {
				answers.removeIf(each -> each.parent.equals(id));
			}
		} else {
			answers.remove(a);
		}
		likes.remove(id);
		return result(true, "删除成功");
	}

	private static Reply moderate(Member m, String id, Set<String> set, String done) {
		if (!moderator(m))
			return result(false, "没有权限");
		if (post(id) == null)
			return result(false, "内容已被删除");
		return set.add(id) ? result(true, done) : result(false, "已经操作过了");
	}

	/** addfriendprocess?memberid=: follow a member; the answer holds "success" when done. */
	static Reply addFriend(Member m, String id) {
		String error = Messages.addFriend(m.id, id);
		return result(error == null, error == null ? "添加好友成功" : error);
	}

	/** updateFlag.jsp?action=review|discuss|good|aite|friendtrend clears that unread count. */
	static Reply clear(Member m, String action) {
		String name = Map.of("review", "message", "discuss", "faxian", "good", "flower", "aite", "aite", "friendtrend", "haoyoucontent")
				.get(action);
		if (name == null)
			return result(false, "未知的类型");
		count(m.id, name, -unread(m.id, name));
		return result(true, "");
	}

	// Ratings and app favourites

	/** score_post_xml_v2.jsp: one score 1-5 per member and app; info is the app's new rating. */
	static Reply rate(Member m, Request r) {
		App a = data().app(r.param("id"));
		int value = Catalogue.number(r.param("value"), 0);
		if (a == null)
			return result(false, "此应用未收录");
		if (value < 1 || value > 5)
			return result(false, "评分只能是1到5星");
		if (ratings.computeIfAbsent(a.id, k -> new ConcurrentHashMap<String, Integer>()).putIfAbsent(m.id, value) != null)
			return result(false, "你已经评过分了");
		return result(true, rating(a));
	}

	/** The catalogue's rating counted as one score, with the members' scores. */
	public static String rating(App a) {
		Map<String, Integer> scores = data() == null ? null : ratings.get(a.id);
		if (scores == null || scores.isEmpty())
			return a.rating;
		double sum = Double.parseDouble(a.rating);
		for (int s : scores.values())
			sum += s;
		return String.format(java.util.Locale.ROOT, "%.1f", sum / (scores.size() + 1));
	}

	/** findDetailMemberInfo.jsp?id=&jsessionid=: the app's comment count, and whether the member keeps and rated it. */
	static Reply detailState(Request r) {
		App a = data().app(r.param("id"));
		Member m = Accounts.session(r.param("jsessionid"));
		boolean fav = a != null && m != null && set(favApps, m.id).contains(a.id);
		boolean rated = a != null && m != null && ratings.getOrDefault(a.id, Map.of()).containsKey(m.id);
		return Reply.xml("<answer>" + el("reviewCount", a == null ? 0 : Catalogue.count(a, "review")) + el("favResult", fav) + el("scoreResult", rated)
				+ "</answer>");
	}

	/** user_fav_add_xml.jsp?id=&t=&jsessionid=: plain success, exist or result_failed. */
	static String addFavApp(Request r) {
		Member m = Accounts.session(r.param("jsessionid"));
		if (m == null || data().app(r.param("id")) == null)
			return "result_failed";
		return set(favApps, m.id).add(r.param("id")) ? "success" : "exist";
	}

	/** findSpeMemberInfo.jsp?uri=(the special list's URL, encoded): result success when kept; info the special's id. */
	static Reply specialState(Request r) {
		String uri = URLDecoder.decode(r.param("uri"), StandardCharsets.UTF_8);
		Matcher id = Pattern.compile("[?&]id=([^&]+)").matcher(uri);
		if (!id.find())
			return result(false, "");
		Member m = Accounts.session(r.param("jsessionid"));
		return result(m != null && set(favSpecials, m.id).contains(id.group(1)), id.group(1));
	}
}
