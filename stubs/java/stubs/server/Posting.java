/*
 * Stand-in of the market's servers: what members post. Comments on an app and replies to them
 * (comment_xml_v5, with pictures comment_xml_v5_file), discovery posts and replies in their threads
 * (square_disscuss_text_post_xml, with files square_disscuss_post_xml_v5; the staged uploader's
 * square_discuss_post_xml_v3), the check whether an APK must be sent (check_upload_file), pictures
 * added to a post later (square_disscuss_img_xml) and the APK sent in chunks (uploadCutFile). Public
 * discovery posts go into MarketData's posts, where the discovery feed reads them; comments, replies,
 * private posts and pictures are kept here (comments(), pictures()). Every answer is what UploadResult
 * reads: <result>, <info>, <reviewid>, <uploaded>.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import stubs.server.MarketData.App;
import stubs.server.MarketData.Member;
import stubs.server.MarketData.Post;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

import static stubs.server.Catalogue.el;

public final class Posting {
	/** A comment on an app (kind review) or a reply in a discovery thread (kind discuss). */
	public static final class Comment {
		public String id, kind, member, app, reply, content, time;
		public final List<String> pics = new ArrayList<String>();
	}

	/** An APK the server holds, sent whole or in chunks. */
	private static final class Apk {
		String pkg, name, version;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final List<Comment> comments = Collections.synchronizedList(new ArrayList<Comment>());
	/** Posts with gkbz=0: kept, but in no public feed. */
	private static final List<Post> privatePosts = Collections.synchronizedList(new ArrayList<Post>());
	/** Picture URLs by post or comment id. */
	private static final Map<String, List<String>> pictures = new ConcurrentHashMap<String, List<String>>();
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	/** Uploaded APKs by MD5, and the ones whose chunks are still coming by post id. */
	private static final Map<String, Apk> apks = new ConcurrentHashMap<String, Apk>();
	private static final Map<String, Apk> partial = new ConcurrentHashMap<String, Apk>();
	private static MarketData seeded;
	private static int lastId;

	static void register() {
		MarketServer.route("/app/comment_xml_v5.jsp", Posting::comment);
		MarketServer.route("/app/comment_xml_v5_file.jsp", Posting::comment);
		MarketServer.route("/app/square_disscuss_text_post_xml.jsp", Posting::discuss);
		MarketServer.route("/app/square_disscuss_post_xml_v5.jsp", Posting::discuss);
		MarketServer.route("/app/square_discuss_post_xml_v3.jsp", Posting::discuss);
		MarketServer.route("/app/check_upload_file.jsp", Posting::checkFile);
		MarketServer.route("/app/square_disscuss_img_xml.jsp", Posting::addPicture);
		MarketServer.route("/app/uploadCutFile.jsp", Posting::chunk);
		MarketServer.route("/simg/post/", r -> images.containsKey(r.path) ? Reply.of("image/png", images.get(r.path)) : Reply.notFound());
	}

	/** Comments and thread replies in the order posted (the community feeds read them from here). */
	public static List<Comment> comments() {
		return comments;
	}

	/** The picture URLs of a post or comment, in the order sent (the first is the cover). */
	public static List<String> pictures(String id) {
		List<String> list = pictures.get(id);
		return list == null ? Collections.<String>emptyList() : list;
	}

	/** A member's private discovery posts. */
	public static List<Post> privatePosts(String memberId) {
		List<Post> list = new ArrayList<Post>();
		synchronized (privatePosts) {
			for (Post p : privatePosts)
				if (p.member.equals(memberId))
					list.add(p);
		}
		return list;
	}

	private static MarketData data() {
		return MarketServer.data;
	}

	/** The state starts afresh with a new MarketData. */
	private static synchronized void fresh() {
		if (seeded != data()) {
			seeded = data();
			comments.clear();
			privatePosts.clear();
			pictures.clear();
			apks.clear();
			partial.clear();
			lastId = 0;
			for (Post p : data().posts)
				lastId = Math.max(lastId, Catalogue.number(p.id, 0));
		}
	}

	/** A new id above every seeded post's. */
	private static synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	private static Reply fail(String info) {
		return Reply.xml("<answer><result>fail</result>" + el("info", info) + "</answer>");
	}

	private static Reply done(String info, String id, boolean uploaded) {
		return Reply.xml("<answer><result>success</result>" + el("info", info) + el("reviewid", id) + el("uploaded", uploaded) + "</answer>");
	}

	/** A comment or thread reply kept with its pictures; the answer carries its id. */
	private static Reply keep(String kind, Member m, String app, String reply, String content, Map<String, byte[]> files, String info) {
		Comment c = new Comment();
		c.id = nextId();
		c.kind = kind;
		c.member = m.id;
		c.app = app;
		c.reply = reply;
		c.content = content;
		c.time = LocalDateTime.now().format(TIME);
		c.pics.addAll(store(c.id, files));
		comments.add(c);
		return done(info, c.id, false);
	}

	/** replyid, apptype, appid, package, content, tag, files image_i. */
	static Reply comment(Request r) {
		return signedIn(r, Posting::comment);
	}

	interface PostRoute {
		Reply answer(Request r, Map<String, byte[]> files, Member m, String content);
	}

	/** The multipart parts read, a signed-in member and some text, or the refusal. */
	private static Reply signedIn(Request r, PostRoute route) {
		Map<String, byte[]> files = parts(r);
		Member m = Accounts.session(r.param("jsessionid"));
		if (m == null)
			return fail("请先登录");
		String content = r.param("content").trim();
		return content.isEmpty() ? fail("内容不能为空") : route.answer(r, files, m, content);
	}

	private static Reply comment(Request r, Map<String, byte[]> files, Member m, String content) {
		App a = data().app(r.param("appid"));
		if (a == null)
			a = data().appByPackage(r.param("package"));
		if (a == null)
			return fail("应用不存在");
		String reply = r.param("replyid").isEmpty() ? "0" : r.param("replyid");
		if (!reply.equals("0") && find(reply) == null)
			return fail("回复的评论不存在");
		return keep("review", m, a.id, reply, content, files, "评论成功");
	}

	/**
	 * A new discovery post (replyid 0) or a reply in a post's thread: replyid, gkbz (1 public, 0
	 * private), tag (tag ids or names), content; with an app appname, package, version, versioncode,
	 * permission, signature, md5, files icon and apkfile; pictures image_i.
	 */
	static Reply discuss(Request r) {
		return signedIn(r, Posting::discuss);
	}

	private static Reply discuss(Request r, Map<String, byte[]> files, Member m, String content) {
		String reply = r.param("replyid").isEmpty() ? "0" : r.param("replyid");
		String time = LocalDateTime.now().format(TIME);
		if (!reply.equals("0")) {
			Object parent = find(reply);
			if (parent == null)
				return fail("回复的帖子不存在");
			return keep("discuss", m, parent instanceof Post ? ((Post) parent).app : ((Comment) parent).app, reply, content, files, "回复成功");
		}
		List<String> tags = new ArrayList<String>();
		for (String t : r.param("tag").split(","))
			for (MarketData.Tag known : data().tags)
				if (!t.trim().isEmpty() && (known.id.equals(t.trim()) || known.name.equals(t.trim())) && !tags.contains(known.id))
					tags.add(known.id);
		Post p = new Post();
		p.id = nextId();
		p.kind = "discuss";
		p.member = m.id;
		App a = data().appByPackage(r.param("package"));
		p.app = a == null ? "0" : a.id;
		p.tags = tags;
		p.time = time;
		// an app the catalogue does not have is named in the text
		p.content = a == null && !r.param("appname").isEmpty() ? content + " [" + r.param("appname") + "]" : content;
		String md5 = r.param("md5");
		if (files.containsKey("apkfile") && !md5.isEmpty())
			keepApk(md5, r, files.get("apkfile"));
		List<String> pics = new ArrayList<String>();
		if (files.containsKey("icon") && a == null)
			pics.add(image(p.id + "_icon", files.get("icon")));
		pics.addAll(store(p.id, files));
		if (!pics.isEmpty())
			pictures.put(p.id, Collections.synchronizedList(pics));
		if (r.param("gkbz").equals("0"))
			privatePosts.add(p);
		else
			data().posts.add(p);
		return done("发布成功", p.id, !md5.isEmpty() && known(md5));
	}

	/** md5 of the APK: success means the server does not have it and it must be sent. */
	static Reply checkFile(Request r) {
		fresh();
		if (Accounts.session(r.param("jsessionid")) == null)
			return fail("请先登录");
		String md5 = r.param("md5").trim().toLowerCase();
		if (md5.isEmpty())
			return fail("缺少文件校验码");
		return known(md5) ? fail("服务器已有此文件") : done("需要上传文件", "", false);
	}

	/** reviewid and one picture (icon or image_i) added to a post. */
	static Reply addPicture(Request r) {
		Map<String, byte[]> files = parts(r);
		if (Accounts.session(r.param("jsessionid")) == null)
			return fail("请先登录");
		String id = r.param("reviewid");
		if (find(id) == null)
			return fail("帖子不存在");
		if (files.isEmpty())
			return fail("没有收到图片");
		List<String> stored = store(id, files);
		if (files.containsKey("icon"))
			stored.add(image(id + "_icon", files.get("icon")));
		pictures.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<String>())).addAll(stored);
		return done("图片上传成功", id, false);
	}

	/** reviewid, start, length, total and the chunk as apkfile; the chunks must come in order. */
	static Reply chunk(Request r) {
		Map<String, byte[]> files = parts(r);
		if (Accounts.session(r.param("jsessionid")) == null)
			return fail("请先登录");
		byte[] bytes = files.get("apkfile");
		long start = Catalogue.number(r.param("start"), -1), total = Catalogue.number(r.param("total"), -1);
		if (bytes == null || bytes.length != Catalogue.number(r.param("length"), -1))
			return fail("文件数据不完整");
		Apk apk = partial.computeIfAbsent(r.param("reviewid"), k -> new Apk());
		synchronized (apk) {
			if (start != apk.bytes.size())
				return fail("文件位置不对，应从" + apk.bytes.size() + "开始");
			apk.bytes.write(bytes, 0, bytes.length);
			if (apk.bytes.size() == total) {
				partial.remove(r.param("reviewid"));
				apk.pkg = r.param("package");
				apk.name = r.param("appname");
				apk.version = r.param("version");
				apks.put(md5(apk.bytes.toByteArray()), apk);
			}
		}
		return done("已收到" + apk.bytes.size() + "/" + total, r.param("reviewid"), apk.bytes.size() == total);
	}

	/** A catalogue APK, or one a member sent. */
	private static boolean known(String md5) {
		if (apks.containsKey(md5))
			return true;
		for (App a : data().apps)
			if (md5.equalsIgnoreCase(data().md5(data().apk(a.pkg))))
				return true;
		return false;
	}

	private static void keepApk(String md5, Request r, byte[] bytes) {
		Apk apk = new Apk();
		apk.pkg = r.param("package");
		apk.name = r.param("appname");
		apk.version = r.param("version");
		apk.bytes.write(bytes, 0, bytes.length);
		if (md5(bytes).equalsIgnoreCase(md5))
			apks.put(md5.toLowerCase(), apk);
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A post (public or private) or a comment by id. */
	private static Object find(String id) {
		synchronized (data().posts) {
			for (Post p : data().posts)
				if (p.id.equals(id))
					return p;
		}
		synchronized (privatePosts) {
			for (Post p : privatePosts)
				if (p.id.equals(id))
					return p;
		}
		synchronized (comments) {
			for (Comment c : comments)
				if (c.id.equals(id))
					return c;
		}
		return null;
	}

	/** The image_0, image_1, ... files, kept under /simg/post/; their URLs in order. */
	private static List<String> store(String id, Map<String, byte[]> files) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; files.containsKey("image_" + i); i++)
			urls.add(image(id + "_" + i, files.get("image_" + i)));
		return urls;
	}

	private static String image(String name, byte[] bytes) {
		String path = "/simg/post/" + name + ".png";
		images.put(path, bytes);
		return MarketServer.IMG + path;
	}

	/** A multipart body: its text fields go into the request's params, its files are returned by field name. */
	private static Map<String, byte[]> parts(Request r) {
		fresh();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String type = r.headers.getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/") || !type.contains("boundary="))
			return files;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n"))
				continue;
			String headers = part.substring(0, head);
			int at = headers.indexOf("name=\"");
			if (at < 0)
				continue;
			String name = headers.substring(at + 6, headers.indexOf('"', at + 6));
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				files.put(name, value);
			else
				r.params.put(name, new String(value, StandardCharsets.UTF_8));
		}
		return files;
	}
}
