/*
 * Stand-in for the app's product, licence and content server, which cannot be had. A small HTTP
 * server on this machine (localhost:8931, the app's setting R.string.server_url and the user's
 * apiHostName in stubs/data/user.json), started in-process by the start and by the tests. It
 * serves the product catalogue and the library search from stubs/data/products.json, filtered to
 * the IDs asked and at most one page of them (none known: HTTP 204 with no body), each answer
 * dated with the server's current date (sysDate) and each product's subscription end (subExpiryDate) computed from its "expiresInDays"
 * (none: no end); the product activation, which always refuses, as a licence server that is not
 * here must; the About page and the support form the help page links; and each product's thumbnail and content file, which the answers
 * name (thumnailImage, and downloadPath for products with a contentVersion): a cover image drawn
 * for the product and a small zip built for it (an index.html of its title, author, description
 * and version); and the user's completion of a book, computed from the user's reading record
 * of it in stubs/data/reading.json (none: nothing read). A token other than the user's is
 * refused with HTTP 401.
 * Each handler is a method of its own, registered in start().
 * From stubs/data/courses.json it serves the course table of contents (the addresses of its assets
 * made absolute on the host the request reached), a new token for a user whose API access token
 * it knows, the assessment hotspots and questions of a product, the reader themes, and the
 * assessment player's page of an assessment (a course entry's learnerAssignmentId) and question.
 */
