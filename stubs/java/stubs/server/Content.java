/*
 * Stand-in of the market's servers: the files behind their URLs. Images are plain placeholder PNGs drawn
 * here (icons, screenshots, category and special icons, avatars); the APK files are the ones
 * build/apks.sh made from the data file; a data pack is a zip of the APK and its data, put together here.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.MarketData.App;
import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

final class Content {
	private static final int[] COLOURS = { 0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342, 0xFDD835, 0xFB8C00 };
	private static final String APK = "application/vnd.android.package-archive";
	private static final Map<String, byte[]> packs = new ConcurrentHashMap<String, byte[]>();

	static void register() {
		MarketServer.route("/simg/", Content::image);
		MarketServer.route("/down/", Content::download);
		MarketServer.route("/wap/down/cmwap/package", Content::byPackage);
		MarketServer.route("/wap/down/package", Content::byPackage);
	}

	static MarketData data() {
		return MarketServer.data;
	}

	/** /simg/{package,shot,category,special,avatar}/NAME.png */
	static Reply image(Request r) throws IOException {
		String[] parts = r.path.split("/");
		if (parts.length != 4 || !parts[3].endsWith(".png"))
			return Reply.notFound();
		String kind = parts[2], name = parts[3].substring(0, parts[3].length() - 4);
		int colour = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)];
		switch (kind) {
		case "package":
			App a = data().appByPackage(name);
			if (a == null)
				return Reply.notFound();
			// soft: a square in the middle; game: a wide bar
			return png(96, 96, colour, a.type.equals("soft") ? new int[] { 28, 28, 68, 68, 0xFFFFFF } : new int[] { 16, 38, 80, 58, 0xFFFFFF });
		case "shot":
			int cut = name.lastIndexOf('_');
			App s = cut < 0 ? null : data().appByPackage(name.substring(0, cut));
			int i = cut < 0 ? -1 : Catalogue.number(name.substring(cut + 1), -1);
			if (s == null || i < 0 || i >= s.shots.size())
				return Reply.notFound();
			colour = COLOURS[Math.floorMod(s.pkg.hashCode(), COLOURS.length)];
			boolean wide = s.shots.get(i).equals("w");
			int w = wide ? 400 : 240, h = wide ? 240 : 400, step = (h - 60) / s.shots.size();
			// a dark top bar, and a light block lower down for each further screenshot
			return png(w, h, colour, new int[] { 0, 0, w, 24, 0x212121 }, new int[] { 20, 40 + i * step, w - 20, 40 + i * step + step - 10, 0xFAFAFA });
		case "category":
			return data().category(name) == null ? Reply.notFound() : png(72, 72, colour, new int[] { 18, 18, 54, 54, 0xFFFFFF });
		case "special":
			return png(96, 96, colour, new int[] { 12, 60, 84, 84, 0xFFFFFF });
		case "avatar":
			return data().member(name) == null ? Reply.notFound() : png(64, 64, colour, new int[] { 22, 10, 42, 30, 0xFFFFFF }, new int[] { 12, 36, 52, 64, 0xFFFFFF });
		}
		return Reply.notFound();
	}

	/** A PNG of one colour with filled rectangles {x0, y0, x1, y1, rgb} on it. */
	static Reply png(int w, int h, int background, int[]... rects) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = background;
					for (int[] r : rects)
						if (x >= r[0] && x < r[2] && y >= r[1] && y < r[3])
							c = r[4];
					z.write(c >> 16);
					z.write(c >> 8);
					z.write(c);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return Reply.of("image/png", png.toByteArray());
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}

	/** /down/PACKAGE_VERSIONCODE.apk (apps and the market) and /down/Data_PACKAGE_VERSIONNAME_1.zip?id=ID */
	static Reply download(Request r) throws IOException {
		String name = r.path.substring("/down/".length());
		if (name.startsWith("Data_") && name.endsWith(".zip")) {
			for (App a : data().apps)
				if (a.dataPack && Catalogue.dataPackUrl(a).contains("/" + name + "?") && data().apk(a.pkg).isFile())
					return file(r, "application/zip", packs.computeIfAbsent(name, n -> pack(a)));
			return Reply.notFound();
		}
		for (App a : data().apps) {
			if (Catalogue.apkUrl(a).endsWith("/" + name) && data().apk(a.pkg).isFile()) {
				if (!r.method.equals("HEAD") && !r.headers.containsKey("Range"))
					a.downloads++;
				return file(r, APK, java.nio.file.Files.readAllBytes(data().apk(a.pkg).toPath()));
			}
		}
		if (name.equals(Updates.MARKET + "_" + data().market[1] + ".apk") && data().apk(Updates.MARKET).isFile())
			return file(r, APK, java.nio.file.Files.readAllBytes(data().apk(Updates.MARKET).toPath()));
		return Reply.notFound();
	}

	/** The whole file, or the part a "Range: bytes=a-b" header asks for. */
	static Reply file(Request r, String type, byte[] bytes) {
		String range = r.headers.getFirst("Range");
		Reply reply = Reply.of(type, bytes);
		reply.headers.put("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 0) {
			String[] ab = range.substring(6).split("-", -1);
			int from = Catalogue.number(ab[0].trim(), 0);
			int to = Math.min(bytes.length - 1, Catalogue.number(ab[1].trim(), bytes.length - 1));
			if (from > to) {
				reply = Reply.text("");
				reply.status = 416;
				reply.headers.put("Content-Range", "bytes */" + bytes.length);
				return reply;
			}
			reply.body = java.util.Arrays.copyOfRange(bytes, from, to + 1);
			reply.status = 206;
			reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		return reply;
	}

	/** A data pack: the APK at the top, its game data under android/data/PACKAGE/. */
	private static byte[] pack(App a) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry(a.pkg + "_" + a.versionName + ".apk"));
				zip.write(java.nio.file.Files.readAllBytes(data().apk(a.pkg).toPath()));
				zip.putNextEntry(new ZipEntry("android/data/" + a.pkg + "/files/"));
				zip.putNextEntry(new ZipEntry("android/data/" + a.pkg + "/files/levels.dat"));
				for (int level = 1; level <= 200; level++)
					zip.write((a.name + " level " + level + "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** wap/down/[cmwap/]package?package=PKG: sends the client on to the app's APK file. */
	static Reply byPackage(Request r) {
		App a = data().appByPackage(r.param("package"));
		return a == null ? Reply.notFound() : Reply.redirect(Catalogue.apkUrl(a));
	}
}
