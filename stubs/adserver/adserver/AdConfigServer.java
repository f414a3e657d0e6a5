// Stand-in for the maker's ad-config server, which can't be had: it answers GET /ad?openId=... with
// that placement's config from stubs/adserver/ad-configs.properties, and 404 for an open id that
// the data lacks. It listens on 127.0.0.1:8765, where the app's Utils looks for it.
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class AdConfigServer {

    public static Properties load() throws IOException {
        Properties configs = new Properties();
        try (Reader reader = new FileReader("stubs/adserver/ad-configs.properties", StandardCharsets.UTF_8)) {
            configs.load(reader);
        }
        return configs;
    }

    public static HttpServer start(Properties configs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/ad", exchange -> {
            String openId = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&")) {
                if (param.startsWith("openId=")) {
                    openId = URLDecoder.decode(param.substring("openId=".length()), StandardCharsets.UTF_8);
                }
            }
            String config = openId == null ? null : configs.getProperty(openId);
            System.out.println("ad-config server: " + query + " -> " + (config == null ? "404" : config));
            byte[] body = (config == null ? "" : config).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(config == null ? 404 : 200, config == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
