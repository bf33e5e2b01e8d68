/*
 * Stand-in of the market's servers: friendships, fans and private messages. Each member follows
 * others (the followed member gets a fan, "new" until the fan list is read); private messages go
 * from one member to another, with text and pictures, unread until the receiver opens the chat.
 * Answers in the formats Tools.getMyFriends, Tools.getMyMessage (the inbox: one item per partner
 * with the last message), Tools.getFriendChat (one conversation, newest first) and UploadResult read;
 * rsyncMessageV3 and user_rsync (through count, asked by CommunityRoutes.unread) report the unread messages and new fans. Other areas
 * use addFriend (the route addfriendprocess is CommunityRoutes'), removeFriend, isFriend, fans and follows.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import stubs.server.MarketData.Member;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

import static stubs.server.Catalogue.el;

public final class Messages {
	static final class Message {
		String id, from, to, content, time;
		List<String> pics = new ArrayList<String>();
		boolean read;
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** member id → the ids it follows, in the order followed. */
	private static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** "fan>member" pairs the member has not seen in the fan list yet. */
	private static final Set<String> newFans = ConcurrentHashMap.newKeySet();
	private static final List<Message> messages = new CopyOnWriteArrayList<Message>();
	private static final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
	private static MarketData seeded;

	interface MemberRoute {
		Reply answer(Member me);
	}

	static void register() {
		MarketServer.route("/xml/deletefriendprocess", r -> withSession(r, me -> result(removeFriend(me.id, r.param("friendMemberID")), "已取消关注")));
		MarketServer.route("/app/user_fensi_delete_xml.jsp", r -> withSession(r, me -> result(removeFriend(r.param("id"), me.id), "已删除粉丝")));
		MarketServer.route("/app/user_friend_list_xml.jsp", r -> withSession(r, me -> members(r, "我关注的", me.id, follows(me.id))));
		MarketServer.route("/app/user_fensi_list_xml.jsp", r -> withSession(r, me -> members(r, "我的粉丝", me.id, fans(me.id))));
		MarketServer.route("/app/view_member_friend_xml.jsp", r -> other(r, m -> members(r, m.nickname + "关注的", null, follows(m.id))));
		MarketServer.route("/app/view_member_fensi_xml.jsp", r -> other(r, m -> members(r, m.nickname + "的粉丝", null, fans(m.id))));
		MarketServer.route("/app/user_message_index_xml_v3.jsp",
				r -> withSession(r, me -> r.param("mmid").isEmpty() ? inbox(r, me) : other(r, m -> chat(r, me, m))));
		MarketServer.route("/app/user_message_add_text_xml.jsp", r -> withSession(r, me -> send(r, me)));
		MarketServer.route("/app/user_message_add_post_xml.jsp", r -> withSession(r, me -> send(r, me)));
		MarketServer.route("/app/rsyncMessageV3.jsp", r -> withSession(r, me -> Reply.xml("<answer><result>success</result>"
				+ el("private", count(me.id, "private")) + el("fensi", count(me.id, "fensi")) + "</answer>")));
		MarketServer.route("/simg/message/", r -> pictures.containsKey(r.path) ? Reply.of("image/png", pictures.get(r.path)) : Reply.notFound());
	}

	/** The store starts empty with each loaded data set (a server restart). */
	private static void state() {
		if (seeded != MarketServer.data) {
			seeded = MarketServer.data;
			follows.clear();
			newFans.clear();
			messages.clear();
			pictures.clear();
		}
	}

	private static Reply withSession(Request r, MemberRoute route) {
		Member me = Accounts.session(r.param("jsessionid"));
		if (me == null)
			return fail("登陆过期，请重新登录");
		synchronized (Messages.class) {
			state();
			return route.answer(me);
		}
	}

	/** The member named by mmid. */
	private static Reply other(Request r, MemberRoute route) {
		Member m = MarketServer.data.member(r.param("mmid"));
		if (m == null)
			return fail("没有这个会员");
		synchronized (Messages.class) {
			state();
			return route.answer(m);
		}
	}

	private static Reply fail(String info) {
		return Reply.xml("<answer><result>fail</result>" + el("info", info) + "</answer>");
	}

	private static Reply result(String error, String done) {
		return error == null ? Reply.xml("<answer><result>success</result>" + el("info", done) + "</answer>") : fail(error);
	}

	/** memberId follows friendId; null when done, else why not. */
	public static synchronized String addFriend(String memberId, String friendId) {
		state();
		if (MarketServer.data.member(friendId) == null)
			return "没有这个会员";
		if (friendId.equals(memberId))
			return "不能关注自己";
		if (!follows.computeIfAbsent(memberId, id -> new LinkedHashSet<String>()).add(friendId))
			return "已经关注过了";
		newFans.add(memberId + ">" + friendId);
		return null;
	}

	/** memberId stops following friendId; null when done, else why not. */
	public static synchronized String removeFriend(String memberId, String friendId) {
		state();
		if (!follows(memberId).contains(friendId))
			return "没有关注这个会员";
		follows.get(memberId).remove(friendId);
		newFans.remove(memberId + ">" + friendId);
		return null;
	}

	public static synchronized boolean isFriend(String memberId, String friendId) {
		state();
		return follows(memberId).contains(friendId);
	}

	/** The ids memberId follows, first followed first. */
	public static synchronized List<String> follows(String memberId) {
		state();
		return new ArrayList<String>(follows.getOrDefault(memberId, new LinkedHashSet<String>()));
	}

	/** The ids following memberId. */
	public static synchronized List<String> fans(String memberId) {
		state();
		List<String> fans = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : follows.entrySet())
			if (e.getValue().contains(memberId))
				fans.add(e.getKey());
		return fans;
	}

	/** A count of user_rsync / rsyncMessageV3: "private" unread messages, "fensi" new fans; 0 for what is not kept here. Takes no lock (Accounts asks it under its own). */
	static int count(String me, String name) {
		int n = 0;
		if (name.equals("private")) {
			for (Message m : messages)
				if (m.to.equals(me) && !m.read)
					n++;
		} else if (name.equals("fensi")) {
			for (String pair : newFans)
				if (pair.endsWith(">" + me))
					n++;
		}
		return n;
	}

	/** A page of members as Tools.getMyFriends reads it; online goes last (it copies title and count). Listing my fans marks them seen. */
	private static Reply members(Request r, String title, String fansOf, List<String> ids) {
		List<String> items = new ArrayList<String>();
		for (String id : ids) {
			Member m = MarketServer.data.member(id);
			items.add("<item>" + el("id", m.id) + el("memberid", m.id) + el("iconstate", Accounts.level(m)) + el("nickname", m.nickname)
					+ el("membername", m.name) + el("avatar", Accounts.avatar(m)) + el("signature", m.signature)
					+ el("newfensi", fansOf != null && newFans.contains(id + ">" + fansOf) ? 1 : 0)
					+ el("online", Accounts.online(m) ? 1 : 0) + "</item>");
		}
		Reply reply = page(r, el("title", title) + el("count", ids.size()), items);
		if (fansOf != null)
			for (String id : ids)
				newFans.remove(id + ">" + fansOf);
		return reply;
	}

	/** One item per partner, newest conversation first, with the last message; read = nothing unread from them. */
	private static Reply inbox(Request r, Member me) {
		Map<String, Message> last = new LinkedHashMap<String, Message>();
		Set<String> unread = new HashSet<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			String partner = m.from.equals(me.id) ? m.to : m.to.equals(me.id) ? m.from : null;
			if (partner != null)
				last.putIfAbsent(partner, m);
			if (m.to.equals(me.id) && !m.read)
				unread.add(m.from);
		}
		List<String> items = new ArrayList<String>();
		for (Map.Entry<String, Message> e : last.entrySet()) {
			Member p = MarketServer.data.member(e.getKey());
			Message m = e.getValue();
			items.add("<item>" + el("id", m.id) + el("content", summary(m)) + el("time", m.time) + el("read", unread.contains(p.id) ? 0 : 1)
					+ el("avatar", Accounts.avatar(p)) + el("sender", p.name) + el("sendid", p.id) + el("nickname", p.nickname)
					+ el("iconstate", Accounts.level(p)) + el("online", Accounts.online(p) ? 1 : 0) + "</item>");
		}
		return page(r, el("messagecount", count(me.id, "private")), items);
	}

	private static String summary(Message m) {
		return m.content.isEmpty() && !m.pics.isEmpty() ? "[图片]" : m.content;
	}

	/** The conversation of me with other, newest first; what other sent me is read from now on. */
	private static Reply chat(Request r, Member me, Member other) {
		List<String> items = new ArrayList<String>();
		int total = 0;
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (!(m.from.equals(me.id) && m.to.equals(other.id) || m.from.equals(other.id) && m.to.equals(me.id)))
				continue;
			Member sender = MarketServer.data.member(m.from);
			StringBuilder x = new StringBuilder("<item>" + el("id", m.id) + el("avatar", Accounts.avatar(sender)) + el("sender", sender.name)
					+ el("sendid", sender.id) + el("nickname", sender.nickname) + el("time", m.time) + el("read", m.read ? 1 : 0)
					+ el("content", m.content));
			if (!m.pics.isEmpty()) {
				x.append("<pics>");
				for (String pic : m.pics)
					x.append(el("pic", pic));
				x.append("</pics>");
			}
			items.add(x.append("</item>").toString());
			total++;
		}
		Reply reply = page(r, el("messagecount", total), items);
		for (Message m : messages)
			if (m.from.equals(other.id) && m.to.equals(me.id))
				m.read = true;
		return reply;
	}

	/** mmid, content (form, or multipart with files image_i); text or at least one picture. */
	private static Reply send(Request r, Member me) {
		Map<String, String> fields = new HashMap<String, String>(r.params);
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		multipart(r, fields, files);
		Member to = MarketServer.data.member(fields.getOrDefault("mmid", ""));
		String content = fields.getOrDefault("content", "").trim();
		if (to == null)
			return fail("没有这个会员");
		if (to == me)
			return fail("不能给自己发私信");
		if (content.isEmpty() && files.isEmpty())
			return fail("内容不能为空");
		if (content.length() > 500)
			return fail("私信不能超过500字");
		Message m = new Message();
		m.id = String.valueOf(messages.size() + 1);
		m.from = me.id;
		m.to = to.id;
		m.content = content;
		m.time = LocalDateTime.now().format(TIME);
		for (byte[] picture : files.values()) {
			String path = "/simg/message/" + m.id + "_" + m.pics.size() + ".png";
			pictures.put(path, picture);
			m.pics.add(MarketServer.IMG + path);
		}
		messages.add(m);
		return Reply.xml("<answer><result>success</result>" + el("info", "发送成功") + "</answer>");
	}

	/** The parts of a multipart body: text fields (UTF-8) into fields, file parts into files. */
	private static void multipart(Request r, Map<String, String> fields, Map<String, byte[]> files) {
		String type = r.headers.getFirst("Content-Type");
		if (type == null || !type.contains("boundary="))
			return;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n") || !part.contains("name=\""))
				continue;
			String headers = part.substring(0, head);
			String name = headers.substring(headers.indexOf("name=\"") + 6);
			name = name.substring(0, name.indexOf('"'));
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				files.put(name, value);
			else
				fields.put(name, new String(value, StandardCharsets.UTF_8));
		}
	}

	/** Catalogue.page's paging (offset, perpage, nextUrl) with a head before the items. */
	private static Reply page(Request r, String head, List<String> items) {
		Reply reply = Catalogue.page(r, items);
		return Reply.of(reply.type, new String(reply.body, StandardCharsets.UTF_8).replace("<channel>", "<channel>" + head).getBytes(StandardCharsets.UTF_8));
	}
}
