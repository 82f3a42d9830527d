package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hprose.common.HproseContext;
import hprose.io.ByteBufferStream;
import hprose.server.HproseService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's backend at HttpDataManager.DOMAIN: hprose services under /Orderlies, plain HTTP forms under
 * /Payment and /Orderlies/Uploads, and the chat relay under /chat. Base URL: url(); port 0 takes a free port.
 */
public class Backend {

	private final HttpServer server;
	private final Api api;
	private final Map<String, Rpc> services = new HashMap<>();

	/** hprose's own request processing, fed with the body of an HTTP POST. */
	static class Rpc extends HproseService {
		Rpc(Api api, String... names) {
			for (String name : names) {
				add(name, api);
			}
		}

		byte[] call(byte[] request) throws IOException {
			return handle(ByteBufferStream.wrap(request), new HproseContext()).toArray();
		}
	}

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api = new Api(url());
		services.put("/Orderlies/User", new Rpc(api, "vcode", "register", "reset_password", "login", "user_detail", "update_password"));
		services.put("/Orderlies/Version", new Rpc(api, "checkVersion", "checkClient_id"));
		services.put("/Orderlies/Area", new Rpc(api, "cityNo", "city_by_id", "getAddress", "addReceiveAddress", "listReceiveAddress", "deleteReceiveAddress"));
		services.put("/Orderlies/Orders", new Rpc(api, "placeOrder", "order_detail", "order_list", "confirm_payment", "rush_order", "cancel_order",
				"take_goods", "signed_goods", "getMyOrderCount", "getUserOrderInfo", "bond_order"));
		services.put("/Orderlies/Striker", new Rpc(api, "updateWorkingStatus", "nearbyStrikersList"));
		server.createContext("/api.php", this::serve);
		server.start();
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("qwb.port", 8080)).url());
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/api.php".length());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		int status = 200;
		byte[] out;
		try {
			Rpc rpc = services.get(path);
			if (rpc != null) {
				out = rpc.call(body.toByteArray());
			} else {
				String answer = api.plain(path, form(ex.getRequestURI().getRawQuery(), body.toString("UTF-8")));
				if (answer == null) {
					status = 404;
					answer = "";
				}
				out = answer.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> form(String... parts) throws IOException {
		Map<String, String> map = new HashMap<>();
		for (String part : parts) {
			if (part == null || part.isEmpty()) {
				continue;
			}
			for (String pair : part.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}
}
