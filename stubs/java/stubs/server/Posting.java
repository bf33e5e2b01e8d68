/*
 * Stand-in of the market's servers: what members post. Comments on an app and replies to them
 * (comment_xml_v5, with pictures comment_xml_v5_file), discovery posts and replies in their threads
 * (square_disscuss_text_post_xml, with files square_disscuss_post_xml_v5; the staged uploader's
 * square_discuss_post_xml_v3), the check whether an APK must be sent (check_upload_file), pictures
 * added to a post later (square_disscuss_img_xml) and the APK sent in chunks (uploadCutFile). Comments,
 * public discovery posts, replies and their pictures go into CommunityRoutes' store, where the app's
 * comments, threads and the discovery feed read them; private posts are kept here (privatePosts()).
 * Every answer is what UploadResult reads: <result>, <info>, <reviewid>, <uploaded>.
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import stubs.server.MarketData.App;
import stubs.server.MarketData.Member;
import stubs.server.MarketData.Post;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

import static stubs.server.Catalogue.el;

public final class Posting {
	/** An APK the server holds, sent whole or in chunks. */
	private static final class Apk {
		String pkg, name, version;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Posts with gkbz=0: kept, but in no public feed. */
	private static final List<Post> privatePosts = Collections.synchronizedList(new ArrayList<Post>());
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	/** Uploaded APKs by MD5, and the ones whose chunks are still coming by post id. */
	private static final Map<String, Apk> apks = new ConcurrentHashMap<String, Apk>();
	private static final Map<String, Apk> partial = new ConcurrentHashMap<String, Apk>();
	private static MarketData seeded;
	/** Names the kept pictures and private posts. */
	private static final AtomicInteger names = new AtomicInteger();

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
			privatePosts.clear();
			apks.clear();
			partial.clear();
		}
	}

	private static Reply fail(String info) {
		return Reply.xml("<answer><result>fail</result>" + el("info", info) + "</answer>");
	}

	private static Reply done(String info, String id, boolean uploaded) {
		return Reply.xml("<answer><result>success</result>" + el("info", info) + el("reviewid", id) + el("uploaded", uploaded) + "</answer>");
	}

	/** A reply in the thread of post reply, kept with its pictures; the answer carries its id. */
	private static Reply reply(Member m, String reply, String content, Map<String, byte[]> files, String info) {
		String id = CommunityRoutes.addReply(m.id, reply, null, content, store(files));
		return id == null ? fail("回复的帖子不存在") : done(info, id, false);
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
		if (!reply.equals("0"))
			return reply(m, reply, content, files, "评论成功");
		return done("评论成功", CommunityRoutes.addComment(m.id, a.id, content, store(files)), false);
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
		if (!reply.equals("0"))
			return reply(m, reply, content, files, "回复成功");
		List<String> tags = new ArrayList<String>();
		for (String t : r.param("tag").split(","))
			for (MarketData.Tag known : data().tags)
				if (!t.trim().isEmpty() && (known.id.equals(t.trim()) || known.name.equals(t.trim())) && !tags.contains(known.id))
					tags.add(known.id);
		App a = data().appByPackage(r.param("package"));
		String app = a == null ? "0" : a.id;
		// an app the catalogue does not have is named in the text
		String text = a == null && !r.param("appname").isEmpty() ? content + " [" + r.param("appname") + "]" : content;
		String md5 = r.param("md5");
		if (files.containsKey("apkfile") && !md5.isEmpty())
			keepApk(md5, r, files.get("apkfile"));
		List<String> pics = new ArrayList<String>();
		if (files.containsKey("icon") && a == null)
			pics.add(image(files.get("icon")));
		pics.addAll(store(files));
		String id;
		if (r.param("gkbz").equals("0")) {
			Post p = new Post();
			p.id = "p" + names.incrementAndGet();
			p.kind = "discuss";
			p.member = m.id;
			p.app = app;
			p.tags = tags;
			p.time = LocalDateTime.now().format(TIME);
			p.content = text;
			privatePosts.add(p);
			id = p.id;
		} else
			id = CommunityRoutes.addDiscussion(m.id, app, tags, text, pics);
		return done("发布成功", id, !md5.isEmpty() && known(md5));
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
		if (CommunityRoutes.post(id) == null)
			return fail("帖子不存在");
		if (files.isEmpty())
			return fail("没有收到图片");
		List<String> stored = store(files);
		if (files.containsKey("icon"))
			stored.add(image(files.get("icon")));
		CommunityRoutes.addPictures(id, stored);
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

	/** The image_0, image_1, ... files, kept under /simg/post/; their URLs in order. */
	private static List<String> store(Map<String, byte[]> files) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; files.containsKey("image_" + i); i++)
			urls.add(image(files.get("image_" + i)));
		return urls;
	}

	private static String image(byte[] bytes) {
		String path = "/simg/post/" + names.incrementAndGet() + ".png";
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
