/*
 * Stand-in of the market's push server (not the real one). queue() keeps a message for a member (by
 * name) until a phone bound to that member polls (/push/poll.jsp, NotificationService), which gets it
 * once. A phone's push account (username and password, made up by the phone) is registered on its
 * first poll; the phone is bound to the member it polls for, and the server learns a new member only
 * with that poll, so the messages handed then are those of the member the phone was bound to before.
 * The phones' delivery reports (/app/yunSuccessResult.jsp, NotificationReceiver) are kept by yunid.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.MarketServer.Reply;
import stubs.server.MarketServer.Request;

import static stubs.server.Catalogue.el;

public final class Push {
	private static final class Phone {
		String password, member;
	}

	private static final Map<String, Phone> phones = new ConcurrentHashMap<String, Phone>();
	private static final Map<String, List<String>> waiting = new ConcurrentHashMap<String, List<String>>();
	private static final Map<String, String> reports = new ConcurrentHashMap<String, String>();
	private static int lastId;

	static void register() {
		MarketServer.route("/push/poll.jsp", Push::poll);
		MarketServer.route("/app/yunSuccessResult.jsp", r -> {
			reports.put(r.param("yunID"), r.param("message"));
			return Reply.text("success");
		});
	}

	/** Queues a message for the member; returns its yunid. */
	public static synchronized int queue(String member, String title, String message, String uri, String size) {
		int id = ++lastId;
		waiting.computeIfAbsent(member.toLowerCase(), m -> new ArrayList<String>()).add("<notification>" + el("id", id)
				+ el("apikey", "market") + el("title", title) + el("message", message) + el("uri", uri) + el("size", size)
				+ el("user", member) + el("yunid", id) + "</notification>");
		return id;
	}

	/** The member a phone's push account is bound to (null before its first poll). */
	public static String member(String username) {
		Phone phone = phones.get(username);
		return phone == null ? null : phone.member;
	}

	/** What the phone reported for a message ("" when shown), or null when it sent no report. */
	public static String report(int yunid) {
		return reports.get(String.valueOf(yunid));
	}

	static synchronized Reply poll(Request r) {
		String username = r.param("username"), password = r.param("password"), user = r.param("user");
		Phone phone = phones.get(username);
		if (username.isEmpty() || phone != null && !phone.password.equals(password))
			return Reply.xml("<notifications></notifications>");
		if (phone == null) {
			phone = new Phone();
			phone.password = password;
			phone.member = user;
			phones.put(username, phone);
		}
		StringBuilder xml = new StringBuilder("<notifications>");
		List<String> messages = phone.member.isEmpty() ? null : waiting.remove(phone.member.toLowerCase());
		if (messages != null)
			for (String message : messages)
				xml.append(message);
		phone.member = user;
		return Reply.xml(xml.append("</notifications>").toString());
	}
}
