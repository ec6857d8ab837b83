/*
 * Stand-in for the game server, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * every request the client makes, computed from the request, and keeps each player's state (level,
 * stamina, gems, items, quest progress) in memory. JSON answers carry Content-Type
 * application/json, refusals are a 503 with a "message" as the client reads them, pages are plain
 * HTML with the meta tags the client reads, images are small generated placeholders. It speaks
 * plain HTTP/1.1 on a ServerSocket, one request per connection, because the login tasks read the
 * header named exactly "Set-Cookie", which com.sun.net.httpserver would send as "Set-cookie".
 */
package server;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	/** Quest sections per chapter; a section is cleared at PROGRESS kills. */
	static final int SECTIONS = 3;
	static final int PROGRESS = 10;
	/** The battle item: potion (stamina refill in quests, revive in boss battles), 100 gems each. */
	static final int POTION = 1;
	static final String[] ITEM_NAMES = { "", "Stamina potion", "Elixir" };
	/** Battle purchase menus (WarBuyPopup) and the potions each buys. */
	static final int[] MENUS = { 1, 2, 3, 58, 59, 60, 61 };
	static final int[] MENU_COUNTS = { 1, 5, 10, 20, 30, 50, 100 };
	/** Gem store: id, price in yuan, gems. */
	static final int[][] GEM_ITEMS = { { 1, 6, 60 }, { 2, 30, 300 }, { 3, 98, 980 }, { 4, 198, 1980 } };
	/** CD keys: key, then item id and quantity pairs. */
	static final String[][] CD_KEYS = { { "USDRAGON2026", "1", "3" }, { "DRAGONGIFT", "1", "1", "2", "2" } };
	static final String[][] NOTICES = { { "Welcome to USDragon", "2026-01-01" },
			{ "Maintenance finished", "2026-01-05" }, { "Chapter event started", "2026-01-10" } };
	static final String[] CLIENT_COMMANDS = { "clear_cache" };
	static final String[] PAGES = { "/mypage", "/user_card", "/guild", "/land", "/fellow", "/shops", "/shop",
			"/customerservice", "/help", "/setting", "/quest", "/gacha", "/mystatus", "/notices" };

	static byte[] png, jpg;
	private static int lastPort = 0;

	private ServerSocket socket;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private String refusal = null;
	private String minVersion = "1.0";
	private int startGems = 300;
	private int startPotions = 1;
	private int battleAttack = 0;
	private final Map<String, String[]> fixed = new HashMap<String, String[]>();
	private final Map<String, Integer> delays = new HashMap<String, Integer>();
	/** The fields of the last level-up request. */
	public volatile Map<String, String> levelUp = new HashMap<String, String>();

	static class User {
		final int id;
		int level = 1, exp, stamina = staminaMax(1), gems, golds, treasures, chapter = 1, orders, shares;
		boolean tutorialDone;
		final Map<Integer, Integer> items = new HashMap<Integer, Integer>();
		final Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
		final Map<String, Integer> tokens = new HashMap<String, Integer>();
		final Set<Integer> read = new HashSet<Integer>(), bosses = new HashSet<Integer>();
		final Set<String> keys = new HashSet<String>(), invited = new HashSet<String>();

		User(int id, int gems, int potions) {
			this.id = id;
			this.gems = gems;
			items.put(POTION, potions);
		}

		int item(int id) {
			return items.containsKey(id) ? items.get(id) : 0;
		}
	}

	/** A refusal the client shows: a 503 whose JSON carries the message. */
	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	/** One request, header names lower-cased, and the cookie its answer sets. */
	static class Exchange {
		String method, path, query, body, setCookie;
		final Map<String, String> headers = new HashMap<String, String>();

		String header(String name) {
			return headers.get(name.toLowerCase());
		}
	}

	private GameServer(ServerSocket socket) {
		this.socket = socket;
	}

	/**
	 * A new server takes the last one's port when it is free: the app reads its server setting once
	 * in places (WarBuyPopup's purchase url), as on a device where the server never moves.
	 */
	public static GameServer start() {
		try {
			if (png == null) {
				png = image("png", 0xff3366cc);
				jpg = image("jpg", 0xff339966);
			}
			ServerSocket socket;
			try {
				socket = new ServerSocket(lastPort, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			}
			lastPort = socket.getLocalPort();
			GameServer server = new GameServer(socket);
			server.listen();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens again on the same port after stop(), keeping the players and their sessions. */
	public void restart() {
		try {
			socket = new ServerSocket(socket.getLocalPort(), 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		listen();
	}

	private void listen() {
		final ServerSocket s = socket;
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept(s);
			}
		}, "GameServer");
		t.setDaemon(true);
		t.start();
	}

	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; b.write(c))
			if (c < 0) return null;
		return b.toString(StandardCharsets.ISO_8859_1).trim();
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String request = line(in);
			if (request == null || request.split(" ").length < 2) return;
			Exchange ex = new Exchange();
			ex.method = request.split(" ")[0];
			String target = request.split(" ")[1];
			int mark = target.indexOf('?');
			ex.path = URLDecoder.decode((mark < 0 ? target : target.substring(0, mark)).replace("+", "%2B"), StandardCharsets.UTF_8);
			ex.query = mark < 0 ? null : target.substring(mark + 1);
			for (String h; (h = line(in)) != null && !h.isEmpty();) {
				int colon = h.indexOf(':');
				if (colon > 0) ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(ex.header("Expect"))) {
				c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				c.getOutputStream().flush();
			}
			String length = ex.header("Content-Length");
			ex.body = new String(in.readNBytes(length == null ? 0 : Integer.parseInt(length)), StandardCharsets.UTF_8);
			handle(ex, c);
		} catch (IOException | RuntimeException e) {
		}
	}

	/** Refuses every login with this message (503); null accepts them again. */
	public synchronized void refuseLogins(String message) {
		refusal = message;
	}

	/** Answers each path that starts with prefix with this status line, content type and body; a null status ends it. */
	public synchronized void fixAnswers(String prefix, String status, String type, String body) {
		if (status == null) fixed.remove(prefix);
		else fixed.put(prefix, new String[] { status, type, body });
	}

	/** Sends the body of each answer to a path that starts with prefix ms after its head, as a slow network does. */
	public synchronized void delayBodies(String prefix, int ms) {
		delays.put(prefix, ms);
	}

	/** The oldest client version the server accepts. */
	public synchronized void setMinVersion(String version) {
		minVersion = version;
	}

	/** Sets the gems of every player, and of players yet to come. */
	public synchronized void setGems(int gems) {
		startGems = gems;
		for (User u : users.values()) u.gems = gems;
	}

	/** Sets the potion stock of every player, and of players yet to come. */
	public synchronized void setItemStock(int quantity) {
		startPotions = quantity;
		for (User u : users.values()) u.items.put(POTION, quantity);
	}

	/** Gives every card and boss of the boss battles served from now on this attack; 0 gives their usual ones. */
	public synchronized void setBossBattleAttack(int attack) {
		battleAttack = attack;
	}

	/** Sets the stamina of every player signed in so far. */
	public synchronized void setStamina(int stamina) {
		for (User u : users.values()) u.stamina = stamina;
	}

	private static byte[] image(String format, int argb) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 96; y++) img.setRGB(x, y, argb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private void handle(Exchange ex, Socket c) throws IOException {
		String[] answer = null;
		byte[] data;
		int delay = 0;
		synchronized (this) {
			for (Map.Entry<String, String[]> f : fixed.entrySet())
				if (ex.path.startsWith(f.getKey())) answer = f.getValue();
			for (Map.Entry<String, Integer> d : delays.entrySet())
				if (ex.path.startsWith(d.getKey())) delay = d.getValue();
			if (answer == null) answer = answer(ex);
			data = answer[2] == null ? answer[1].startsWith("image/png") ? png : jpg : answer[2].getBytes(StandardCharsets.UTF_8);
		}
		String head = "HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[1] + "\r\nContent-Length: " + data.length
				+ (ex.setCookie == null ? "" : "\r\nSet-Cookie: " + ex.setCookie) + "\r\nConnection: close\r\n\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (delay > 0) {
			c.getOutputStream().write(out.toByteArray());
			c.getOutputStream().flush();
			out.reset();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
		out.write(data);
		c.getOutputStream().write(out.toByteArray());
		c.getOutputStream().flush();
	}

	/** Status line, content type and body text (null for an image) of the answer. */
	private String[] answer(Exchange ex) {
		String path = ex.path;
		boolean post = "POST".equals(ex.method);
		String accept = ex.header("Accept");
		final String json = "application/json; charset=utf-8";
		try {
			Map<String, String> q = fields(ex.query);
			try {
				if (!post && path.startsWith("/assets/") && (path.endsWith(".png") || path.endsWith(".jpg")))
					return new String[] { "200 OK", path.endsWith(".png") ? "image/png" : "image/jpeg", null };
				if (post || (accept != null && accept.contains("application/json"))) {
					JSONObject in = ex.body.trim().startsWith("{") ? new JSONObject(ex.body) : new JSONObject();
					Object answer = api(ex, path, q, ex.body, in);
					if (answer != null) return new String[] { "200 OK", json, answer.toString() };
				}
			} catch (Refused r) {
				return new String[] { "503 Service Unavailable", json, new JSONObject().put("message", r.getMessage()).toString() };
			}
			if (post) return new String[] { "404 Not Found", "text/plain", "No " + path };
			return new String[] { "200 OK", "text/html; charset=utf-8", page(path, q, session(ex)) };
		} catch (JSONException e) {
			return new String[] { "400 Bad Request", "text/plain", e.toString() };
		}
	}

	/** Query string or form body fields; a JSON body gives its fields as strings. */
	private static Map<String, String> fields(String s) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null) return map;
		if (s.trim().startsWith("{")) {
			JSONObject json = new JSONObject(s);
			for (Iterator<String> i = json.keys(); i.hasNext();) {
				String k = i.next();
				map.put(k, json.getString(k));
			}
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private User session(Exchange ex) {
		String cookie = ex.header("Cookie");
		if (cookie == null) return null;
		for (String c : cookie.split(";")) {
			c = c.trim();
			if (c.startsWith("sid=")) return sessions.get(c.substring(4));
		}
		return null;
	}

	private User player(Exchange ex) {
		User u = session(ex);
		if (u == null) throw new Refused("Your session has expired. Please sign in again.");
		return u;
	}

	static int staminaMax(int level) {
		return 20 + 2 * level;
	}

	/** Total experience at which a level starts; a level spans 100 x level. */
	static int levelStart(int level) {
		return 50 * level * (level - 1);
	}

	private static int number(Map<String, String> q, String name) {
		try {
			return Integer.parseInt(q.get(name));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JSONArray ints(int... values) {
		JSONArray a = new JSONArray();
		for (int v : values) a.put(v);
		return a;
	}

	private Object api(Exchange ex, String path, Map<String, String> q, String body, JSONObject in)
			throws JSONException {
		switch (path) {
		case "/version":
			return version(q.get("clientversion"));
		case "/login.json":
			return login(ex, in);
		case "/oauth/token": {
			Map<String, String> f = fields(body);
			if (f.get("uid") == null || f.get("sessionid") == null || f.get("uid").isEmpty())
				return new JSONObject().put("status", "error").put("message", "uid and sessionid are required");
			return new JSONObject().put("status", "ok")
					.put("ext", String.format("%08x", (f.get("uid") + ":" + f.get("sessionid")).hashCode()));
		}
		case "/pay/order_id": {
			Map<String, String> f = fields(body);
			for (String k : new String[] { "money", "product_id", "user_id", "game_user_id" })
				if (f.get(k) == null || f.get(k).isEmpty())
					return new JSONObject().put("status", "error").put("message", k + " is required");
			String all = f.get("game_user_id") + "|" + f.get("product_id") + "|" + f.get("money") + "|"
					+ f.get("user_id") + "|" + f.get("private_data");
			return new JSONObject().put("status", "ok")
					.put("data", new JSONObject().put("order_id", String.format("DK%08x", all.hashCode())));
		}
		case "/user/gem":
			return new JSONObject().put("gem", player(ex).gems);
		case "/notices":
			return notices(player(ex));
		case "/common_variable/list":
			player(ex);
			return new JSONObject().put("resource_url", url());
		case "/quest/start":
			return questStart(player(ex), number(q, "chapter_id"), number(q, "section_id"));
		case "/quest/preload": {
			User u = player(ex);
			int c = number(q, "chapter_id");
			if (c < 1 || c > u.chapter) throw new Refused("This chapter is not open yet.");
			JSONObject all = new JSONObject();
			for (int n = 1; n <= SECTIONS; n++) all.put(Integer.toString(c * 100 + n), quest(u, c, c * 100 + n, false));
			return all;
		}
		case "/tutorial/start":
			return quest(player(ex), 0, 1, true);
		case "/quest_boss/start":
			return boss(player(ex), number(q, "id"));
		case "/quest/use_item":
		case "/quest_boss/use_item": {
			User u = player(ex);
			if (u.item(POTION) < 1) throw new Refused("You have no " + ITEM_NAMES[POTION] + " left.");
			u.items.put(POTION, u.item(POTION) - 1);
			if (path.startsWith("/quest/")) u.stamina = staminaMax(u.level);
			return new JSONObject().put("status", "ok").put("quantity", u.item(POTION)).put("stamina", u.stamina);
		}
		case "/quest/levelup":
		case "/tutorial/levelup": {
			User u = player(ex);
			levelUp = q;
			u.level++;
			u.stamina = staminaMax(u.level);
			return new JSONObject().put("next_level", u.level).put("next_exp", 100 * u.level).put("stamina", u.stamina);
		}
		case "/quest/finish":
		case "/tutorial/quest_finish":
			return finish(player(ex), path.startsWith("/tutorial") ? 0 : number(q, "section_id"), in);
		case "/quest_boss/finish": {
			User u = player(ex);
			int id = number(q, "id");
			if (id >= 1 && in.optInt("result", 1) == 0 && u.bosses.add(id)) u.golds += 100 * id;
			return new JSONObject().put("next_url", url() + "/quest");
		}
		case "/shop/iap_items":
			player(ex);
			return gemItems(q.get("platform"));
		case "/shop/order":
			return order(player(ex), in.optInt("item_id", -1));
		case "/shop/purchase":
			return purchase(player(ex), number(q, "menu_id"));
		case "/payment":
			return payment(player(ex), in.optString("token"));
		case "/share": {
			User u = player(ex);
			return new JSONObject().put("message", shareMessage(u))
					.put("image_url", url() + "/assets/share/share.png").put("callback_url", url() + "/share/callback");
		}
		case "/share/callback": {
			User u = player(ex);
			return new JSONObject().put("status", "ok").put("shares", ++u.shares);
		}
		case "/invite": {
			User u = player(ex);
			return new JSONObject().put("invite_code", inviteCode(u)).put("message", inviteMessage(u));
		}
		case "/invite/message":
			return new JSONObject().put("message", inviteMessage(player(ex)));
		case "/invite/callback": {
			User u = player(ex);
			String members = q.get("invite_member");
			if (members != null)
				for (String m : members.split(","))
					if (!m.trim().isEmpty()) u.invited.add(m.trim());
			return new JSONObject().put("status", "ok").put("invited", u.invited.size());
		}
		}
		if (path.startsWith("/client_command/")) {
			int seen = 0;
			try {
				seen = Integer.parseInt(path.substring(16));
			} catch (NumberFormatException e) {
			}
			JSONArray commands = new JSONArray();
			for (int i = Math.max(seen, 0); i < CLIENT_COMMANDS.length; i++)
				commands.put(new JSONObject().put("id", i + 1).put("command", CLIENT_COMMANDS[i]));
			return commands;
		}
		if (path.startsWith("/cdkey/verify/")) return cdkey(player(ex), path.substring(14).trim());
		return null;
	}

	private JSONObject version(String sent) throws JSONException {
		boolean ok = sent != null && compare(sent, minVersion) >= 0;
		return new JSONObject().put("status", ok ? "ok" : "update").put("clientversion", sent == null ? "" : sent)
				.put("min_version", minVersion)
				.put("message", ok ? "" : "Version " + sent + " is no longer supported; please update to " + minVersion + ".");
	}

	/** Compares dotted versions part by part as numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A login with a signature (body) and its X-ZENLEDEX-SIGNATURE header signs in the player that
	 * signature stands for; a login without them keeps the player of a live session cookie.
	 */
	private JSONObject login(Exchange ex, JSONObject in) throws JSONException {
		if (refusal != null) throw new Refused(refusal);
		String signature = in.optString("signature");
		String header = ex.header("X-ZENLEDEX-SIGNATURE");
		User u;
		if (!signature.isEmpty() && header != null && !header.isEmpty()) {
			u = users.get(signature);
			if (u == null) users.put(signature, u = new User(1001 + users.size(), startGems, startPotions));
		} else {
			u = session(ex);
			if (u == null) throw new Refused("Sign-in failed: the login signature is missing.");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u);
		ex.setCookie = "sid=" + sid + "; Path=/";
		return new JSONObject().put("url", url() + "/top").put("level", u.level);
	}

	private JSONObject notices(User u) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < NOTICES.length; i++)
			list.put(new JSONObject().put("id", i + 1).put("title", NOTICES[i][0]).put("created_at", NOTICES[i][1])
					.put("url", url() + "/notices/" + (i + 1)).put("unread", !u.read.contains(i + 1)));
		return new JSONObject().put("notices", list).put("unread", NOTICES.length - u.read.size());
	}

	private JSONObject questStart(User u, int c, int id) throws JSONException {
		if (c < 1 || c > u.chapter || id / 100 != c || id % 100 < 1 || id % 100 > SECTIONS)
			throw new Refused("This quest is not open yet.");
		return quest(u, c, id, false);
	}

	/**
	 * The quest mission for section id (chapter c x 100 + n); the tutorial is chapter 0, id 1. A kill
	 * gives 20 x chapter exp (a level-1 player levels up half way through a section) and a common
	 * box up to its max.
	 */
	private JSONObject quest(User u, int c, int id, boolean tutorial) throws JSONException {
		int k = Math.max(c, 1);
		JSONObject quest = new JSONObject().put("id", id).put("quest_chapter_id", c)
				.put("enemy_encounter_pattern_id", tutorial ? 0 : Math.min(17, (c - 1) * SECTIONS + id % 100 - 1))
				.put("suspendable", true).put("golds_min", 10 * k).put("golds_max", 30 * k)
				.put("raid_boss_encounter_rate", tutorial ? 0 : Math.min(10, (c - 1) * 5)).put("sound_code", (k - 1) % 3 + 1);
		JSONArray unit = new JSONArray(), effect = new JSONArray(), effectLevel = new JSONArray(), enemy = new JSONArray();
		for (int i = 0; i < 4; i++) {
			unit.put(101 + i);
			effect.put((k + i - 1) % 26 + 1);
			effectLevel.put(Math.min(5, 1 + (u.level - 1) / 5));
		}
		for (int i = 1; i <= 5; i++)
			enemy.put(new JSONObject().put("id", tutorial ? i : id * 10 + i).put("hp", 1 + i / 2)
					.put("encounter_pattern_id", i).put("action_pattern_id", i % 3));
		Integer done = u.progress.get(id);
		return new JSONObject().put("auto", false).put("tutorial", tutorial)
				.put("param", new JSONObject().put("st", ints(u.stamina, staminaMax(u.level), 1))
						.put("ex", ints(u.exp, levelStart(u.level + 1), 20 * k, levelStart(u.level)))
						.put("pr", ints(tutorial || done == null ? 0 : done, PROGRESS, 1)))
				.put("quest", quest).put("quest_start_time", System.currentTimeMillis() / 1000)
				.put("unit", unit).put("effect_pattern", effect).put("effect_pattern_level", effectLevel).put("enemy", enemy)
				.put("item", new JSONArray().put(new JSONObject().put("item_id", POTION).put("quantity", u.item(POTION))))
				.put("shop", shop()).put("drop_box_rate", ints(10000, 500, 200)).put("drop_box_max", ints(3, 2, 1))
				.put("job_id", tutorial ? 1 : (c - 1) % 4 + 1).put("job_type", 1);
	}

	private static JSONObject shop() throws JSONException {
		return new JSONObject().put("itemId", POTION).put("itemName", ITEM_NAMES[POTION]).put("unitPrice", 100)
				.put("quantity", 1).put("imageUrl", "/assets/shop/item_" + POTION + ".png")
				.put("description", "Refills stamina in a quest, revives the party in a boss battle.");
	}

	private static JSONObject card(int cardId, int defense, int attack, int effect) throws JSONException {
		return new JSONObject().put("leader_user_card", new JSONObject().put("card_id", cardId).put("defense", defense)
				.put("attack", attack).put("effect_pattern_id", effect).put("effect_pattern_level", 3));
	}

	/** Boss id: hp 800 x id, attack 300 x id; from id 5 on a level-1 party loses. */
	private JSONObject boss(User u, int id) throws JSONException {
		if (id < 1) throw new Refused("There is no such boss.");
		JSONObject fellows = new JSONObject();
		for (int i = 0; i < 3; i++)
			fellows.put(Integer.toString(i), card(102 + i, 800, battleAttack > 0 ? battleAttack : 200, i + 2));
		return new JSONObject().put("auto", false)
				.put("user", card(101, 1000 + 100 * u.level, battleAttack > 0 ? battleAttack : 300 + 50 * u.level, 1))
				.put("fellows", fellows)
				.put("quest_boss", new JSONObject().put("id", id).put("hp", 800 * id)
						.put("attack", battleAttack > 0 ? battleAttack : 300 * id)
						.put("absorbed_rate", 0).put("attack_times", Math.min(3, 1 + id / 5))
						.put("attack_effect_pattern_id", (id - 1) % 26 + 1).put("is_first_attack", id >= 5)
						.put("sound_code", (id - 1) % 2 + 1))
				.put("item", new JSONArray().put(new JSONObject().put("item_id", POTION).put("quantity", u.item(POTION))))
				.put("shop", shop());
	}

	/** Applies a quest's result; a section is cleared at full progress, the last one opens the next chapter. */
	private JSONObject finish(User u, int id, JSONObject in) throws JSONException {
		u.exp += Math.max(0, in.optInt("exp"));
		u.level = Math.max(u.level, levelFor(u.exp));
		u.exp = Math.max(u.exp, levelStart(u.level));
		u.stamina = Math.min(Math.max(0, in.optInt("stamina", u.stamina)), staminaMax(u.level));
		u.golds += Math.max(0, in.optInt("money"));
		JSONArray t = in.optJSONArray("treasures");
		for (int i = 0; t != null && i < t.length(); i++) u.treasures += t.optInt(i);
		if (id == 0) {
			u.tutorialDone = true;
			return new JSONObject().put("next", url() + "/mypage");
		}
		if (id >= 100) {
			Integer done = u.progress.get(id);
			u.progress.put(id, Math.max(Math.min(PROGRESS, in.optInt("progress")), done == null ? 0 : done));
			if (u.progress.get(id) == PROGRESS && in.optInt("result", 1) == 0 && id % 100 == SECTIONS)
				u.chapter = Math.max(u.chapter, id / 100 + 1);
		}
		return new JSONObject().put("next", url() + "/quest");
	}

	static int levelFor(int exp) {
		int level = 1;
		while (levelStart(level + 1) <= exp) level++;
		return level;
	}

	private JSONObject gemItems(String platform) throws JSONException {
		if (!"elravik".equals(platform)) throw new Refused("The store is not available on this platform.");
		JSONArray items = new JSONArray();
		for (int[] g : GEM_ITEMS)
			items.put(new JSONObject().put("id", g[0]).put("name", g[2] + "宝石").put("price", g[1])
					.put("image_url", "/assets/shop/gem_" + g[0] + ".png"));
		return new JSONObject().put("notify_url", url() + "/pay/notify").put("items", items);
	}

	/** An unpaid order: nothing is granted until a payment is confirmed, which never happens here. */
	private JSONObject order(User u, int itemId) throws JSONException {
		for (int[] g : GEM_ITEMS)
			if (g[0] == itemId)
				return new JSONObject().put("order_id", String.format("%d%05d%02d", u.id, ++u.orders, itemId))
						.put("product_id", "gem" + itemId).put("name", g[2] + "宝石").put("price", g[1]).put("gem", g[2])
						.put("description", g[2] + " gems")
						.put("info", new JSONObject().put("user_level", u.level).put("user_id", u.id));
		throw new Refused("There is no such item in the store.");
	}

	private JSONObject purchase(User u, int menu) throws JSONException {
		int m = menu(menu);
		String token = String.format("%d-%d-%s", u.id, menu, UUID.randomUUID().toString().substring(0, 8));
		u.tokens.put(token, m);
		return new JSONObject().put("shop", new JSONObject().put("token", token).put("unitPrice", 100 * MENU_COUNTS[m])
				.put("quantity", MENU_COUNTS[m]).put("itemId", POTION).put("itemName", ITEM_NAMES[POTION]))
				.put("next", url() + "/shop");
	}

	private static int menu(int menu) {
		for (int i = 0; i < MENUS.length; i++)
			if (MENUS[i] == menu) return i;
		throw new Refused("There is no such purchase.");
	}

	/** Pays a purchase token with gems. */
	private JSONObject payment(User u, String token) throws JSONException {
		Integer m = u.tokens.get(token);
		if (m == null) throw new Refused("This purchase is no longer valid.");
		int cost = 100 * MENU_COUNTS[m];
		if (u.gems < cost) throw new Refused("You need " + cost + " gems but have " + u.gems + ".");
		u.tokens.remove(token);
		u.gems -= cost;
		u.items.put(POTION, u.item(POTION) + MENU_COUNTS[m]);
		return new JSONObject().put("status", "ok").put("gem", u.gems).put("quantity", u.item(POTION));
	}

	/** A known key, once per player, gives its items (as net.ty.android.pf.greeapp57501.Item reads them). */
	private JSONObject cdkey(User u, String key) throws JSONException {
		if (key.isEmpty()) throw new Refused("Please enter a CD key.");
		for (String[] k : CD_KEYS) {
			if (!k[0].equals(key)) continue;
			if (!u.keys.add(key)) throw new Refused("This CD key has already been used.");
			JSONArray items = new JSONArray();
			for (int i = 1; i < k.length; i += 2) {
				int id = Integer.parseInt(k[i]), quantity = Integer.parseInt(k[i + 1]);
				u.items.put(id, u.item(id) + quantity);
				items.put(new JSONObject().put("item_id", id).put("quantity", quantity)
						.put("info", new JSONObject().put("id", id).put("name", ITEM_NAMES[id])
								.put("description", ITEM_NAMES[id] + " x" + quantity).put("is_presentable", true)
								.put("is_tradable", false).put("created_at", "2026-01-01T00:00:00Z").put("sequence", id)));
			}
			return new JSONObject().put("items", items);
		}
		throw new Refused("This CD key is not valid.");
	}

	private static String shareMessage(User u) {
		return "I reached level " + u.level + " in USDragon!";
	}

	private static String inviteCode(User u) {
		return "USD" + u.id;
	}

	private static String inviteMessage(User u) {
		return "Join me in USDragon! Enter invite code " + inviteCode(u) + ".";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A plain page with the meta tags the client reads and links to the other pages. */
	private String page(String path, Map<String, String> q, User u) {
		if (u == null) u = new User(0, startGems, startPotions);
		int notice = path.startsWith("/notices/") ? number(Map.of("n", path.substring(9)), "n") : 0;
		if (notice >= 1 && notice <= NOTICES.length) u.read.add(notice);
		StringBuilder meta = new StringBuilder(), body = new StringBuilder();
		boolean top = path.equals("/top");
		meta.append(tag("hfview", top ? "hide" : "show")).append(tag("notice", "" + (NOTICES.length - u.read.size())));
		if (top) meta.append(tag("BACK", "FALSE"));
		if (path.equals("/mypage") || path.equals("/quest") || path.equals("/notices")) meta.append(tag("RELOAD", "TRUE"));
		if (path.startsWith("/quest")) meta.append(tag("chapter_info", "" + u.chapter));
		switch (path) {
		case "/top":
			body.append(link(u.tutorialDone ? "/mypage" : "/tutorial/start", "Start"));
			break;
		case "/mypage":
			body.append("<p>Level ").append(u.level).append(", exp ").append(u.exp).append(", stamina ").append(u.stamina)
					.append('/').append(staminaMax(u.level)).append(", gems ").append(u.gems).append(", golds ")
					.append(u.golds).append(", treasures ").append(u.treasures).append(", potions ").append(u.item(POTION))
					.append(", chapter ").append(u.chapter).append("</p>");
			break;
		case "/quest":
			body.append("<p>Chapter ").append(u.chapter).append("</p>");
			for (int n = 1; n <= SECTIONS; n++) {
				int id = u.chapter * 100 + n;
				Integer done = u.progress.get(id);
				body.append(link("/quest/start?chapter_id=" + u.chapter + "&section_id=" + id,
						"Section " + id + " (" + (done == null ? 0 : done) + "/" + PROGRESS + ")"));
			}
			body.append(link("/quest_boss/start?id=" + u.chapter, "Boss " + u.chapter)).append(link("/tutorial/start", "Tutorial"));
			break;
		case "/mystatus":
			for (String p : new String[] { "/invite", "/user/record", "/treasure", "/user_status/edit", "/fellow", "/user_card" })
				body.append(link(p, p.substring(1)));
			break;
		case "/shop":
			body.append("<p>Gems ").append(u.gems).append("</p>");
			for (int i = 0; i < MENUS.length; i++)
				body.append(link("/shop/purchase?utf8=%E2%9C%93&menu_id=" + MENUS[i],
						MENU_COUNTS[i] + " x " + ITEM_NAMES[POTION] + " for " + 100 * MENU_COUNTS[i] + " gems"));
			break;
		case "/shop/purchase": {
			int m = -1;
			for (int i = 0; i < MENUS.length; i++)
				if (("" + MENUS[i]).equals(q.get("menu_id"))) m = i;
			body.append(m < 0 ? "<p>There is no such purchase.</p>" : "<p>" + MENU_COUNTS[m] + " x " + ITEM_NAMES[POTION]
					+ " for " + 100 * MENU_COUNTS[m] + " gems; you have " + u.gems + " gems.</p>");
			break;
		}
		case "/notices":
			for (int i = 0; i < NOTICES.length; i++)
				body.append(link("/notices/" + (i + 1), NOTICES[i][1] + " " + NOTICES[i][0]));
			break;
		case "/share":
			body.append("<p>").append(escape(shareMessage(u))).append("</p>");
			break;
		case "/invite":
		case "/invite/message":
			body.append("<p>").append(escape(inviteMessage(u))).append("</p>");
			break;
		default:
			if (u.read.contains(notice))
				body.append("<p>").append(escape(NOTICES[notice - 1][1] + " " + NOTICES[notice - 1][0])).append("</p>");
		}
		body.append("<p>\n");
		for (String p : PAGES) body.append(link(p, p.substring(1)));
		body.append("</p>");
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">" + meta + "<title>" + escape(path)
				+ "</title></head>\n<body><h1>" + escape(path) + "</h1>\n" + body + "\n</body></html>\n";
	}

	private static String tag(String name, String content) {
		return "<meta name=\"" + name + "\" content=\"" + content + "\">";
	}

	private String link(String path, String text) {
		return "<a href=\"" + escape(url() + path) + "\">" + escape(text) + "</a>\n";
	}
}
