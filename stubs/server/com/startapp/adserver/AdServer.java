// Stand-in for the ad server of the ad SDK's request package (its address: the JVM system property
// startapp.adServerUrl, read by the SDK stand-in's SdkConfig). JDK HttpServer on 127.0.0.1: /gethtmlad answers an
// HTML ad and /getads a JSON ad list, both built from the request's parameters; /tracking calls are recorded.
package com.startapp.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

	/** Parameters of every ad request (/gethtmlad and /getads), in arrival order. */
	public final List<Map<String, String>> adRequests = new CopyOnWriteArrayList<>();
	/** Parameters of every tracking call, in arrival order. */
	public final List<Map<String, String>> trackingCalls = new CopyOnWriteArrayList<>();
	private final HttpServer server;
	private volatile int errorStatus;

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gethtmlad", exchange -> answer(exchange, adRequests, "text/html", this::htmlAd));
		server.createContext("/getads", exchange -> answer(exchange, adRequests, "application/json", this::adList));
		server.createContext("/tracking", exchange -> answer(exchange, trackingCalls, "text/plain", p -> "OK"));
		server.start();
	}

	/** Starts on 127.0.0.1:port (0 picks a free port). */
	public static AdServer start(int port) throws IOException {
		return new AdServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** From now on every ad request is answered with this HTTP status (0: answer normally). */
	public void failWith(int status) {
		errorStatus = status;
	}

	public void stop() {
		server.stop(0);
	}

	private String htmlAd(Map<String, String> p) {
		String size = p.containsKey("width") ? " style=\"width:" + p.get("width") + "px;height:" + p.get("height")
				+ "px\"" : "";
		return "<html><body><div class=\"ad\"" + size + ">" + p.get("placement") + " ad "
				+ p.getOrDefault("offset", "0") + "</div></body></html>";
	}

	private String adList(Map<String, String> p) {
		int number = Integer.parseInt(p.getOrDefault("adsNumber", "1"));
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		StringBuilder ads = new StringBuilder();
		for (int i = offset; i < offset + number; i++)
			ads.append(i > offset ? "," : "").append("{\"adId\":\"").append(p.get("placement")).append('-').append(i)
					.append("\",\"title\":\"Ad ").append(i + 1).append("\"}");
		return "{\"validResponse\":true,\"adsDetails\":[" + ads + "]}";
	}

	private void answer(HttpExchange exchange, List<Map<String, String>> record, String type,
			java.util.function.Function<Map<String, String>, String> body) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		record.add(params);
		int status = record == adRequests && errorStatus != 0 ? errorStatus : 200;
		byte[] bytes = (status == 200 ? body.apply(params) : "Ad server error").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
