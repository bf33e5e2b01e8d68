/*
 * Stand-in of the market's servers: the members' accounts. Register, log in and out, sessions by
 * jsessionid, the member data Tools.initUserInfo cuts (login, register, user_rsync), the daily sign-in,
 * the edits of nickname, password and email (answered with the words the edit fragments test for), the
 * avatar and background uploads (multipart, answered as UploadResult reads) and a member's page
 * (view_member_xml_v3, read by Tools.getCommunity). Passwords are kept as the client sends them: plain
 * from register and login, MD5-Base64 from the password edit. Seeded members get their password and
 * email from the data file's "account" lines. Other areas find the signed-in member with session().
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import stubs.server.MarketData.Member;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

import static stubs.server.Catalogue.el;

public final class Accounts {
	static final class Account {
		Member member;
		String password, email = "", avatar, background = "", signed = "";
		int score;
		boolean canChangeNick = true, canPost = true;
	}

	private static final int SIGN_IN_SCORE = 5, LEVEL_STEP = 50;
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_\\u4e00-\\u9fa5]+");
	private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	private static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private static MarketData seeded;

	static void register() {
		MarketServer.route("/app/xml_register_v3.jsp", Accounts::signUp);
		MarketServer.route("/app/xml_login_v3.jsp", Accounts::login);
		MarketServer.route("/app/xml_logout.jsp", Accounts::logout);
		MarketServer.route("/app/user_rsync.jsp", r -> withSession(r, a -> Reply.xml(user(a, r.param("jsessionid"), ""))));
		MarketServer.route("/app/xml_signed.jsp", r -> withSession(r, Accounts::signIn));
		MarketServer.route("/app/user_nickname_xml.jsp", r -> Reply.text(nickname(r)));
		MarketServer.route("/app/user_password_xml.jsp", r -> Reply.text(password(r)));
		MarketServer.route("/app/user_email_xml.jsp", r -> Reply.text(email(r)));
		MarketServer.route("/app/user_upload_avatar.jsp", r -> withSession(r, a -> upload(r, a, true)));
		MarketServer.route("/app/user_upload_background.jsp", r -> withSession(r, a -> upload(r, a, false)));
		MarketServer.route("/app/view_member_xml_v3.jsp", Accounts::memberPage);
		MarketServer.route("/simg/upload/", r -> uploads.containsKey(r.path) ? Reply.of("image/png", uploads.get(r.path)) : Reply.notFound());
	}

	/** The member signed in with this session id, or null (for the other areas' answers). */
	public static Member session(String jsessionid) {
		Account a = jsessionid == null ? null : sessions.get(jsessionid);
		return a == null ? null : a.member;
	}

	/** Every member's account; the seeded members' ones from the data file's account|id|password|email|score lines. */
	private static synchronized Map<String, Account> accounts() {
		if (seeded != MarketServer.data) {
			seeded = MarketServer.data;
			accounts.clear();
			sessions.clear();
			try {
				for (String line : Files.readAllLines(Paths.get("stubs/resources/market-data.txt"), StandardCharsets.UTF_8)) {
					String[] f = line.split("\\|", -1);
					if (f[0].equals("account") && seeded.member(f[1]) != null) {
						Account a = account(seeded.member(f[1]));
						a.password = f[2];
						a.email = f[3];
						a.score = Integer.parseInt(f[4]);
					}
				}
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return accounts;
	}

	private static Account account(Member m) {
		return accounts.computeIfAbsent(m.id, id -> {
			Account a = new Account();
			a.member = m;
			return a;
		});
	}

	private static Account byName(String name) {
		for (Account a : accounts().values())
			if (a.member.name.equalsIgnoreCase(name))
				return a;
		return null;
	}

	interface SessionRoute {
		Reply answer(Account a) throws IOException;
	}

	private static Reply withSession(Request r, SessionRoute route) throws IOException {
		accounts();
		Account a = sessions.get(r.param("jsessionid"));
		return a == null ? fail("登陆过期，请重新登录") : route.answer(a);
	}

	private static Reply fail(String info) {
		return Reply.xml("<answer><result>fail</result>" + el("info", info) + "</answer>");
	}

	private static String open(Account a) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, a);
		return session;
	}

	/** What Tools.initUserInfo cuts; canSigned 0 = signed in today. */
	private static String user(Account a, String session, String info) {
		Member m = a.member;
		int level = a.score / LEVEL_STEP + 1;
		StringBuilder x = new StringBuilder("<answer><result>success</result>" + el("info", info) + el("memberID", m.id) + el("jsession", session)
				+ el("memberName", m.name) + el("memberNickName", m.nickname) + el("memberEmail", a.email) + el("memberAvatar", avatar(a))
				+ el("memberBackGround", a.background));
		for (String count : new String[] { "aite", "faxian", "private", "flower", "fensi", "message", "haoyoucontent" })
			x.append(el(count, CommunityRoutes.unread(m.id, count)));
		x.append(el("iconstate", "Lv" + level)).append(el("canUploadFile", a.canPost ? 1 : 0)).append(el("canReview", a.canPost ? 1 : 0))
				.append(el("canPublish", a.canPost ? 1 : 0)).append(el("reviewInfo", a.canPost ? "" : "你的账号暂时不能评论"))
				.append(el("publishInfo", a.canPost ? "" : "你的账号暂时不能发帖")).append(el("canChangeNick", a.canChangeNick ? 1 : 0))
				.append(el("canSigned", signedToday(a) ? 0 : 1)).append(el("memberScore", level))
				.append(el("memberScoreInfo", "积分" + a.score + "，再得" + (level * LEVEL_STEP - a.score) + "分升到Lv" + (level + 1)));
		return x.append("</answer>").toString();
	}

	private static String avatar(Account a) {
		return a.avatar != null ? a.avatar : Catalogue.avatar(a.member);
	}

	/** For the other areas' member rows: the avatar, the level badge, signed in now. */
	static String avatar(Member m) {
		accounts();
		return avatar(account(m));
	}

	static String level(Member m) {
		accounts();
		return "Lv" + (account(m).score / LEVEL_STEP + 1);
	}

	static boolean online(Member m) {
		accounts();
		return sessions.containsValue(account(m));
	}

	private static boolean signedToday(Account a) {
		return a.signed.equals(LocalDate.now().toString());
	}

	/** m name, p password, MemberEmail; n and logo when linked to a QQ login. The session also comes as the JSESSIONID cookie. */
	static Reply signUp(Request r) {
		String name = r.param("m").trim(), password = r.param("p"), email = r.param("MemberEmail").trim();
		synchronized (Accounts.class) {
			if (name.length() < 3 || name.length() > 20)
				return fail("用户名必须是3-20个字符");
			if (!NAME.matcher(name).matches())
				return fail("用户名只能由汉字、字母、数字和下划线组成");
			if (byName(name) != null)
				return fail("用户名已被注册");
			if (password.length() < 6 || password.length() > 20)
				return fail("密码必须是6-20个字符");
			if (email.length() < 6 || email.length() > 50 || !email.contains("@"))
				return fail("邮箱格式不正确");
			for (Account a : accounts().values())
				if (a.email.equalsIgnoreCase(email))
					return fail("邮箱已被注册");
			int id = 0;
			for (Member m : MarketServer.data.members)
				id = Math.max(id, Catalogue.number(m.id, 0));
			Member m = new Member();
			m.id = String.valueOf(id + 1);
			m.name = name;
			m.nickname = r.param("n").isEmpty() ? name : r.param("n");
			m.signature = "";
			MarketServer.data.members.add(m);
			Account a = account(m);
			a.password = password;
			a.email = email;
			if (!r.param("logo").isEmpty())
				a.avatar = r.param("logo");
			String session = open(a);
			Reply reply = Reply.xml(user(a, session, "注册成功"));
			reply.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			return reply;
		}
	}

	/** m name, p the password as registered (plain), or plain whose MD5-Base64 was set by the password edit. */
	static Reply login(Request r) {
		Account a = byName(r.param("m").trim());
		if (a == null)
			return fail("用户名不存在");
		String p = r.param("p");
		if (a.password == null || !p.equals(a.password) && !md5(p).equals(a.password))
			return fail("密码错误");
		return Reply.xml(user(a, open(a), "登录成功"));
	}

	/** The edits send the current password as MD5-Base64. */
	private static boolean hashedMatches(Account a, String p) {
		return a.password != null && (p.equals(md5(a.password)) || p.equals(a.password));
	}

	static Reply logout(Request r) {
		accounts();
		sessions.remove(r.param("jsessionid"));
		return Reply.xml("<answer><result>result_success</result>" + el("info", "已退出登录") + "</answer>");
	}

	static Reply signIn(Account a) {
		synchronized (a) {
			if (signedToday(a))
				return fail("今天已经签到过了");
			a.signed = LocalDate.now().toString();
			a.score += SIGN_IN_SCORE;
		}
		return Reply.xml("<answer><result>success</result>" + el("info", "签到成功，积分+" + SIGN_IN_SCORE) + "</answer>");
	}

	static String nickname(Request r) {
		String nick = r.param("NickName").trim();
		Account a = sessions.get(r.param("jsessionid"));
		if (a == null || !a.canChangeNick)
			return "error";
		if (nick.length() < 3 || nick.length() > 20)
			return "nickname_length_is_wrong";
		if (!NAME.matcher(nick).matches())
			return "nickname_failed";
		synchronized (Accounts.class) {
			for (Member m : MarketServer.data.members)
				if (m != a.member && m.nickname.equalsIgnoreCase(nick))
					return "nickname_is_used";
			a.member.nickname = nick;
		}
		return "success";
	}

	static String password(Request r) {
		Account a = sessions.get(r.param("jsessionid"));
		if (a == null)
			return "error";
		String np = r.param("np");
		if (np.isEmpty())
			return "password_length_is_wrong";
		if (!hashedMatches(a, r.param("p")))
			return "password_is_wrong";
		if (np.equals(r.param("p")))
			return "password_cannot_same";
		a.password = np;
		return "success";
	}

	static String email(Request r) {
		Account a = sessions.get(r.param("jsessionid"));
		String email = r.param("MemberEmail").trim();
		if (a == null || email.length() < 6 || email.length() > 50 || !email.contains("@"))
			return "error";
		if (!hashedMatches(a, r.param("p")))
			return "password_is_wrong";
		synchronized (Accounts.class) {
			for (Account other : accounts().values())
				if (other != a && other.email.equalsIgnoreCase(email))
					return "email_is_used";
			a.email = email;
		}
		return "success";
	}

	/** The picture in file field PictureFile; the answer's info is its new URL. */
	static Reply upload(Request r, Account a, boolean avatar) {
		byte[] picture = filePart(r, "PictureFile");
		if (picture == null || picture.length == 0)
			return fail("没有收到图片");
		String path = "/simg/upload/" + a.member.id + (avatar ? "_avatar_" : "_background_") + uploads.size() + ".png";
		uploads.put(path, picture);
		if (avatar)
			a.avatar = MarketServer.IMG + path;
		else
			a.background = MarketServer.IMG + path;
		return Reply.xml("<answer><result>success</result>" + el("info", MarketServer.IMG + path) + "</answer>");
	}

	private static byte[] filePart(Request r, String field) {
		String type = r.headers.getFirst("Content-Type");
		if (type == null || !type.contains("boundary="))
			return null;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"" + field + "\"") && part.endsWith("\r\n"))
				return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	/** id=, or mm= nickname: the member's head item (type member), then the member's posts. */
	static Reply memberPage(Request r) {
		accounts();
		Member m = null;
		for (Member each : MarketServer.data.members)
			if (each.id.equals(r.param("id")) || !r.param("mm").isEmpty() && each.nickname.equals(r.param("mm")))
				m = each;
		if (m == null)
			return fail("没有这个会员");
		Account a = account(m);
		return Catalogue.page(r, CommunityRoutes.memberPage(m, el("id", m.id) + el("memberid", m.id) + el("nickname", m.nickname)
				+ el("membername", m.name) + el("memberavatar", avatar(a)) + el("memberbackground", a.background)
				+ el("membersignature", m.signature) + el("iconstate", "Lv" + (a.score / LEVEL_STEP + 1)), r));
	}

	static String md5(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
