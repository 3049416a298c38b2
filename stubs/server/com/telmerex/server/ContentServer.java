package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's content server, which can't be had: an HTTP server on 127.0.0.1 that answers
 * each command (request param "method") from the JSON data files beside it, and serves the audio,
 * pictures, pages and packages its replies point at (see Media). Commands live in area classes,
 * each made by one line below; a reply is flat JSON with resCode/resInfo.
 */
public class ContentServer {

	/** Path of the command URL, as in the app's server address. */
	public static final String PATH = "/iting2/imusic/V2";

	/** One command: the reply's fields from the request params. */
	public interface Command {
		JsonObject answer(Params params);
	}

	public final Data data = new Data();
	public final Res res = new Res(this);
	private final Map<String, Command> commands = new HashMap<String, Command>();

	// The command areas, one line each: an area registers its commands in its constructor.
	public final CatalogArea catalogs = new CatalogArea(this);
	public final MusicLibArea musicLib = new MusicLibArea(this);
	public final FavouriteArea favourites = new FavouriteArea(this);
	public final RingArea rings = new RingArea(this);
	public final DiyArea diys = new DiyArea(this);
	public final AppArea apps = new AppArea(this);
	public final ScreenArea screens = new ScreenArea(this);
	public final AccountArea accounts = new AccountArea(this);
	public final MessageArea messages = new MessageArea(this);
	public final AppDataArea appData = new AppDataArea(this);
	public final PayArea pays = new PayArea(this);

	private HttpServer server;

	public void register(String method, Command command) {
		commands.put(method, command);
	}

	/** Starts on the given port of 127.0.0.1, 0 for any free port. */
	public ContentServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handleCommand);
		server.createContext(Media.PATH, exchange -> Media.serve(exchange));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "content-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for NetConfig "httpUrl". */
	public String getHttpUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	/** Absolute URL of a file the stand-in serves, e.g. "song1001.wav". */
	public String mediaUrl(String name) {
		return "http://127.0.0.1:" + getPort() + Media.PATH + name;
	}

	private void handleCommand(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream body = exchange.getRequestBody();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = body.read(buffer)) != -1) {
			form.write(buffer, 0, len);
		}
		Params params = new Params(query, form.toString("utf-8"));
		String method = params.str("method", "");
		Command command = commands.get(method);
		JsonObject reply;
		try {
			reply = command == null ? error("-2", "不支持的接口：" + method) : command.answer(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = error("-1", "服务器内部错误");
		}
		if (!reply.has("resCode")) {
			reply.addProperty("resCode", "0");
			reply.addProperty("resInfo", "成功");
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** A refused command: resCode other than "0". */
	public static JsonObject error(String resCode, String resInfo) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resCode", resCode);
		reply.addProperty("resInfo", resInfo);
		return reply;
	}

	/** A successful reply with its own resInfo. */
	public static JsonObject ok(String resInfo) {
		return error("0", resInfo);
	}

	/** One page of items; pages count from 1 (0 reads as 1), maxRows 0 or less means all rows. */
	public static class Page {
		public final JsonArray items = new JsonArray();
		public final int pageNum;
		public final int totalPage;
		public final int totalRows;

		public Page(JsonArray all, int pageNum, int maxRows) {
			int rows = maxRows > 0 ? maxRows : Math.max(all.size(), 1);
			this.pageNum = Math.max(pageNum, 1);
			this.totalRows = all.size();
			this.totalPage = (all.size() + rows - 1) / rows;
			for (int i = (this.pageNum - 1) * rows; i < Math.min(all.size(), this.pageNum * rows); i++) {
				items.add(all.get(i));
			}
		}
	}
}
