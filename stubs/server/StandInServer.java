// Stand-in for the outside servers the app calls, none of which can be had here: the app's own
// server (search over catalogue.tsv, the config in config.json, the mp3 cache, error reports), the
// online converter's web service, its worker and success page, and the thumbnail host. One HTTPS
// server on 127.0.0.1:443 (so it needs root) with the self-signed certificate in standin.p12, whose
// names are those hosts; the test JVM maps the names to this machine with the hosts file beside it.
// Run from the project's root: java stubs/server/StandInServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String DIR = "stubs/server/";
    static final String API = "https://api.welrefen.com/";
    static final String WORKER = "https://w7.onlinevideoconverter.com";
    static final char[] PASSWORD = "standin".toCharArray();
    static final int POLLS = 3;

    /** One conversion of a video to an extension, from validate until its page is served. */
    static class Conversion {
        String id;
        String ext;
        String key;
        String page;
        int polls;
    }

    static final Map<String, String> catalogue = new LinkedHashMap<>();
    static final Map<String, Conversion> processes = new HashMap<>();
    static final Map<String, Conversion> pages = new HashMap<>();
    static final Map<String, Conversion> finished = new HashMap<>();
    static int next = 100;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(DIR + "catalogue.tsv"))) {
            String[] fields = line.split("\t");
            catalogue.put(fields[0], fields[1]);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(DIR + "standin.p12"), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
        System.err.println("stand-in server on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> args = form(exchange.getRequestURI().getRawQuery());
        args.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String[] parts = path.split("/");
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/search")) {
            StringBuilder json = new StringBuilder();
            for (Map.Entry<String, String> entry : catalogue.entrySet()) {
                if (entry.getValue().toLowerCase().contains(args.getOrDefault("q", "").toLowerCase())) {
                    json.append(json.length() == 0 ? "" : ",").append(object("title", entry.getValue(), "url", entry.getKey()));
                }
            }
            body = bytes("[" + json + "]");
        } else if (path.equals("/config")) {
            body = Files.readAllBytes(Paths.get(DIR + "config.json"));
        } else if (path.equals("/cache")) {
            Conversion mp3 = finished.get(args.get("id") + ".mp3");
            body = bytes(mp3 == null ? object("status", "none", "from", "none")
                    : object("status", "ok", "from", "cache", "mp3", API + "files/" + mp3.page + ".mp3"));
        } else if (path.equals("/error")) {
            System.err.println("error report: " + args);
            body = bytes("{}");
        } else if (path.equals("/webservice")) {
            body = bytes(webservice(args));
        } else if (path.equals("/success") && pages.containsKey(args.get("id"))) {
            Conversion conversion = pages.get(args.get("id"));
            type = "text/html";
            body = bytes("<html><body><a id=\"downloadq\" href=\"/download/" + conversion.page + "/"
                    + catalogue.get(conversion.id) + "." + conversion.ext + "\">Download</a></body></html>");
        } else if (parts.length == 4 && parts[1].equals("download") && pages.containsKey(parts[2])) {
            body = file(pages.get(parts[2]));
            type = "application/octet-stream";
        } else if (parts.length == 3 && parts[1].equals("files") && pages.containsKey(parts[2].replace(".mp3", ""))) {
            body = file(pages.get(parts[2].replace(".mp3", "")));
            type = "audio/mpeg";
        } else if (parts.length == 4 && parts[1].equals("vi") && catalogue.containsKey(parts[2])) {
            body = Files.readAllBytes(Paths.get(DIR + "thumbnail.png"));
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** The converter's functions, with the fields the app posts. An unknown video has no result. */
    static String webservice(Map<String, String> args) {
        String function = args.getOrDefault("function", "");
        String id = args.getOrDefault("args[urlEntryUser]", "").replaceAll(".*[?&]v=", "");
        String ext = args.get("args[requestExt]");
        if (!catalogue.containsKey(id)) {
            return object("error", "unknown video");
        }
        if (function.equals("validate")) {
            Conversion done = finished.get(id + "." + ext);
            if (done != null) {
                return result("id_process", "-1", "serverId", "-1", "dPageId", done.page);
            }
            Conversion conversion = new Conversion();
            conversion.id = id;
            conversion.ext = ext;
            conversion.key = Integer.toHexString((id + ext + next).hashCode());
            String process = String.valueOf(next++);
            processes.put(process, conversion);
            return result("title", catalogue.get(id), "serverId", "7", "keyHash", "m:" + conversion.key,
                    "serverUrl", WORKER, "id_process", process);
        }
        Conversion conversion = processes.get(args.get("args[id_process]"));
        if (conversion == null || !conversion.key.equals(args.get("args[keyHash]"))) {
            return object("error", "unknown process");
        }
        if (function.equals("processVideo")) {
            return result("dPageId", conversion.page == null ? "0" : conversion.page);
        } else if (function.equals("getStatusVideo")) {
            if (conversion.page == null && ++conversion.polls >= POLLS) {
                conversion.page = String.valueOf(next++);
                pages.put(conversion.page, conversion);
                finished.put(id + "." + conversion.ext, conversion);
            }
            return result("status", conversion.page == null ? "processing" : "processFileEnd");
        } else if (function.equals("getDownloadVideoFilename") && conversion.page != null) {
            return result("dPageId", conversion.page);
        }
        return object("error", "unknown function");
    }

    static byte[] file(Conversion conversion) {
        return bytes("stand-in " + conversion.ext + " of " + catalogue.get(conversion.id) + "\n");
    }

    static String result(String... fields) {
        return "{\"result\":" + object(fields) + "}";
    }

    static String object(String... fields) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < fields.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":\"")
                    .append(fields[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append("}").toString();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
