/*
 * Stands in for the app's content server (Config.API_BASE): every route of
 * com.mivatro.horoscope.utils.ApiEndpointInterface plus the celebrity pictures under
 * images/zodiac_ios/celebs/, answered from apistub/data.json and apistub/celebs/*.png on the class path.
 * Readings are composed from the data file's sentence pieces by sign, date and section; nothing is canned.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server on 127.0.0.1 answering the horoscope API. "Today" is the server's real date.
 * Unknown routes, signs, dates, words and pictures get 404 with a JSON error body; add_device
 * without a uid gets 400.
 */
public class ApiServer implements HttpHandler {

    private static final String API = "/horoscope_api/";
    private static final String PICTURES = "/images/zodiac_ios/celebs/";
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Last day of each month (January first) that still belongs to the earlier sign, as in
     * Methods.getHoroscopeSignIdByDate.
     */
    private static final int[] CUTOFF = {19, 18, 20, 19, 20, 20, 22, 22, 22, 22, 21, 21};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "apistub");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.createContext("/", this);
        server.setExecutor(executor);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks any free port.
     */
    public static ApiServer start(int port) {
        try {
            ApiServer apiServer = new ApiServer(port);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The value for Config.API_BASE, e.g. "http://127.0.0.1:8080/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The parameters add_device has kept for this uid (later calls merged over earlier ones), or null.
     */
    public Map<String, String> device(String uid) {
        synchronized (devices) {
            Map<String, String> kept = devices.get(uid);
            return kept == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(kept));
        }
    }

    public static void main(String[] args) {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(apiServer.baseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new HttpError(405, "only GET is served");
            } else if (path.startsWith(PICTURES)) {
                send(exchange, 200, "image/png", picture(segments(path.substring(PICTURES.length()))));
            } else if (path.startsWith(API)) {
                JsonElement body = route(segments(path.substring(API.length())), query(exchange.getRequestURI().getRawQuery()));
                send(exchange, 200, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            } else {
                throw new HttpError(404, "unknown route");
            }
        } catch (HttpError e) {
            send(exchange, e.status, JSON, gson.toJson(object("error", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, JSON, gson.toJson(object("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement route(String[] s, Map<String, String> query) {
        String name = s.length > 0 ? s[0] : "";
        int n = s.length;
        if (name.equals("daily") && n == 3) return daily(byId("signs", s[1]), date(s[2]), query.get("h"));
        if (name.matches("weekly|monthly|yearly") && n == 2) return period(byId("signs", s[1]), name.replace("ly", ""));
        if (name.equals("full") && n == 2) return full(byId("signs", s[1]));
        if (name.equals("chinese") && n == 3) return chineseDaily(s[1], date(s[2]));
        if (name.equals("chinese_full") && n == 2) return chineseFull(s[1]);
        if (name.equals("chinese_yearly") && n == 2) return period(byId("chinese_signs", s[1]), "year");
        if (name.matches("lovematch|friendmatch") && n == 3)
            return match(name.replace("match", ""), signByName(s[1]), signByName(s[2]));
        if (name.equals("get_celebs") && n == 2) return celebs(s[1], null);
        if (name.equals("get_celebs") && n == 3 && s[1].equals("birthdate")) return celebs(s[1], monthDay(s[2]));
        if (name.equals("dreambook") && n == 2 && s[1].equals("get_letterwords")) return letterWords(query.get("letter"));
        if (name.equals("dreambook") && n == 2 && s[1].equals("get_word")) return word(query.get("word_id"));
        if (name.equals("add_device") && n == 1) return addDevice(query);
        throw new HttpError(404, "unknown route");
    }

    // ---- western and Chinese readings ----

    /**
     * The sections chosen by h for one day. A day after the server's today has no text yet, so its
     * sections come without one, which the app shows as its "no next-day horoscope" alert.
     */
    private JsonObject daily(JsonObject sign, LocalDate date, String h) {
        boolean published = !date.isAfter(LocalDate.now());
        JsonArray sections = new JsonArray();
        for (int num : sectionIds(h)) {
            sections.add(section(num, published ? compose(name(sign) + "|" + date + "|" + num, num, "today", power(sign)) : null));
        }
        return reading(name(sign), null, sections);
    }

    /**
     * The current week, month or year of a western or Chinese sign, with the data's period sections.
     */
    private JsonObject period(JsonObject sign, String period) {
        LocalDate today = LocalDate.now();
        String key = period.equals("week") ? today.get(IsoFields.WEEK_BASED_YEAR) + "-W" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                : period.equals("month") ? today.getYear() + "-" + today.getMonthValue() : String.valueOf(today.getYear());
        JsonArray sections = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("period_sections")) {
            int num = element.getAsInt();
            sections.add(section(num, compose(name(sign) + "|" + key + "|" + num, num, "this " + period, power(sign))));
        }
        return reading(name(sign), null, sections);
    }

    /** The sign's character as HTML text (ProfileFragment shows it through fromHtml). */
    private JsonObject full(JsonObject sign) {
        String element = str(sign, "element");
        List<String> matches = new ArrayList<>();
        for (JsonElement other : data.getAsJsonArray("signs")) {
            if (other != sign && !relation(element, str(other.getAsJsonObject(), "element")).equals("challenge"))
                matches.add(name(other.getAsJsonObject()));
        }
        return reading(name(sign), "<p><b>" + name(sign) + "</b>: " + element + " sign, ruled by " + str(sign, "planet")
                + ".</p><p>" + str(sign, "trait") + "</p><p>" + data.getAsJsonObject("elements").get(element).getAsString()
                + "</p><p>Best matched with " + String.join(", ", matches) + ".</p>", new JsonArray());
    }

    /** One Chinese day: the app reads the text from horoscopes, left out for a day not yet published. */
    private JsonObject chineseDaily(String id, LocalDate date) {
        JsonObject sign = byId("chinese_signs", id);
        String text = date.isAfter(LocalDate.now()) ? null : compose(name(sign) + "|" + date, 1, "today", power(sign));
        return object("id", id, "today", date.toString(), "sign_name", name(sign), "horoscopes", text);
    }

    /** The Chinese sign's character as plain text (the app's list keeps only what follows the last '>'). */
    private JsonObject chineseFull(String id) {
        JsonArray signs = data.getAsJsonArray("chinese_signs");
        JsonObject sign = byId("chinese_signs", id);
        // In the app's order (Dragon first) the traditional trines are the signs four apart.
        int i = Integer.parseInt(id) - 1;
        String best = name(signs.get((i + 4) % 12).getAsJsonObject()) + " and " + name(signs.get((i + 8) % 12).getAsJsonObject());
        return object("id", id, "sign_name", name(sign), "text", str(sign, "trait") + "\n\nBest matched with " + best + ".");
    }

    /** The pair's compatibility from the two signs' elements; the same for either order. */
    private JsonObject match(String type, JsonObject first, JsonObject second) {
        String e1 = str(first, "element");
        String e2 = str(second, "element");
        String relation = relation(e1, e2);
        String pair = name(first).compareTo(name(second)) < 0 ? name(first) + "|" + name(second) : name(second) + "|" + name(first);
        int score = (relation.equals("complement") ? 88 : relation.equals("same") ? 78 : 55) + index(pair + "|" + type, 10);
        return object("name", name(first) + " & " + name(second),
                "text", "<p><b>" + name(first) + " &amp; " + name(second) + "</b> (" + e1 + " and " + e2 + ")</p><p>"
                        + data.getAsJsonObject("matches").getAsJsonObject(type).get(relation).getAsString() + "</p><p>"
                        + (type.equals("love") ? "Love" : "Friendship") + " score: " + score + "%</p>");
    }

    // ---- celebrities ----

    /**
     * Celebrities of a list: today, this_week (Monday to Sunday), this_month, men, women, a sign id
     * "1".."12", or birthdate with the day given. Days compare month and day with the server's date.
     */
    private JsonObject celebs(String x, MonthDay bornOn) {
        int signId = x.matches("\\d{1,2}") ? Integer.parseInt(x) : 0;
        if (bornOn == null && !x.matches("today|this_week|this_month|men|women") && (signId < 1 || signId > 12))
            throw new HttpError(404, "unknown celebrity list " + x);
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("celebs")) {
            JsonObject celeb = element.getAsJsonObject();
            MonthDay born = MonthDay.from(LocalDate.parse(str(celeb, "birth_date")));
            boolean bornThisWeek = false;
            for (int i = 0; i < 7; i++) bornThisWeek |= born.equals(MonthDay.from(monday.plusDays(i)));
            boolean keep = bornOn != null ? born.equals(bornOn)
                    : x.equals("today") ? born.equals(MonthDay.from(today))
                    : x.equals("this_week") ? bornThisWeek
                    : x.equals("this_month") ? born.getMonth() == today.getMonth()
                    : x.equals("men") ? str(celeb, "gender").equals("male")
                    : x.equals("women") ? str(celeb, "gender").equals("female")
                    : signOf(born) == signId;
            if (!keep) continue;
            JsonObject answer = object("name", str(celeb, "name"), "sign_id", String.valueOf(signOf(born)));
            for (String field : new String[]{"birth_date", "pic", "body", "birth_city", "birth_country"})
                answer.addProperty(field, str(celeb, field));
            list.add(answer);
        }
        JsonObject result = new JsonObject();
        result.add("celebs", list);
        return result;
    }

    /** The western sign of a birthday, with the app's cut-off days. */
    static int signOf(MonthDay day) {
        int month = day.getMonthValue();
        int earlier = (month + 8) % 12 + 1;
        return day.getDayOfMonth() <= CUTOFF[month - 1] ? earlier : earlier % 12 + 1;
    }

    private static MonthDay monthDay(String monthDay) {
        try {
            return MonthDay.parse("--" + monthDay);
        } catch (DateTimeException e) {
            throw new HttpError(404, "not a MM-dd birth date: " + monthDay);
        }
    }

    /** The same placeholder picture serves as thumbnail and as big picture. */
    private byte[] picture(String[] s) {
        if (s.length != 2 || !s[0].matches("thumbs|big") || !s[1].matches("[A-Za-z0-9_-]+\\.png"))
            throw new HttpError(404, "unknown picture");
        InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apistub/celebs/" + s[1]);
        if (in == null) throw new HttpError(404, "unknown picture " + s[1]);
        try (InputStream png = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = png.read(buffer)) != -1; ) out.write(buffer, 0, read);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- dream book and devices ----

    /** All words, or those of one letter, sorted; each description is the first sentence of the meaning. */
    private JsonObject letterWords(String letter) {
        if (letter != null && (letter.length() != 1 || !Character.isLetter(letter.charAt(0))))
            throw new HttpError(404, "not a letter: " + letter);
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("words")) {
            JsonObject word = element.getAsJsonObject();
            if (letter == null || str(word, "word").substring(0, 1).equalsIgnoreCase(letter)) words.add(word);
        }
        Collections.sort(words, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, "word").compareToIgnoreCase(str(b, "word"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject word : words) {
            String description = str(word, "description");
            JsonObject item = object("word", str(word, "word"), "description", description.substring(0, description.indexOf('.') + 1));
            item.addProperty("id", word.get("id").getAsLong());
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("letter_words", list);
        return result;
    }

    private JsonObject word(String wordId) {
        for (JsonElement element : data.getAsJsonArray("words")) {
            JsonObject word = element.getAsJsonObject();
            if (word.get("id").getAsString().equals(wordId))
                return object("word", str(word, "word"), "description", str(word, "description"));
        }
        throw new HttpError(404, "unknown word " + wordId);
    }

    /**
     * The app registers one device through three calls with different parameters, so each call is
     * merged over what the uid already has: every value the app sent is kept, the latest winning.
     */
    private JsonObject addDevice(Map<String, String> query) {
        String uid = query.get("uid");
        if (uid == null || uid.isEmpty()) throw new HttpError(400, "uid missing");
        boolean isNew;
        synchronized (devices) {
            isNew = !devices.containsKey(uid);
            if (isNew) devices.put(uid, new LinkedHashMap<String, String>());
            devices.get(uid).putAll(query);
        }
        JsonObject result = object("status", "ok", "uid", uid);
        result.addProperty("new_device", isNew);
        return result;
    }

    // ---- text composition and lookups ----

    /**
     * Three sentences picked from the data's pieces by a stable function of the key, about the
     * section's topic, for a period phrase ("today", "this week") and the sign's power.
     */
    private String compose(String key, int num, String period, String power) {
        String topic = str(data.getAsJsonObject("sections").getAsJsonObject(String.valueOf(num)), "topic");
        StringBuilder text = new StringBuilder();
        for (String pieces : new String[]{"openings", "middles", "closings"}) {
            JsonArray list = data.getAsJsonArray(pieces);
            String sentence = String.format(Locale.US, list.get(index(key + "|" + pieces, list.size())).getAsString(), topic, period, power);
            if (text.length() > 0) text.append(' ');
            text.append(Character.toUpperCase(sentence.charAt(0))).append(sentence.substring(1));
        }
        return text.toString();
    }

    /** A western sign's planet, or a Chinese sign's animal spirit. */
    private static String power(JsonObject sign) {
        return sign.has("planet") ? str(sign, "planet") : "your " + name(sign) + " spirit";
    }

    private static int index(String key, int size) {
        int h = key.hashCode();
        h = (h ^ (h >>> 16)) * 0x45d9f3b;
        h = (h ^ (h >>> 16)) * 0x45d9f3b;
        return ((h ^ (h >>> 16)) & Integer.MAX_VALUE) % size;
    }

    /** The known section ids named in h (";"-separated), in order; the data's default when none is. */
    private Set<Integer> sectionIds(String h) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : h == null ? new String[0] : h.split(";")) {
            String id = part.trim();
            if (id.matches("\\d{1,3}") && data.getAsJsonObject("sections").has(String.valueOf(Integer.parseInt(id))))
                ids.add(Integer.parseInt(id));
        }
        if (ids.isEmpty()) {
            for (JsonElement id : data.getAsJsonArray("default_sections")) ids.add(id.getAsInt());
        }
        return ids;
    }

    private JsonObject section(int num, String text) {
        JsonObject section = object("name", str(data.getAsJsonObject("sections").getAsJsonObject(String.valueOf(num)), "name"), "text", text);
        section.addProperty("num", num);
        return section;
    }

    /** The shape of HoroscopeNormal: the sign's name, an optional text and the sections. */
    private static JsonObject reading(String signName, String text, JsonArray sections) {
        JsonObject reading = object("sign_name", signName, "text", text);
        reading.add("horoscopes", sections);
        return reading;
    }

    /** A JSON object of string properties given as key, value, ...; null values are left out. */
    private static JsonObject object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** Sign id "1".."12" in the data's list "signs" or "chinese_signs". */
    private JsonObject byId(String signs, String id) {
        JsonArray list = data.getAsJsonArray(signs);
        if (!id.matches("\\d{1,2}") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > list.size())
            throw new HttpError(404, "unknown sign " + id);
        return list.get(Integer.parseInt(id) - 1).getAsJsonObject();
    }

    private JsonObject signByName(String signName) {
        for (JsonElement sign : data.getAsJsonArray("signs")) {
            if (name(sign.getAsJsonObject()).equalsIgnoreCase(signName)) return sign.getAsJsonObject();
        }
        throw new HttpError(404, "unknown sign " + signName);
    }

    private static LocalDate date(String date) {
        try {
            return LocalDate.parse(date);
        } catch (DateTimeException e) {
            throw new HttpError(404, "not a yyyy-MM-dd date: " + date);
        }
    }

    /** same, complement (Fire with Air, Earth with Water) or challenge. */
    private static String relation(String e1, String e2) {
        if (e1.equals(e2)) return "same";
        String pair = e1.compareTo(e2) < 0 ? e1 + e2 : e2 + e1;
        return pair.equals("AirFire") || pair.equals("EarthWater") ? "complement" : "challenge";
    }

    private static String name(JsonObject object) {
        return str(object, "name");
    }

    private static String str(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    // ---- HTTP plumbing ----

    private static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        try {
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new HttpError(400, "bad query");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject loadData() throws IOException {
        InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apistub/data.json");
        if (in == null) throw new IOException("apistub/data.json is not on the class path");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonObject.class);
        }
    }

    /** An answer other than 200, with its status. */
    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
