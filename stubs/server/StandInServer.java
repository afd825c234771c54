// Stand-in for the servers the app talks to, which can't be had here: the server-list hosts
// (api.primary-host.example, api.backup-host.example), ip-api.com and pastebin.com. It listens on
// 127.0.0.1, HTTP on port 80 and HTTPS on 443 (with the certificate in the key store it is given),
// and serves from the folder it is given:
//   /full_data_v2.json  full_data_v2.json, its lastUpdate the file's modification time in GMT;
//   /raw/<id>           the paste raw/<id>;
//   /json               the caller's address looked up in ip-table.tsv, as ip-api answers.
// Run: java StandInServer.java FOLDER KEYSTORE.p12 PASSWORD
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static Path folder;

    public static void main(String[] args) throws Exception {
        folder = Path.of(args[0]);
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        System.out.println("Stand-in server on 127.0.0.1:80 and :443, serving " + folder);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/full_data_v2.json")) {
                Path file = folder.resolve("full_data_v2.json");
                SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                String lastUpdate = gmt.format(new Date(Files.getLastModifiedTime(file).toMillis()));
                String body = Files.readString(file).trim();
                reply(exchange, 200, "{\"lastUpdate\": \"" + lastUpdate + "\", " + body.substring(1));
            } else if (path.matches("/raw/[A-Za-z0-9]+")) {
                reply(exchange, 200, Files.readString(folder.resolve(path.substring(1))));
            } else if (path.equals("/json")) {
                reply(exchange, 200, lookUp(exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else {
                reply(exchange, 404, "Not found");
            }
        } catch (IOException e) {
            reply(exchange, 404, "Not found");
        }
    }

    /** ip-table.tsv: one line an address, with its country, country code and city, tab-separated. */
    static String lookUp(String address) throws IOException {
        for (String line : Files.readAllLines(folder.resolve("ip-table.tsv"))) {
            String[] cells = line.split("\t");
            if (cells.length == 4 && cells[0].equals(address)) {
                return "{\"status\":\"success\",\"query\":\"" + address + "\",\"country\":\"" + cells[1]
                        + "\",\"countryCode\":\"" + cells[2] + "\",\"city\":\"" + cells[3] + "\"}";
            }
        }
        return "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + address + "\"}";
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
