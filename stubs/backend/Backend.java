// Stand-in for the app's backend (http(s)://HOST/api.php?go=NAME on the hosts the app names) and for
// the directions web service that GMapV2Direction asks. The JDK's own HTTP server on 127.0.0.1, port 80
// (http) and 443 (https). Users, the atlas and the first finds, tracks and contests come from data.tsv
// beside this file; what the app posts is kept in memory while the process runs.
// Usage: java -cp CLASSES Backend DATA_FILE PKCS12_KEYSTORE PASSWORD (prints "ready" once it serves)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

    static class User { String nick, password, firstName, lastName; boolean blocked; }

    static class Mushroom { String id, name, edible, description; int rgb; }

    static class Track { int id; User user; String name, date, description; List<double[]> points = new ArrayList<>(); }

    static class Attendant { User user; String date; int score; }

    static class Contest { int id, type, score; User creator; String item, date; List<Attendant> attendants = new ArrayList<>(); }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Mushroom> atlas = new LinkedHashMap<>();
    private final List<double[]> markers = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    private final List<Contest> contests = new ArrayList<>();
    private final Map<String, String> recognitions = new HashMap<>();

    Backend(List<String> data) {
        for (String line : data) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "user":
                    User u = new User();
                    u.nick = f[1]; u.password = f[2]; u.firstName = f[3]; u.lastName = f[4]; u.blocked = f[5].equals("1");
                    users.put(u.nick, u);
                    break;
                case "mushroom":
                    Mushroom m = new Mushroom();
                    m.id = f[1]; m.name = f[2]; m.edible = f[3]; m.rgb = Integer.parseInt(f[4], 16); m.description = f[5];
                    atlas.put(m.id, m);
                    break;
                case "marker":
                    markers.add(new double[] { Double.parseDouble(f[1]), Double.parseDouble(f[2]) });
                    break;
                case "track":
                    Track t = addTrack(users.get(f[1]), f[2], f[3], f[4]);
                    for (String point : f[5].split(";"))
                        t.points.add(Arrays.stream(point.split(",")).mapToDouble(Double::parseDouble).toArray());
                    break;
                case "contest":
                    addContest(users.get(f[1]), f[2], LocalDate.now().plusDays(Integer.parseInt(f[3])).toString(),
                            Integer.parseInt(f[4]), Integer.parseInt(f[5]));
                    break;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(Files.readAllLines(Paths.get(args[0])));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress(local, 80), 0), https }) {
            server.createContext("/", backend);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("ready");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] answer;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/api.php"))
                answer = api(query, body, contentType, host).getBytes(StandardCharsets.UTF_8);
            else if (path.equals("/maps/api/directions/xml")) {
                answer = directions(query).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (path.matches("/(photo|thumb)/\\d+\\.png") && atlas.containsKey(path.replaceAll("\\D", ""))) {
                answer = image(atlas.get(path.replaceAll("\\D", "")).rgb, path.startsWith("/photo") ? 240 : 64);
                type = "image/png";
            } else {
                status = 404;
                answer = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private String api(Map<String, String> query, byte[] body, String contentType, String host) {
        String go = query.get("go");
        if (go.equals("recognize_start"))
            return recognize(parts(body, contentType), host);
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        User user = users.get(form.get("username"));
        String userError = userError(form);
        String today = LocalDate.now().toString();
        switch (go) {
            case "login":
                return userError != null ? error(userError) : "{\"error\":false,\"user\":" + json(user) + "}";
            case "atlas_list":
                return "{\"items\":" + list(atlas.values(), m -> json(m, host, null)) + "}";
            case "marker_list":
                double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
                double distance = Double.parseDouble(query.get("distance"));
                List<double[]> near = new ArrayList<>();
                for (double[] marker : markers)
                    if (kilometres(lat, lon, marker[0], marker[1]) <= distance)
                        near.add(marker);
                return "{\"markers\":" + list(near, m -> "{\"latitude\":" + m[0] + ",\"longitude\":" + m[1] + "}") + "}";
            case "raport_add":
                if (userError != null)
                    return error(userError);
                markers.add(new double[] { Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lon")) });
                return "{\"error\":false,\"message\":\"saved\"}";
            case "contest_list":
                List<Contest> listed = new ArrayList<>();
                for (Contest contest : contests)
                    if (status(contest).equals(query.get("status")))
                        listed.add(contest);
                return "{\"contests\":" + list(listed, c -> "{\"id\":" + c.id + ",\"creator\":" + json(c.creator)
                        + ",\"data\":" + quote(c.date) + ",\"type\":" + c.type + ",\"score\":" + c.score + "}") + "}";
            case "contest_add":
                if (userError != null)
                    return error(userError);
                addContest(user, form.get("item"), LocalDate.parse(form.get("data")).toString(),
                        Integer.parseInt(form.get("type")), Integer.parseInt(form.get("score")));
                return "{\"error\":false,\"message\":\"saved\"}";
            case "contest_join":
                if (userError != null)
                    return error(userError);
                Contest joined = contest(form.get("id"));
                if (joined == null || !status(joined).equals("now"))
                    return error("contest is not active");
                Attendant attendant = new Attendant();
                attendant.user = user;
                attendant.date = today;
                attendant.score = Integer.parseInt(form.get("qty"));
                joined.attendants.add(attendant);
                return "{\"error\":false}";
            case "contest_score":
                Contest scored = contest(query.get("id"));
                return "{\"users\":" + list(scored == null ? new ArrayList<Attendant>() : scored.attendants,
                        a -> "{\"user\":" + json(a.user) + ",\"data\":" + quote(a.date) + ",\"score\":" + a.score + "}") + "}";
            case "track_list":
                return "{\"tracks\":" + list(tracks, t -> "{\"id\":\"" + t.id + "\",\"nazwa\":" + quote(t.name) + ",\"user\":"
                        + json(t.user) + ",\"opis\":" + quote(t.description) + ",\"data\":" + quote(t.date) + ",\"punkty\":"
                        + list(t.points, p -> "{\"lat\":\"" + p[0] + "\",\"lon\":\"" + p[1] + "\"}") + "}") + "}";
            case "track_add":
                if (userError != null)
                    return error(userError);
                List<double[]> points = new ArrayList<>();
                for (int i = 0; form.containsKey("punkty[" + i + "][lat]"); i++) {
                    try {
                        points.add(new double[] { Double.parseDouble(form.get("punkty[" + i + "][lat]")),
                                Double.parseDouble(form.get("punkty[" + i + "][lon]")) });
                    } catch (RuntimeException notAPoint) {
                        // a waypoint without numbers is left out
                    }
                }
                if (points.size() < 2)
                    return error("no correct waypoints");
                addTrack(user, form.get("nazwa"), today, form.get("opis")).points.addAll(points);
                return "{\"error\":false,\"message\":\"saved\"}";
            case "recognize_result":
                return recognitions.getOrDefault(query.get("token"), "");
            default:
                return error("unknown call");
        }
    }

    private String userError(Map<String, String> form) {
        String nick = form.get("username"), password = form.get("password");
        if (nick == null || nick.isEmpty())
            return "no username";
        if (password == null || password.isEmpty())
            return "no user password";
        User user = users.get(nick);
        if (user == null || !user.password.equals(password))
            return "bad username or password";
        return user.blocked ? "user blocked" : null;
    }

    private Track addTrack(User user, String name, String date, String description) {
        Track track = new Track();
        track.id = tracks.size() + 1;
        track.user = user;
        track.name = name;
        track.date = date;
        track.description = description;
        tracks.add(track);
        return track;
    }

    private void addContest(User creator, String item, String date, int type, int score) {
        Contest contest = new Contest();
        contest.id = contests.size() + 1;
        contest.creator = creator;
        contest.item = item;
        contest.date = date;
        contest.type = type;
        contest.score = score;
        contests.add(contest);
    }

    private Contest contest(String id) {
        for (Contest contest : contests)
            if (String.valueOf(contest.id).equals(id))
                return contest;
        return null;
    }

    private static String status(Contest contest) {
        int order = contest.date.compareTo(LocalDate.now().toString());
        return order < 0 ? "past" : order == 0 ? "now" : "future";
    }

    // Recognition: each mushroom's accuracy is how close the photos' mean colour lies to its own colour.
    private String recognize(Map<String, byte[]> parts, String host) {
        List<int[]> colours = new ArrayList<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (!part.getKey().startsWith("jpeg_image_"))
                continue;
            try {
                BufferedImage photo = ImageIO.read(new ByteArrayInputStream(part.getValue()));
                if (photo == null)
                    continue;
                long r = 0, g = 0, b = 0, n = (long) photo.getWidth() * photo.getHeight();
                for (int y = 0; y < photo.getHeight(); y++)
                    for (int x = 0; x < photo.getWidth(); x++) {
                        int rgb = photo.getRGB(x, y);
                        r += rgb >> 16 & 255;
                        g += rgb >> 8 & 255;
                        b += rgb & 255;
                    }
                colours.add(new int[] { (int) (r / n), (int) (g / n), (int) (b / n) });
            } catch (IOException notAnImage) {
                // a part that is no image adds nothing
            }
        }
        String token = UUID.randomUUID().toString();
        recognitions.put(token, "{\"items\":" + list(atlas.values(), m -> {
            double sum = 0;
            for (int[] c : colours)
                sum += 1 - Math.sqrt(Math.pow(c[0] - (m.rgb >> 16 & 255), 2) + Math.pow(c[1] - (m.rgb >> 8 & 255), 2)
                        + Math.pow(c[2] - (m.rgb & 255), 2)) / (255 * Math.sqrt(3));
            return json(m, host, (int) Math.round(colours.isEmpty() ? 0 : 100 * sum / colours.size()));
        }) + "}");
        return "{\"token\":" + quote(token) + "}";
    }

    // Directions: along the origin's latitude to the destination's longitude, then to the destination.
    private static String directions(Map<String, String> query) {
        // Unlike the public Directions web service, which follows roads and gives each step a
        // distance, duration and polyline, this answers status OK for any origin and destination,
        // even where no road route exists, and writes only start and end locations.
        String[] from = query.get("origin").split(","), to = query.get("destination").split(",");
        double lat1 = Double.parseDouble(from[0]), lng1 = Double.parseDouble(from[1]);
        double lat2 = Double.parseDouble(to[0]), lng2 = Double.parseDouble(to[1]);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><leg>"
                + step(lat1, lng1, lat1, lng2) + step(lat1, lng2, lat2, lng2) + "</leg></route></DirectionsResponse>";
    }

    private static String step(double lat1, double lng1, double lat2, double lng2) {
        return "<step><start_location><lat>" + lat1 + "</lat><lng>" + lng1 + "</lng></start_location><end_location><lat>"
                + lat2 + "</lat><lng>" + lng2 + "</lng></end_location></step>";
    }

    private static byte[] image(int rgb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size * 2 / 3, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < size; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians(lat1 + lat2) / 2);
        double y = Math.toRadians(lat2 - lat1);
        return 6371 * Math.sqrt(x * x + y * y);
    }

    private static String json(User user) {
        return "{\"nick\":" + quote(user.nick) + ",\"imie\":" + quote(user.firstName) + ",\"nazwisko\":" + quote(user.lastName) + "}";
    }

    private static String json(Mushroom m, String host, Integer accuracy) {
        return "{\"id\":" + quote(m.id) + ",\"nazwa\":" + quote(m.name) + ",\"opis\":" + quote(m.description)
                + ",\"jadalny\":" + quote(m.edible) + ",\"zdjecia\":[" + quote(host + "/photo/" + m.id + ".png")
                + "],\"miniaturki\":[" + quote(host + "/thumb/" + m.id + ".png") + "]"
                + (accuracy == null ? "" : ",\"accuracy\":\"" + accuracy + "\"") + "}";
    }

    private static String error(String message) {
        return "{\"error\":true,\"message\":" + quote(message) + "}";
    }

    private static <T> String list(Iterable<T> items, Function<T, String> toJson) {
        List<String> json = new ArrayList<>();
        for (T item : items)
            json.add(toJson.apply(item));
        return "[" + String.join(",", json) + "]";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray())
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return quoted.append('"').toString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return form;
    }

    // The parts of a multipart/form-data body, by their names.
    private static Map<String, byte[]> parts(byte[] body, String contentType) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        // with a line break in front, the first delimiter reads like the others
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(data, delimiter, start);
            if (next < 0)
                break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            parts.put(name, Arrays.copyOfRange(data, headersEnd + 4, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
