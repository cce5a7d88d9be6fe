// Stand-in for the event/voting service's JSON API: an HTTP server on 127.0.0.1 that answers the
// app's calls (POST, JSON body; iLoggedUserId names the caller) from in-memory data seeded from
// /apistub/seed.json. Replies are shaped like the app's MainObject; a refused call gets
// {"aError": {"iCode", "sRealMessage"}}.
package apistub;

import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class ApiServer {

    /** A list filter value holding this marks "the field is empty". */
    private static final String EMPTY_MARK = "IS_EMPTY";
    private static final Pattern GET_PATH = Pattern.compile("get/(\\w+)(?:/(-?\\d+))?\\.json");
    private static final Pattern MEDIA_PATH = Pattern.compile("media/(\\d+)/(\\d+)\\.png");

    /** A call the service refuses: it becomes the reply's aError. */
    static class Refused extends RuntimeException {
        final long code;
        Refused(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    /** Table name to {sTitle, entries (the list's MainObject field), bGroupByTitle, rows}. */
    private final Map<String, Object> tables;
    /** Accounts: id, mail, password, name, group, sAndroidFCM (push token of the last login). */
    private final List<Map<String, Object>> users;
    /** Media id to the colour of its placeholder image. */
    private final Map<String, Object> media;
    private final long newUserGroup;
    /** "table/id" to the users who marked it. */
    private final Map<String, Set<Long>> favorites = new HashMap<>();
    /** "table/id" to user id to stars (1 to 5). */
    private final Map<String, Map<Long, Long>> ratings = new HashMap<>();
    /** Question id to user id to the choice (1 to 4) or the stars (1 to 5). */
    private final Map<Long, Map<Long, Long>> answers = new HashMap<>();

    private ApiServer(int port) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/apistub/seed.json");
        if (in == null) throw new IOException("/apistub/seed.json is not on the class path");
        Map<String, Object> seed = map(JsonIterator.parse(readAll(in)).read());
        tables = map(seed.get("tables"));
        users = (List<Map<String, Object>>) (List<?>) list(seed.get("users"));
        media = map(seed.get("media"));
        newUserGroup = number(seed.get("newUserGroup"), 0);
        for (Map.Entry<String, Object> table : tables.entrySet()) {
            for (Object row : list(map(table.getValue()).get("rows"))) map(row).put("sObjectType", table.getKey());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 (port 0 takes any free port), loads the seed and starts serving. */
    public static ApiServer start(int port) {
        try {
            ApiServer api = new ApiServer(port);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs until killed, on the port of args[0] or 8089. */
    public static void main(String[] args) {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in listening on " + api.baseUrl());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream source = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Matcher image = MEDIA_PATH.matcher(path);
            if (image.matches()) {
                Object colour = media.get(image.group(1));
                if (colour == null) exchange.sendResponseHeaders(404, -1);
                else send(exchange, "image/png", png(String.valueOf(colour)));
                return;
            }
            Map<String, Object> reply;
            try {
                Object body = JsonIterator.parse(readAll(exchange.getRequestBody())).read();
                if (!(body instanceof Map)) throw new Refused(400, "The request body must be a JSON object.");
                synchronized (this) {
                    reply = answer(path, (Map<String, Object>) body);
                }
            } catch (RuntimeException e) {
                Refused refused = e instanceof Refused ? (Refused) e : new Refused(400, "Malformed request: " + e.getMessage());
                reply = obj("aError", obj("iCode", refused.code, "sRealMessage", refused.getMessage()));
            }
            send(exchange, "application/json; charset=utf-8", JsonStream.serialize(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A square PNG of one solid colour ("#RRGGBB"). */
    private static byte[] png(String colour) throws IOException {
        int size = 64;
        int rgb = Integer.parseInt(colour.substring(1), 16);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Map<String, Object> answer(String path, Map<String, Object> body) {
        switch (path) {
            case "module/community/actionLogin.json": return login(body);
            case "module/community/actionSignup.json": return signup(body);
            case "module/community/actionForgetPassword.json":
                if (userByMail(text(body.get("mMail"))) == null) throw new Refused(404, "No account uses this e-mail address.");
                return obj();
            case "module/community/socialToolsLike.json": return like(body);
            case "add/faq.json": return addMessage(body);
            case "module/qcm/display.json": return submitQcm(body);
        }
        Matcher get = GET_PATH.matcher(path);
        if (get.matches()) {
            return get.group(2) == null ? list(get.group(1), body) : detail(get.group(1), Long.parseLong(get.group(2)), body);
        }
        throw new Refused(404, "Unknown path: " + path);
    }

    /** Logs in a known mail with its password (keeping the push token), or logs out. */
    private Map<String, Object> login(Map<String, Object> body) {
        if (truthy(body.get("bLog_out"))) return obj();
        Map<String, Object> user = userByMail(text(body.get("mMail")));
        if (user == null || !text(user.get("password")).equals(text(body.get("pPassword")))) {
            throw new Refused(401, "Wrong e-mail or password.");
        }
        if (!text(body.get("sAndroidFCM")).isEmpty()) user.put("sAndroidFCM", text(body.get("sAndroidFCM")));
        return obj("oUser", publicUser(user));
    }

    private Map<String, Object> signup(Map<String, Object> body) {
        String mail = text(body.get("mMail")).trim(), password = text(body.get("pPassword"));
        String name = text(body.get("sName")).trim();
        if (!mail.contains("@") || password.isEmpty() || name.isEmpty()) {
            throw new Refused(422, "An e-mail, a password and a name are needed.");
        }
        if (userByMail(mail) != null) throw new Refused(409, "This e-mail address is already taken.");
        Map<String, Object> user = obj("id", maxId(users) + 1, "mail", mail, "password", password, "name", name, "group", newUserGroup);
        users.add(user);
        return obj("oUser", publicUser(user));
    }

    /** The rows of a list table that match every filter of "q". */
    private Map<String, Object> list(String table, Map<String, Object> body) {
        Map<String, Object> meta = map(tables.get(table));
        if (meta.get("entries") == null) throw new Refused(404, "Unknown list: " + table);
        long caller = number(body.get("iLoggedUserId"), -1);
        Set<Long> mediaIds = new TreeSet<>();
        Map<String, Object> entries = new LinkedHashMap<>();
        for (Map<String, Object> row : rows(table)) {
            if (matches(row, map(body.get("q")))) entries.put(text(row.get("id")), entry(row, caller, mediaIds));
        }
        Map<String, Object> out = obj("sTitle", meta.get("sTitle"), "bGroupByTitle", truthy(meta.get("bGroupByTitle")),
                text(meta.get("entries")), entries);
        return withMedia(out, mediaIds);
    }

    /** An entry, its children as aReferences_<table>, a report's graph; for a user also oUser (the caller, else user n). */
    private Map<String, Object> detail(String table, long id, Map<String, Object> body) {
        Map<String, Object> row = find(table, id);
        Map<String, Object> out = obj("sTitle", text(map(tables.get(table)).get("sTitle")));
        if (table.equals("user")) {
            Map<String, Object> who = caller(body) != null ? caller(body) : byId(users, id);
            if (who != null) out.put("oUser", publicUser(who));
        }
        if (row == null) {
            if (out.containsKey("oUser")) return out;
            throw new Refused(404, "There is no entry " + id + " in " + table + ".");
        }
        long caller = number(body.get("iLoggedUserId"), -1);
        Set<Long> mediaIds = new TreeSet<>();
        Map<String, Object> oEntry = entry(row, caller, mediaIds);
        for (Map<String, Object> child : children(row)) {
            String childTable = text(child.get("sObjectType"));
            String field = "aReferences" + (childTable.startsWith("_") ? "" : "_") + childTable;
            ((Map<String, Object>) out.computeIfAbsent(field, k -> new LinkedHashMap<>())).put(text(child.get("id")), entry(child, caller, mediaIds));
        }
        Map<String, Object> qcm = find("qcm", number(map(row.get("private")).get("report_of_qcm"), -1));
        if (qcm != null) oEntry.put("aGraph", graph(qcm));
        out.put("oEntry", oEntry);
        return withMedia(out, mediaIds);
    }

    /** Favourites (bFavorite / bUnFavorite) and ratings (bRating + iRating), one per user and entry. */
    private Map<String, Object> like(Map<String, Object> body) {
        long caller = number(requireCaller(body).get("id"), -1);
        String table = text(body.get("sTable"));
        long id = number(body.get("id"), -1);
        Map<String, Object> row = find(table, id);
        if (row == null) throw new Refused(404, "There is no entry " + id + " in " + table + ".");
        String key = table + "/" + id;
        if (truthy(body.get("bRating"))) {
            long stars = number(body.get("iRating"), 0);
            if (!truthy(row.get("bHasRating"))) throw new Refused(422, "This entry cannot be rated.");
            if (stars < 1 || stars > 5) throw new Refused(422, "A rating is 1 to 5 stars.");
            ratings.computeIfAbsent(key, k -> new HashMap<>()).put(caller, stars);
        } else if (truthy(body.get("bFavorite")) || truthy(body.get("bUnFavorite"))) {
            if (!truthy(row.get("bHasFavorite"))) throw new Refused(422, "This entry cannot be a favourite.");
            Set<Long> fans = favorites.computeIfAbsent(key, k -> new HashSet<>());
            if (truthy(body.get("bFavorite"))) fans.add(caller);
            else fans.remove(caller);
        } else {
            throw new Refused(400, "Send bFavorite, bUnFavorite or bRating.");
        }
        return detail(table, id, body);
    }

    /** Adds the caller's message (value.en) to the faq table. */
    private Map<String, Object> addMessage(Map<String, Object> body) {
        Map<String, Object> user = requireCaller(body);
        Map<String, Object> value = map(map(body.get("value")).get("en"));
        String title = text(value.get("title")).trim(), description = text(value.get("description")).trim();
        if (title.isEmpty() || description.isEmpty()) throw new Refused(422, "A message needs a title and a text.");
        List<Map<String, Object>> rows = rows("faq");
        long id = maxId(rows) + 1;
        rows.add(obj("id", id, "id_group", id, "order", id, "title", title, "description_list", description,
                "title_top", title, "title_top_2", "From " + text(user.get("name")), "content", description, "bHasFavorite", true,
                "sObjectType", "faq", "private", obj("ref_table", value.get("ref_table"), "ref_id", value.get("ref_id"), "parent_id", "")));
        return detail("faq", id, body);
    }

    /** Records the caller's answers to a questionnaire, replacing the earlier ones. */
    private Map<String, Object> submitQcm(Map<String, Object> body) {
        long caller = number(requireCaller(body).get("id"), -1);
        Map<String, Object> qcm = find("qcm", number(body.get("id"), -1));
        if (qcm == null) throw new Refused(404, "There is no questionnaire " + text(body.get("id")) + ".");
        if (!(body.get("aValues") instanceof Map)) throw new Refused(400, "aValues must be an object.");
        Map<String, Object> values = map(body.get("aValues"));
        Map<Long, Long> chosen = new HashMap<>();
        for (Map<String, Object> question : children(qcm)) {
            long questionId = number(question.get("id"), -1);
            // A choice question has one true key; a star question sends id-1 to id-n true for n stars.
            long answer = 0;
            for (long n = isStar(question) ? 5 : 4; n >= 1 && answer == 0; n--) {
                if (truthy(values.get(questionId + "-" + n))) answer = n;
            }
            if (answer == 0) throw new Refused(422, "Please answer every question.");
            chosen.put(questionId, answer);
        }
        for (Map.Entry<Long, Long> choice : chosen.entrySet()) {
            answers.computeIfAbsent(choice.getKey(), k -> new HashMap<>()).put(caller, choice.getValue());
        }
        return obj();
    }

    /** Per question the count and share of each answer (right one marked); for stars also mean × 20. */
    private Map<String, Object> graph(Map<String, Object> qcm) {
        Map<String, Object> questions = new LinkedHashMap<>();
        for (Map<String, Object> question : children(qcm)) {
            long questionId = number(question.get("id"), -1);
            boolean star = isStar(question);
            long right = number(map(question.get("private")).get("right"), 0);
            Collection<Long> given = answers.getOrDefault(questionId, new HashMap<>()).values();
            long total = given.size(), sum = 0, hits = 0;
            Map<String, Object> responses = new LinkedHashMap<>();
            for (long n = 1; n <= (star ? 5 : 4); n++) {
                long count = Collections.frequency(given, n);
                sum += n * count;
                hits += n == right ? count : 0;
                String label = star ? n + (n == 1 ? " star" : " stars") : text(question.get("reponse_" + n));
                if (!label.isEmpty()) {
                    responses.put(String.valueOf(n), obj("sTitle", label, "iValue", count,
                            "iPC", total == 0 ? 0f : 100f * count / total, "order", n, "bIsTrue", n == right));
                }
            }
            double mean = total == 0 ? 0 : (double) sum / total;
            String subtitle = star
                    ? String.format(Locale.ROOT, "Average %.1f of 5 stars, %d answers", mean, total)
                    : String.format(Locale.ROOT, "%d answers, %d right", total, hits);
            long goodAverage = star ? Math.round(mean * 20) : (total == 0 ? 0 : Math.round(100.0 * hits / total));
            questions.put(String.valueOf(questionId), obj("title", text(question.get("title")), "sSousTitle", subtitle,
                    "bIsRating", star, "iGoodResponseAverage", goodAverage, "order", number(question.get("order"), 0),
                    "aResponses", responses));
        }
        return obj("1", obj("sTitle", text(qcm.get("title")), "order", 1, "aQuestions", questions));
    }

    private List<Map<String, Object>> rows(String table) {
        if (table.equals("user")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> user : users) {
                rows.add(obj("id", user.get("id"), "order", user.get("id"), "title", user.get("name"), "title_top", user.get("name"),
                        "sObjectType", "user", "private", obj("user_group_id", user.get("group"))));
            }
            return rows;
        }
        return (List<Map<String, Object>>) (List<?>) list(map(tables.get(table)).get("rows"));
    }

    private Map<String, Object> find(String table, long id) {
        return byId(rows(table), id);
    }

    private static Map<String, Object> byId(List<Map<String, Object>> rows, long id) {
        for (Map<String, Object> row : rows) if (number(row.get("id"), -1) == id) return row;
        return null;
    }

    private List<Map<String, Object>> children(Map<String, Object> row) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object key : list(row.get("aKeyChilds"))) {
            Map<String, Object> child = find(text(map(key).get("sTable")), number(map(key).get("id"), -1));
            if (child != null) found.add(child);
        }
        return found;
    }

    /** Each filter must equal the row's private field of that name, or mark it empty. */
    private static boolean matches(Map<String, Object> row, Map<String, Object> q) {
        Map<String, Object> fields = map(row.get("private"));
        for (Map.Entry<String, Object> filter : q.entrySet()) {
            String wanted = text(filter.getValue());
            String actual = text(fields.get(filter.getKey()));
            if (wanted.contains(EMPTY_MARK) ? !actual.isEmpty() : !wanted.equals(actual)) return false;
        }
        return true;
    }

    /** A row as the caller sees it: its fields (lists as maps) with favourite and rating counts. */
    private Map<String, Object> entry(Map<String, Object> row, long caller, Set<Long> mediaIds) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            if (!field.getKey().equals("private")) out.put(field.getKey(), json(field.getValue()));
            if (field.getKey().startsWith("media_id") && field.getValue() instanceof Number) {
                mediaIds.add(number(field.getValue(), -1));
            }
        }
        String key = row.get("sObjectType") + "/" + text(row.get("id"));
        if (truthy(row.get("bHasFavorite"))) {
            Set<Long> fans = favorites.getOrDefault(key, new HashSet<>());
            out.put("bFavorite", fans.contains(caller));
            out.put("bFavoriteInList", fans.contains(caller));
            out.put("iFavorite", fans.size());
        }
        if (truthy(row.get("bHasRating"))) {
            Map<Long, Long> votes = ratings.getOrDefault(key, new HashMap<>());
            long sum = 0;
            for (long stars : votes.values()) sum += stars;
            out.put("iRating", votes.size());
            out.put("iRatingAverage", votes.isEmpty() ? 0f : (float) sum / votes.size());
        }
        return out;
    }

    /** Adds aReferences_media for the media ids seen, with absolute URLs on this server. */
    private Map<String, Object> withMedia(Map<String, Object> out, Set<Long> mediaIds) {
        Map<String, Object> references = new LinkedHashMap<>();
        for (long id : mediaIds) {
            if (media.containsKey(String.valueOf(id))) {
                Map<String, Object> files = new LinkedHashMap<>();
                for (String size : new String[] {"1", "4"}) {
                    files.put(size, obj("sUrl", baseUrl() + "media/" + id + "/" + size + ".png", "sExt", "png"));
                }
                references.put(String.valueOf(id), obj("id", id, "aFiles", files));
            }
        }
        if (!references.isEmpty()) out.put("aReferences_media", references);
        return out;
    }

    private Map<String, Object> caller(Map<String, Object> body) {
        return byId(users, number(body.get("iLoggedUserId"), -1));
    }

    private Map<String, Object> requireCaller(Map<String, Object> body) {
        Map<String, Object> user = caller(body);
        if (user == null) throw new Refused(401, "Please log in first.");
        return user;
    }

    private Map<String, Object> userByMail(String mail) {
        for (Map<String, Object> user : users) if (text(user.get("mail")).equalsIgnoreCase(mail.trim())) return user;
        return null;
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        return obj("id", user.get("id"), "mail", user.get("mail"), "name", user.get("name"));
    }

    private static boolean isStar(Map<String, Object> question) {
        return "*".equals(question.get("reponse_1"));
    }

    private static long maxId(List<Map<String, Object>> rows) {
        long max = 0;
        for (Map<String, Object> row : rows) max = Math.max(max, number(row.get("id"), 0));
        return max;
    }

    /** Lists become maps keyed "1".."n": every collection the app reads is a string-keyed map. */
    private static Object json(Object value) {
        if (!(value instanceof List || value instanceof Map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Object item : list(value)) out.put(String.valueOf(out.size() + 1), json(item));
        for (Map.Entry<String, Object> field : map(value).entrySet()) out.put(field.getKey(), json(field.getValue()));
        return out;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static String text(Object value) {
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(Object value, long fallback) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(text(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean truthy(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        return text(value).equals("1") || text(value).equalsIgnoreCase("true");
    }
}
