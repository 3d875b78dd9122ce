/*
 * Stand-in for the company's mobile REST service, which can't be had here: a small working
 * replacement on 127.0.0.1 that serves what the app calls, from the seed data in data.json beside
 * it and what was posted in this run (held in memory). Every answer is JSON with "success", and
 * "error" when it fails.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class MobileServiceStub {
    private static final String BASE = "/SVSFOODMobile/";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer server;
    private final Path photoDir;
    /** By email: the device that registered, its code, and whether the code was verified */
    private final Map<String, JsonObject> registrations = new HashMap<>();
    /** By session: the staff member it was given to */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** By visit id, as posted with its photos swapped for URLs, plus userId and syncTime */
    private final Map<String, JsonObject> visits = new LinkedHashMap<>();

    private MobileServiceStub(int port) throws IOException {
        data = gson.fromJson(new InputStreamReader(MobileServiceStub.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8), JsonObject.class);
        photoDir = Files.createTempDirectory("svs-stub-photos");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. */
    public static MobileServiceStub start(int port) throws IOException {
        MobileServiceStub stub = new MobileServiceStub(port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        MobileServiceStub stub = start(Integer.getInteger("stub.port", 8089));
        System.out.println("Stub mobile service at " + stub.url() + " (svs.serverUrl points the app here)");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code last sent to this email, as a test reads it from the log. */
    public String codeFor(String email) {
        JsonObject registration = registrations.get(email.toLowerCase(Locale.ROOT));
        return registration == null ? null : registration.get("code").getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("photos/")) {
            Path photo = photoDir.resolve(path.substring("photos/".length()).replace("/", ""));
            send(exchange, Files.exists(photo) ? 200 : 404, Files.exists(photo) ? Files.readAllBytes(photo) : new byte[0], "image/png");
            return;
        }

        JsonObject answer;
        try {
            answer = answer(path, query, body);
        } catch (RuntimeException e) {
            answer = error("Bad request: " + e.getMessage());
        }
        send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private JsonObject answer(String path, Map<String, String> query, String body) {
        switch (path) {
            case "commons.svc/mobileversion/":
                return success("mobileVersion", data.get("mobileVersion"));
            case "authentications.svc/register/":
                return register(gson.fromJson(body, JsonObject.class));
            case "authentications.svc/verification/":
                return verify(gson.fromJson(body, JsonObject.class));
            case "authentications.svc/reset/":
                String email = email(gson.fromJson(body, JsonObject.class));
                return registrations.remove(email) != null ? success("email", email) : error("Registration not found");
            case "authentications.svc/login/":
                return login(gson.fromJson(body, JsonObject.class));
        }

        JsonObject staff = sessions.get(query.get("s"));
        if (staff == null) return error("Invalid session");
        switch (path) {
            case "stores.svc/":
                JsonObject stores = success("storeList", data.get("stores"));
                stores.add("formList", data.get("forms"));
                return stores;
            case "visits.svc/addvisit/":
                return addVisit(gson.fromJson(body, JsonObject.class), staff);
        }

        if (!staff.get("isReportAvailable").getAsBoolean()) return error("Reports are not available for this user");
        boolean isStore = "1".equals(query.get("store"));
        switch (path) {
            case "reports.svc/":
                JsonArray users = new JsonArray();
                for (JsonElement user : data.getAsJsonArray("staff")) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "name", "area"}) item.add(key, user.getAsJsonObject().get(key));
                    users.add(item);
                }
                JsonObject lists = success("storeList", data.get("stores"));
                lists.add("userList", users);
                return lists;
            case "reports.svc/getMonthlyReport/":
                return monthlyReport(visitsOf(query.get("id"), isStore), isStore);
            case "reports.svc/getsummaryreport/":
                return summaryReport(visitsOf(query.get("id"), isStore), isStore);
            case "reports.svc/getvisitreport/":
                return visitReport(visits.get(query.get("id")));
        }
        return error("Unknown request " + path);
    }

    //region Authentication
    private JsonObject register(JsonObject register) {
        String email = email(register);
        if (staffByEmail(email) == null) return error("Email address is not registered");

        JsonObject registration = new JsonObject();
        registration.add("deviceId", register.get("deviceId"));
        registration.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        registration.addProperty("verified", false);
        registrations.put(email, registration);
        System.out.println("[stub] verification code for " + email + ": " + registration.get("code").getAsString());
        return success("email", register.get("email"));
    }

    private JsonObject verify(JsonObject verification) {
        String email = email(verification);
        JsonObject registration = registrations.get(email);
        if (registration == null || !sameDevice(registration, verification)
                || !registration.get("code").getAsString().equals(string(verification, "verificationCode"))) {
            return error("Invalid verification code");
        }
        registration.addProperty("verified", true);
        return signIn(email);
    }

    private JsonObject login(JsonObject register) {
        String email = email(register);
        JsonObject registration = registrations.get(email);
        if (registration == null || !registration.get("verified").getAsBoolean() || !sameDevice(registration, register)) {
            return error("Registration is not verified");
        }
        return signIn(email);
    }

    /** Configuration and user, with a new session */
    private JsonObject signIn(String email) {
        JsonObject staff = staffByEmail(email);
        String session = UUID.randomUUID().toString();
        sessions.put(session, staff);

        JsonObject user = new JsonObject();
        user.add("name", staff.get("name"));
        user.addProperty("session", session);
        user.add("position", staff.get("position"));
        user.add("isReportAvailable", staff.get("isReportAvailable"));
        JsonObject configuration = new JsonObject();
        configuration.add("maxDistance", data.get("maxDistance"));

        JsonObject answer = success("user", user);
        answer.add("configuration", configuration);
        return answer;
    }

    private JsonObject staffByEmail(String email) {
        for (JsonElement staff : data.getAsJsonArray("staff")) {
            if (staff.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return staff.getAsJsonObject();
        }
        return null;
    }

    private static boolean sameDevice(JsonObject registration, JsonObject request) {
        return Objects.equals(string(registration, "deviceId"), string(request, "deviceId"));
    }

    private static String email(JsonObject request) {
        String email = string(request, "email");
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
    //endregion

    //region Visits
    private JsonObject addVisit(JsonObject visit, JsonObject staff) {
        savePhotos(visit.getAsJsonArray("imageList"));
        if (visit.has("formList")) {
            for (JsonElement form : visit.getAsJsonArray("formList")) {
                JsonArray results = form.getAsJsonObject().getAsJsonArray("resultList");
                for (int i = 0; results != null && i < results.size(); i++) {
                    savePhotos(results.get(i).getAsJsonObject().getAsJsonArray("imageList"));
                }
            }
        }
        visit.add("userId", staff.get("id"));
        visit.addProperty("syncTime", format(new Date(), "dd MMM yyyy HH:mm"));
        visits.put(visit.get("id").getAsString(), visit);
        return success("id", visit.get("id"));
    }

    /** Each photo's base64 imageData becomes a file served back by URL, in imagePath. */
    private void savePhotos(JsonArray images) {
        for (int i = 0; images != null && i < images.size(); i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            String imageData = string(image, "imageData");
            if (imageData == null || imageData.isEmpty()) continue;
            String name = UUID.randomUUID() + ".png";
            try {
                Files.write(photoDir.resolve(name), Base64.getDecoder().decode(imageData));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            image.remove("imageData");
            image.addProperty("imagePath", url() + "photos/" + name);
        }
    }

    /** The posted visits of one store (isStore) or of one user, oldest first */
    private List<JsonObject> visitsOf(String id, boolean isStore) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject visit : visits.values()) {
            if (Objects.equals(id, string(visit, isStore ? "storeId" : "userId"))) list.add(visit);
        }
        // "yyyy/MM/dd HH:mm:ss" sorts as text in time order
        list.sort(Comparator.comparing(visit -> string(visit, "endTime"), Comparator.nullsFirst(Comparator.naturalOrder())));
        return list;
    }

    /** Rows are named by the user for a store's report, by the store for a user's. */
    private String rowName(JsonObject visit, boolean isStore) {
        String key = isStore ? "userId" : "storeId";
        for (JsonElement item : data.getAsJsonArray(isStore ? "staff" : "stores")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(string(visit, key))) return string(item.getAsJsonObject(), "name");
        }
        return string(visit, "storeName");
    }

    private JsonObject monthlyReport(List<JsonObject> list, boolean isStore) {
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject visit : list) {
            JsonObject row = new JsonObject();
            row.add("id", visit.get("id"));
            row.addProperty("name", rowName(visit, isStore));
            row.addProperty("startTime", format(date(string(visit, "startTime")), "dd MMM yyyy HH:mm"));
            row.addProperty("endTime", format(date(string(visit, "endTime")), "dd MMM yyyy HH:mm"));
            row.add("syncTime", visit.get("syncTime"));
            row.addProperty("duration", hours(visit));
            months.computeIfAbsent(format(date(string(visit, "startTime")), "MMM yyyy"), key -> new JsonArray()).add(row);
        }

        JsonArray reportList = new JsonArray();
        for (Map.Entry<String, JsonArray> month : months.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("month", month.getKey());
            item.add("storeUserList", month.getValue());
            reportList.add(item);
        }
        return success("reportList", reportList);
    }

    private JsonObject summaryReport(List<JsonObject> list, boolean isStore) {
        Map<String, Map<String, JsonObject>> months = new LinkedHashMap<>();
        for (JsonObject visit : list) {
            Map<String, JsonObject> rows = months.computeIfAbsent(format(date(string(visit, "startTime")), "yyyy_MM"), key -> new LinkedHashMap<>());
            String id = string(visit, isStore ? "userId" : "storeId");
            JsonObject row = rows.get(id);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("name", rowName(visit, isStore));
                row.addProperty("totalDuration", 0.0);
                row.addProperty("visitCount", 0);
                rows.put(id, row);
            }
            double total = row.get("totalDuration").getAsDouble() + hours(visit);
            int count = row.get("visitCount").getAsInt() + 1;
            row.addProperty("totalDuration", round(total));
            row.addProperty("visitCount", count);
            row.addProperty("averageDuration", round(total / count));
        }

        JsonArray reportList = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> month : months.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("monthId", month.getKey());
            item.add("summaryList", gson.toJsonTree(month.getValue().values()));
            reportList.add(item);
        }
        return success("reportList", reportList);
    }

    private JsonObject visitReport(JsonObject visit) {
        if (visit == null) return error("Visit not found");

        JsonArray formList = new JsonArray();
        JsonArray forms = visit.has("formList") ? visit.getAsJsonArray("formList") : new JsonArray();
        for (JsonElement element : forms) {
            JsonObject form = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "name", "isOptional"}) item.add(key, form.get(key));
            item.addProperty("startTime", format(date(string(form, "startTime")), "dd MMM yyyy HH:mm"));
            item.addProperty("endTime", format(date(string(form, "endTime")), "dd MMM yyyy HH:mm"));
            JsonArray resultList = new JsonArray();
            JsonArray results = form.has("resultList") ? form.getAsJsonArray("resultList") : new JsonArray();
            for (JsonElement resultElement : results) {
                JsonObject result = resultElement.getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "question", "type", "rating"}) row.add(key, result.get(key));
                row.add("answerText", result.get("comment"));
                row.add("multiChoiceAnswer", result.get("answer"));
                row.add("imageList", photos(result.getAsJsonArray("imageList"), false));
                row.add("startTime", item.get("startTime"));
                resultList.add(row);
            }
            item.add("resultList", resultList);
            formList.add(item);
        }

        JsonObject answer = success("formList", formList);
        answer.add("visitItem", visit);
        answer.add("visitImages", photos(visit.getAsJsonArray("imageList"), true));
        return answer;
    }

    /** Photo URLs with their captions; withUri keeps the whole posted image item. */
    private static JsonArray photos(JsonArray images, boolean withUri) {
        JsonArray list = new JsonArray();
        for (int i = 0; images != null && i < images.size(); i++) {
            JsonObject image = images.get(i).getAsJsonObject();
            JsonObject item = withUri ? image.deepCopy() : new JsonObject();
            item.add("imagePath", image.get("imagePath"));
            item.add("description", image.get("description"));
            list.add(item);
        }
        return list;
    }

    private static double hours(JsonObject visit) {
        Date start = date(string(visit, "startTime"));
        Date end = date(string(visit, "endTime"));
        return start == null || end == null ? 0 : round((end.getTime() - start.getTime()) / 3600000.0);
    }
    //endregion

    //region Utility
    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The app's times, "yyyy/MM/dd HH:mm:ss" */
    private static Date date(String value) {
        try {
            return value == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject success(String key, Object value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", message);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
    //endregion
}
