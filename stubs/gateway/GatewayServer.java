/*
 * Stand-in for the search gateway at gateway.example, which can't be had here. The app reaches it
 * through the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it gets
 * absolute URIs such as http://gateway.example/ar_gateway/?..., routed here by their path.
 *
 * It looks every search up in catalogue.json, in the folder it is given:
 * - GET /ar_gateway/?...&barcode=N answers [the book whose isbn is N], or [{"error": ...}];
 * - POST /ar_gateway/?... with the app's multipart body answers [the item of the "mode" field whose
 *   sample picture has exactly the bytes of the "image" file], or [{"error": ...}];
 * - GET /images/NAME serves the file images/NAME that the replies name.
 *
 * Start it with: java gateway.GatewayServer PORT [FOLDER], FOLDER being stubs/gateway by default.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GatewayServer {

    private static final Pattern BARCODE = Pattern.compile("(?:^|&)barcode=([^&]*)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/gateway"));
    }

    /** Starts the stand-in on the loopback port (0 picks a free one) and returns it running. */
    public static HttpServer start(int port, final File folder) throws IOException {
        final JSONArray catalogue = new JSONArray(
            new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        final Map<String, byte[]> pictures = new HashMap<>();
        for (int i = 0; i < catalogue.length(); i++) {
            String picture = catalogue.getJSONObject(i).getString("picture");
            pictures.put(picture, Files.readAllBytes(new File(folder, picture).toPath()));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ar_gateway/", exchange -> {
            JSONObject found;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, byte[]> parts = readMultipart(exchange);
                found = find(catalogue, new String(parts.get("mode"), StandardCharsets.ISO_8859_1),
                    item -> Arrays.equals(parts.get("image"), pictures.get(item.getString("picture"))),
                    "no item of this mode matches the picture");
            } else {
                Matcher barcode = BARCODE.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
                String isbn = barcode.find() ? barcode.group(1) : "";
                found = find(catalogue, "0", item -> isbn.equals(item.getJSONObject("reply").optString("isbn")),
                    "no book has the ISBN " + isbn);
            }
            send(exchange, 200, new JSONArray().put(found).toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            File image = new File(new File(folder, "images"), new File(exchange.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                send(exchange, 200, Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    /** The reply of the first catalogue item of the mode that matches, or an error object. */
    private static JSONObject find(JSONArray catalogue, String mode, Predicate<JSONObject> matches, String error) {
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject item = catalogue.getJSONObject(i);
            if (mode.equals(item.getString("mode")) && matches.test(item)) {
                return item.getJSONObject("reply");
            }
        }
        return new JSONObject().put("error", error);
    }

    /** The parts of a multipart/form-data body by their field names, as raw bytes. */
    private static Map<String, byte[]> readMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char a byte, so the file part comes back byte for byte
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headersEnd >= 0 && name.find() && name.start() < headersEnd) {
                // the part's data ends with the CRLF that comes before the next boundary
                parts.put(name.group(1),
                    part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
