/*
 * Stand-in of the market's servers: their state in memory (catalogue, categories, topic tags, specials,
 * members, posts, the devices' reports), seeded from one line-format data file
 * (stubs/resources/market-data.txt) and the APK files build/apks.sh makes from it.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MarketData {
	static final class App {
		String id, type, pkg, name, versionName, category, date, rating, minSdk, summary, description, changes;
		int versionCode, sizeKb, downloads;
		List<String> permissions;
		List<String> shots; // "w" wide or "t" tall, one per screenshot
		boolean dataPack;
	}

	static final class Category {
		String id, type, parent, name;
	}

	static final class Tag {
		String id, group, name;
	}

	static final class Special {
		String id, title, description;
		List<String> apps;
	}

	static final class Member {
		String id, name, nickname, signature;
	}

	static final class Post {
		String id, kind, member, app, time, content;
		List<String> tags;
	}

	final Map<String, String> config = new HashMap<String, String>();
	final List<App> apps = new ArrayList<App>();
	final List<Category> categories = new ArrayList<Category>();
	final List<Tag> tags = new ArrayList<Tag>();
	final List<Special> specials = new ArrayList<Special>();
	final List<Member> members = new ArrayList<Member>();
	final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
	/** The market's own latest version: versionName, versionCode, size KB, changes. */
	String[] market;
	/** Reports the app posted: path, then name=value pairs. */
	final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** Per device (setupid): the last parameters it posted. */
	final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
	private final String apkDir;
	private final Map<String, String> md5s = new ConcurrentHashMap<String, String>();

	MarketData(String file, String apkDir) throws IOException {
		this.apkDir = apkDir;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "config":
				config.put(f[1], f[2]);
				break;
			case "market":
				market = Arrays.copyOfRange(f, 1, 5);
				break;
			case "category":
				Category c = new Category();
				c.id = f[1];
				c.type = f[2];
				c.parent = f[3];
				c.name = f[4];
				categories.add(c);
				break;
			case "app":
				App a = new App();
				a.id = f[1];
				a.type = f[2];
				a.pkg = f[3];
				a.name = f[4];
				a.versionName = f[5];
				a.versionCode = Integer.parseInt(f[6]);
				a.sizeKb = Integer.parseInt(f[7]);
				a.category = f[8];
				a.date = f[9];
				a.downloads = Integer.parseInt(f[10]);
				a.rating = f[11];
				a.minSdk = f[12];
				a.summary = f[13];
				a.description = f[14];
				a.permissions = list(f[15]);
				a.shots = list(f[16]);
				a.dataPack = f[17].equals("yes");
				a.changes = f[18];
				apps.add(a);
				break;
			case "tag":
				Tag t = new Tag();
				t.id = f[1];
				t.group = f[2];
				t.name = f[3];
				tags.add(t);
				break;
			case "special":
				Special s = new Special();
				s.id = f[1];
				s.title = f[2];
				s.description = f[3];
				s.apps = list(f[4]);
				specials.add(s);
				break;
			case "member":
				Member m = new Member();
				m.id = f[1];
				m.name = f[2];
				m.nickname = f[3];
				m.signature = f[4];
				members.add(m);
				break;
			case "post":
				Post p = new Post();
				p.id = f[1];
				p.kind = f[2];
				p.member = f[3];
				p.app = f[4];
				p.tags = list(f[5]);
				p.time = f[6];
				p.content = f[7];
				posts.add(p);
				break;
			}
		}
	}

	private static List<String> list(String field) {
		return field.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(field.split(",")));
	}

	App app(String id) {
		for (App a : apps)
			if (a.id.equals(id))
				return a;
		return null;
	}

	App appByPackage(String pkg) {
		for (App a : apps)
			if (a.pkg.equals(pkg))
				return a;
		return null;
	}

	Category category(String id) {
		for (Category c : categories)
			if (c.id.equals(id))
				return c;
		return null;
	}

	Member member(String id) {
		for (Member m : members)
			if (m.id.equals(id))
				return m;
		return null;
	}

	Tag tag(String id) {
		for (Tag t : tags)
			if (t.id.equals(id))
				return t;
		return null;
	}

	/** The top category an app's category belongs to. */
	Category top(String categoryId) {
		Category c = category(categoryId);
		return c == null || c.parent.equals("0") ? c : category(c.parent);
	}

	/** The APK file built for a package (the market's own too). */
	File apk(String pkg) {
		return new File(apkDir, pkg + ".apk");
	}

	long size(App a) {
		File f = apk(a.pkg);
		return f.isFile() ? f.length() : a.sizeKb * 1024L;
	}

	String md5(File file) {
		if (!file.isFile())
			return "";
		return md5s.computeIfAbsent(file.getPath() + file.lastModified(), k -> {
			try {
				byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
				StringBuilder hex = new StringBuilder();
				for (byte b : digest)
					hex.append(String.format("%02x", b));
				return hex.toString();
			} catch (IOException | NoSuchAlgorithmException e) {
				return "";
			}
		});
	}

	static String human(long bytes) {
		if (bytes >= 1024 * 1024)
			return String.format("%.1fMB", bytes / 1048576.0);
		return String.format("%.1fKB", bytes / 1024.0);
	}
}
