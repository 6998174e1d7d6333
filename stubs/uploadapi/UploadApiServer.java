package uploadapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement of the app's upload API, a server that can't be had here. It listens
 * on 127.0.0.1 and answers the three POSTs FirebaseUploader makes, each body {data, context:
 * {token or fsToken}}; the user is the token's "uid" claim when it is a JWT, else the token itself:
 * - /reserveSpace, the url handed to initialize: reserves the size of the upload in data against the
 *   user's quota and answers {path, customMetadata} (and an upload "token" unless skipUploadToken),
 *   or past the quota {error: {code: "uploader/limit-exceeds", message}};
 * - /uploadRequest: the same for each upload in the data array, answering an array of
 *   {spaceReserved, path, customMetadata}, spaceReserved false past the quota;
 * - /metadata/errorInUpload: records data.upload_error for data.resourceId and frees its space.
 * The path of an upload is "{user}/{resource}"; a resource already reserved keeps its reservation.
 * Tests start it with a port (0: any free one) and a quota in bytes; main does the same from its
 * arguments (defaults 8080 and 1 GiB), see the README.
 */
public class UploadApiServer {
    private final HttpServer server;
    private final long quota;
    private final Map<String, Long> used = new HashMap<>();
    private final Map<String, Long> reserved = new HashMap<>();
    private final Map<String, String> uploadErrors = new HashMap<>();

    public UploadApiServer(int port, long quota) throws IOException {
        this.quota = quota;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        UploadApiServer api = new UploadApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Long.parseLong(args[1]) : 1L << 30);
        System.out.println("Upload API at " + api.getUrl());
    }

    /**
     * The url to hand to initialize.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reserveSpace";
    }

    /**
     * The upload errors reported so far, by resource.
     */
    public synchronized Map<String, String> getUploadErrors() {
        return new HashMap<>(uploadErrors);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject context = body.optJSONObject("context");
            String user = context == null ? null : userOf(context.optString("token", context.optString("fsToken")));
            String path = exchange.getRequestURI().getPath();
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 405;
                answer = error("uploader/method-not-allowed", "Only POST is answered").toString();
            } else if (user == null) {
                status = 401;
                answer = error("uploader/unauthenticated", "No user token in the request context").toString();
            } else if (path.equals("/reserveSpace")) {
                JSONObject data = body.getJSONObject("data");
                JSONObject reservation = reserve(user, data);
                if (reservation.getBoolean("spaceReserved")) {
                    reservation.remove("spaceReserved");
                    if (!body.optBoolean("skipUploadToken")) {
                        reservation.put("token", UUID.randomUUID().toString());
                    }
                    answer = reservation.toString();
                } else {
                    answer = error("uploader/limit-exceeds", "The storage quota of " + quota + " bytes is used up").toString();
                }
            } else if (path.equals("/uploadRequest")) {
                JSONArray data = body.getJSONArray("data");
                JSONArray reservations = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    reservations.put(reserve(user, data.getJSONObject(i)));
                }
                answer = reservations.toString();
            } else if (path.equals("/metadata/errorInUpload")) {
                JSONObject data = body.getJSONObject("data");
                String resource = data.getString("resourceId");
                uploadErrors.put(resource, data.optString("upload_error"));
                Long size = reserved.remove(user + "/" + resource);
                if (size != null) {
                    used.put(user, used.get(user) - size);
                }
                answer = new JSONObject().put("resourceId", resource).put("status", "failed").toString();
            } else {
                status = 404;
                answer = error("uploader/not-found", "No endpoint " + path).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":{\"code\":\"uploader/bad-request\",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Reserves the size of the upload for the user unless it would pass the quota; a resource
     * already reserved is answered again without counting it twice.
     */
    private JSONObject reserve(String user, JSONObject upload) throws JSONException {
        String resource = upload.getString("resource");
        String path = user + "/" + resource;
        long size = (long) upload.optDouble("size", 0);
        boolean spaceReserved = reserved.containsKey(path);
        if (!spaceReserved && used.getOrDefault(user, 0L) + size <= quota) {
            reserved.put(path, size);
            used.put(user, used.getOrDefault(user, 0L) + size);
            spaceReserved = true;
        }
        JSONObject customMetadata = upload.optJSONObject("customMetadata");
        if (customMetadata == null) {
            customMetadata = new JSONObject();
        }
        customMetadata.put("resource", resource).put("owner", user);
        if (upload.has("deviceId")) {
            customMetadata.put("deviceId", upload.getString("deviceId"));
        }
        return new JSONObject().put("spaceReserved", spaceReserved).put("path", path).put("customMetadata", customMetadata);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    /**
     * The "uid" claim of a JWT's payload, else the token itself; null for an empty token.
     */
    private static String userOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return token;
        }
        try {
            String uid = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).optString("uid");
            return uid.isEmpty() ? token : uid;
        } catch (IllegalArgumentException | JSONException e) {
            return token;
        }
    }
}