package com.telraria.magicbox.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telraria.magicbox.common.constants.AppConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

    public static final int PORT = 8931;
    /** The most products one answer holds when the request names no limit. */
    private static final int PAGE_SIZE = 50;
    /** The licensing code of a refused activation: none of the codes the app takes as success. */
    private static final int ACTIVATION_REFUSED = 403;

    private static HttpServer server;
    private static final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            // Another Robolectric sandbox of this JVM has its own copy of this class serving the port.
            return;
        } catch (IOException e) {
            throw new IllegalStateException("stub server", e);
        }
        handle("/api/course/toc", StubServer::courseToc);
        handle("/api/oauth/token", StubServer::token);
        handle("/api/assessment/hotspots", StubServer::assessmentHotspots);
        handle("/api/assessment/questions", StubServer::assessmentQuestions);
        handle("/api/reader/theme", StubServer::readerTheme);
        handle("/assessment/player", StubServer::assessmentPlayer);
        handle("/api/product/catalogue", StubServer::catalogue);
        handle("/api/explore/search", StubServer::exploreSearch);
        handle("/api/product/activate", StubServer::activate);
        handle("/about", StubServer::about);
        handle("/support", StubServer::support);
        handle("/api/book/completion", StubServer::bookCompletion);
        handle("/api/product/content/", StubServer::content);
        handle("/api/product/thumbnail/", StubServer::thumbnail);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread takes the daemon state of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the server was asked so far, "METHOD /path?query" each, oldest first. */
    public static List<String> asked() {
        synchronized (asked) {
            return new ArrayList<>(asked);
        }
    }

    private static void handle(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                handler.handle(exchange);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                throw e;
            } finally {
                exchange.close();
            }
        });
    }

    /** GET ?tenant&productids=1,2&username&version&token */
    private static void catalogue(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (tokenAccepted(exchange, "token", query.get("token"))) {
            List<String> ids = Arrays.asList(String.valueOf(query.get("productids")).split(","));
            sendProducts(exchange, productDetail(exchange, ids, PAGE_SIZE));
        }
    }

    /** POST ?apiAccessToken, body an ExploreSearchProductRequest */
    private static void exploreSearch(HttpExchange exchange) throws IOException {
        if (tokenAccepted(exchange, "apiAccessToken", query(exchange).get("apiAccessToken"))) {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> ids = new ArrayList<>();
            for (JsonElement id : request.getAsJsonArray("productIds")) {
                ids.add(id.getAsString());
            }
            int limit = request.has("limit") ? request.get("limit").getAsInt() : PAGE_SIZE;
            sendProducts(exchange, productDetail(exchange, ids, limit));
        }
    }

    /** POST ?token: a licence server's refusal, whatever the request holds. */
    private static void activate(HttpExchange exchange) throws IOException {
        if (tokenAccepted(exchange, "token", query(exchange).get("token"))) {
            JsonObject licensing = new JsonObject();
            licensing.addProperty("code", ACTIVATION_REFUSED);
            licensing.addProperty("message", "The product could not be activated.");
            JsonObject answer = new JsonObject();
            answer.add("licensingSrvRes", licensing);
            sendJson(exchange, 200, answer);
        }
    }

    private static void about(HttpExchange exchange) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", data("about.html"));
    }

    /**
     * GET ?customer&email[&disable[requester]=true]: the support form the bundled help page links,
     * with the requester's address filled in, and fixed when disable[requester] is true.
     */
    private static void support(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Support</title></head><body>"
                + "<h1>" + query.getOrDefault("customer", "") + " support</h1><form>"
                + "<p>Your e-mail: <input name=\"requester\" value=\"" + query.getOrDefault("email", "") + "\""
                + ("true".equals(query.get("disable[requester]")) ? " disabled" : "") + "></p>"
                + "<p><textarea name=\"message\"></textarea></p><p><button>Send</button></p></form></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST ?token, body {"bookID"}: the signed-in user's completion of the book, the pages read
     * of the book's pages in percent (one decimal), and the time spent, the sum of the sessions.
     */
    private static void bookCompletion(HttpExchange exchange) throws IOException {
        if (tokenAccepted(exchange, "token", query(exchange).get("token"))) {
            String bookID = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject().get("bookID").getAsString();
            String userName = StubSignIn.user().optString("userName");
            double completedPercentage = 0;
            int timeSpentSeconds = 0;
            for (JsonElement element : JsonParser.parseString(new String(data("reading.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject record = element.getAsJsonObject();
                if (record.get("userName").getAsString().equals(userName) && record.get("bookID").getAsString().equals(bookID)) {
                    completedPercentage = Math.round(1000.0 * record.get("pagesRead").getAsInt()
                            / record.get("pageCount").getAsInt()) / 10.0;
                    for (JsonElement session : record.getAsJsonArray("sessionSeconds")) {
                        timeSpentSeconds += session.getAsInt();
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("completedPercentage", completedPercentage);
            answer.addProperty("timeSpentSeconds", timeSpentSeconds);
            sendJson(exchange, 200, answer);
        }
    }

    /** GET /api/product/content/ID.zip: the product's content, a zip built for it. */
    private static void content(HttpExchange exchange) throws IOException {
        JsonObject product = products().get(pathId(exchange, ".zip"));
        if (product == null || !product.has("contentVersion")) {
            send(exchange, 404, "text/plain; charset=utf-8", "No such content.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><body><h1>" + product.get("title").getAsString() + "</h1><p>"
                + product.get("author").getAsString() + "</p><p>" + product.get("description").getAsString()
                + "</p><p>Version " + product.get("contentVersion").getAsString() + "</p></body></html>";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(page.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        send(exchange, 200, "application/zip", zip.toByteArray());
    }

    /** GET /api/product/thumbnail/ID.png: a cover drawn in a colour of the product's own. */
    private static void thumbnail(HttpExchange exchange) throws IOException {
        String id = pathId(exchange, ".png");
        if (!products().containsKey(id)) {
            send(exchange, 404, "text/plain; charset=utf-8", "No such product.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage cover = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = cover.createGraphics();
        graphics.setColor(Color.getHSBColor((id.hashCode() % 360) / 360f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, 120, 160);
        graphics.setColor(Color.WHITE);
        graphics.drawString(id, 10, 80);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(cover, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The last part of the request's path, less its ending (e.g. "1001" of .../1001.zip). */
    private static String pathId(HttpExchange exchange, String ending) {
        String path = exchange.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.endsWith(ending) ? last.substring(0, last.length() - ending.length()) : last;
    }

    private static Map<String, JsonObject> products() throws IOException {
        Map<String, JsonObject> products = new HashMap<>();
        for (JsonElement product : JsonParser.parseString(new String(data("products.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
            products.put(product.getAsJsonObject().get("productId").getAsString(), product.getAsJsonObject());
        }
        return products;
    }

    /**
     * The products of ids that the data holds, in the order asked, at most limit of them, with
     * the addresses of their thumbnail and content on the host the request reached.
     */
    private static JsonObject productDetail(HttpExchange exchange, List<String> ids, int limit) throws IOException {
        Map<String, JsonObject> products = products();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/product/";
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());
        long now = System.currentTimeMillis();
        JsonArray detail = new JsonArray();
        for (String id : ids) {
            JsonObject product = products.remove(id.trim());
            if (product == null || detail.size() == limit) {
                continue;
            }
            product.addProperty("sysDate", format.format(new Date(now)));
            product.addProperty("thumnailImage", base + "thumbnail/" + id.trim() + ".png");
            if (product.has("contentVersion") && !product.has("downloadPath")) {
                product.addProperty("downloadPath", base + "content/" + id.trim() + ".zip");
            }
            JsonElement expiresInDays = product.remove("expiresInDays");
            if (expiresInDays != null) {
                product.addProperty("subExpiryDate",
                        format.format(new Date(now + TimeUnit.DAYS.toMillis(expiresInDays.getAsLong()))));
            }
            detail.add(product);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("productdetail", detail);
        return answer;
    }

    /** Sends 401 and answers false unless given is the signed-in user's value of key in user.json. */
    private static boolean tokenAccepted(HttpExchange exchange, String key, String given) throws IOException {
        if (StubSignIn.user().optString(key).equals(given)) {
            return true;
        }
        send(exchange, 401, "text/plain; charset=utf-8", "The token was refused.".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    /** GET ?courseId&token: the course, or the server's error 3508 for a course it does not hold. */
    private static void courseToc(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (tokenAccepted(exchange, "token", query.get("token"))) {
            JsonObject answer = new JsonObject();
            for (JsonElement render : courses().getAsJsonArray("courses")) {
                if (render.getAsJsonObject().getAsJsonObject("course").get("_id").getAsString().equals(query.get("courseId"))) {
                    absoluteAssetPaths(render, "http://" + exchange.getRequestHeaders().getFirst("Host"));
                    answer.add("userCourseRender", render);
                }
            }
            if (answer.size() == 0) {
                answer.addProperty("error", "3508");
                answer.addProperty("error_description", "The course was not found.");
            }
            sendJson(exchange, 200, answer);
        }
    }

    private static void absoluteAssetPaths(JsonElement element, String host) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                absoluteAssetPaths(child, host);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if ((entry.getKey().equals("path") || entry.getKey().equals("thumbnailImage")) && entry.getValue().getAsString().startsWith("/")) {
                    entry.setValue(new JsonPrimitive(host + entry.getValue().getAsString()));
                } else {
                    absoluteAssetPaths(entry.getValue(), host);
                }
            }
        }
    }

    /** GET ?username&apiAccessToken: the user's current token, or the server's error 401. */
    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject answer = new JsonObject();
        if (StubSignIn.user().optString("userName").equals(query.get("username"))
                && StubSignIn.user().optString("apiAccessToken").equals(query.get("apiAccessToken"))) {
            answer.addProperty("access_token", StubSignIn.user().optString("token"));
            answer.addProperty("token_type", "bearer");
        } else {
            answer.addProperty("error", "401");
            answer.addProperty("error_description", "Sign in again.");
        }
        sendJson(exchange, 200, answer);
    }

    /** POST ?token, body {bookID}: the product's hotspots. */
    private static void assessmentHotspots(HttpExchange exchange) throws IOException {
        assessments(exchange, "hotspots");
    }

    /** POST ?token, body {bookID}: the product's questions. */
    private static void assessmentQuestions(HttpExchange exchange) throws IOException {
        assessments(exchange, "questions");
    }

    private static void assessments(HttpExchange exchange, String kind) throws IOException {
        if (tokenAccepted(exchange, "token", query(exchange).get("token"))) {
            String bookID = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject().get("bookID").getAsString();
            JsonArray assessments = new JsonArray();
            for (JsonElement assessment : courses().getAsJsonArray(kind)) {
                JsonElement contentId = assessment.getAsJsonObject().get("contentId");
                if (contentId != null && contentId.getAsString().equals(bookID)) {
                    assessments.add(assessment);
                }
            }
            JsonObject innerObjects = new JsonObject();
            innerObjects.addProperty("code", 200);
            innerObjects.add("assessments", assessments);
            JsonObject answer = new JsonObject();
            answer.add("innerObjects", innerObjects);
            sendJson(exchange, 200, answer);
        }
    }

    /** GET ?themeId&version&token: the reader theme. */
    private static void readerTheme(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (tokenAccepted(exchange, "token", query.get("token"))) {
            for (JsonElement theme : courses().getAsJsonArray("themes")) {
                if (theme.getAsJsonObject().get("themeId").getAsString().equals(query.get("themeId"))) {
                    sendJson(exchange, 200, theme.getAsJsonObject());
                    return;
                }
            }
            send(exchange, 404, "text/plain; charset=utf-8", "No such theme.".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** GET ?assessmentId&questionId&playerVersion&token: the player's page of the question. */
    private static void assessmentPlayer(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (tokenAccepted(exchange, "token", query.get("token"))) {
            JsonObject entry = learnerAssignment(courses().getAsJsonArray("courses"), query.get("assessmentId"));
            JsonObject question = null;
            for (JsonElement candidate : courses().getAsJsonArray("questions")) {
                if (candidate.getAsJsonObject().get("questionId").getAsString().equals(query.get("questionId"))) {
                    question = candidate.getAsJsonObject().getAsJsonObject("data");
                }
            }
            if (entry == null || question == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "No such assessment.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder page = new StringBuilder("<html><body><h1>" + entry.get("displayTitle").getAsString()
                    + "</h1><p>" + question.get("text").getAsString() + "</p><ol>");
            for (JsonElement choice : question.getAsJsonArray("choices")) {
                page.append("<li>").append(choice.getAsString()).append("</li>");
            }
            page.append("</ol><p>Assessment player ").append(query.get("playerVersion")).append("</p></body></html>");
            send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The course entry, anywhere under element, whose assessment has the learnerAssignmentId id. */
    private static JsonObject learnerAssignment(JsonElement element, String id) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                JsonObject found = learnerAssignment(child, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("properties") && object.getAsJsonObject("properties").has("assessment")
                    && object.getAsJsonObject("properties").getAsJsonObject("assessment").get("learnerAssignmentId").getAsString().equals(id)) {
                return object;
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonObject found = learnerAssignment(entry.getValue(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject courses() throws IOException {
        return JsonParser.parseString(new String(data("courses.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The products asked; when none of them is known, 204 No Content and an empty answer. */
    private static void sendProducts(HttpExchange exchange, JsonObject answer) throws IOException {
        if (answer.getAsJsonArray("productdetail").size() == 0) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            sendJson(exchange, 200, answer);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
