// Stand-in for the taxi web service (WebServices.url / the session ws_url) and the Google Directions
// API, which cannot be had here. JDK only; state is kept in memory.
// The Directions API gets its own plain socket listener: the app sends "waypoints=a|b|" with a raw
// '|', which com.sun.net.httpserver rejects (400, "Bad request URI") before any handler runs.
// It listens on port + 1 (a free port when port is 0); mapApi() names it.
// Run: java stubs/server/TaxiServer.java [port] [special points file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

public class TaxiServer {
    static final String[] TAXI_COLORS = {"red", "yellow", "blue"};
    static final String INTERVAL = "1", COMPANY_PHONE = "03-1234-5678";

    /** Request name of every XML call, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** user_id -> {password, customer_id, user_type, first_name, last_name, company_id, gcm_id, gender_id,
     *  date_of_birth, phone_no, residency_address, office_address, postal_code, email_id}. */
    public final Map<String, String[]> users = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each ride: track_id, customer_id, user_id, start_point, end_point, pickup_type, duration, start_date, end_date. */
    public final List<Map<String, String>> rides = Collections.synchronizedList(new ArrayList<>());
    /** customer_id -> "lat,lng", the last position each driver reported (first reporter first). */
    public final Map<String, String> positions = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Map<String, String>> accidents = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> restarts = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> confirmedBookings = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Open sessions: log_id -> user_id. */
    final Map<String, String> sessions = new HashMap<>();
    final Properties special = new Properties();
    int nextCustomer = 1001, nextLog = 1, nextTrack = 1;
    HttpServer http;
    ServerSocket maps;

    public static TaxiServer start(int port) {
        return start(port, "stubs/server/special_points.properties");
    }

    public static TaxiServer start(int port, String dataFile) {
        TaxiServer s = new TaxiServer();
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            s.special.load(r);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.maps = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        Thread t = new Thread(() -> {
            while (!s.maps.isClosed()) {
                try (Socket c = s.maps.accept()) {
                    serveMaps(c);
                } catch (Exception e) {
                    // closed by stop(), or a broken request
                }
            }
        }, "TaxiServer-maps");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            maps.close();
        } catch (IOException ignored) {
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php";
    }

    public String mapApi() {
        return "http://127.0.0.1:" + maps.getLocalPort() + "/maps/api/directions/json?";
    }

    public static void main(String[] args) {
        TaxiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/special_points.properties");
        System.out.println("WebServices.url    = " + s.url());
        System.out.println("WebServices.mapAPI = " + s.mapApi());
    }

    void handle(HttpExchange ex) throws IOException {
        String reply, type;
        try {
            if (ex.getRequestURI().getPath().startsWith("/maps/api/directions")) {
                type = "application/json; charset=utf-8";
                reply = directions(query(ex.getRequestURI().getRawQuery()));
            } else {
                type = "text/xml; charset=utf-8";
                reply = xmlCall(ex.getRequestBody().readAllBytes());
            }
        } catch (RuntimeException e) {
            type = "text/xml; charset=utf-8";
            reply = fail("Server error: " + e);
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // ---------- XML web service ----------

    String xmlCall(byte[] body) {
        String name;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            NodeList rq = d.getElementsByTagName("request");
            name = rq.getLength() > 0 ? rq.item(0).getTextContent().trim() : "";
            NodeList props = d.getElementsByTagName("property");
            for (int i = 0; i < props.getLength(); i++) {
                Element e = (Element) props.item(i);
                p.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        } catch (Exception e) {
            requests.add("");
            return fail("Bad request: " + e.getMessage());
        }
        requests.add(name);
        synchronized (this) {
            switch (name) {
                case "user_register": return register(p);
                case "user_login": return login(p);
                case "user_logout": return logout(p);
                case "track_data_fetch": return trackDataFetch(p);
                case "register_track": return registerTrack(p);
                case "curr_loc_list": return currLocList(p);
                case "accident_info": accidents.add(p); return ok("");
                case "start_on_error": restarts.add(p); return ok("");
                case "driver_booking_confirm":
                    return confirmedBookings.add(p.getOrDefault("booking_id", "")) ? ok("") : fail("Booking already confirmed");
                default: return fail("Unknown request: " + name);
            }
        }
    }

    String register(Map<String, String> p) {
        String id = p.getOrDefault("user_id", "");
        if (id.isEmpty() || p.getOrDefault("password", "").isEmpty()) return fail("User id and password are required");
        if (users.containsKey(id)) return fail("User id " + id + " is already taken");
        users.put(id, new String[]{p.get("password"), String.valueOf(nextCustomer++), p.getOrDefault("user_type", "2"),
                p.get("first_name"), p.get("last_name"), p.get("company_id"), p.get("gcm_id"), p.get("gender_id"),
                p.get("date_of_birth"), p.get("phone_no"), p.get("residency_address"), p.get("office_address"),
                p.get("postal_code"), p.get("email_id")});
        return session(id);
    }

    String login(Map<String, String> p) {
        String id = p.getOrDefault("user_id", "");
        return checkUser(id, p.get("password")) ? session(id) : fail("Invalid user id or password");
    }

    String session(String id) {
        String[] u = users.get(id);
        String log = String.valueOf(nextLog++);
        sessions.put(log, id);
        return ok(el("customer_id", u[1]) + el("log_id", log) + el("interval", INTERVAL)
                + el("company_phone", COMPANY_PHONE) + el("user_type", u[2]) + el("ws_url", url()));
    }

    String logout(Map<String, String> p) {
        String id = p.getOrDefault("user_id", "");
        if (!checkUser(id, p.get("password")) || !id.equals(sessions.get(p.get("log_id")))) return fail("No open session");
        sessions.remove(p.get("log_id"));
        return ok("");
    }

    boolean checkUser(String id, String password) {
        String[] u = users.get(id);
        return u != null && u[0].equals(password);
    }

    String customerOf(String userId) {
        String[] u = users.get(userId);
        return u == null ? null : u[1];
    }

    String trackDataFetch(Map<String, String> p) {
        String self = customerOf(p.getOrDefault("user_id", ""));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        StringBuilder sb = new StringBuilder();
        synchronized (rides) {
            for (Map<String, String> r : rides) {
                if ("1".equals(p.get("is_today")) && !r.get("start_date").startsWith(today)) continue;
                if ("1".equals(p.get("is_self")) && !r.get("customer_id").equals(self)) continue;
                sb.append("<track_info>").append(el("track_id", r.get("track_id")))
                        .append(el("start_point", r.get("start_point"))).append(el("end_point", r.get("end_point")))
                        .append(el("start_date", r.get("start_date"))).append(el("end_date", r.get("end_date")))
                        .append(el("duration", r.get("duration"))).append(el("pickup_type", r.get("pickup_type")))
                        .append("</track_info>");
            }
        }
        if ("1".equals(p.get("isSplPoints"))) {
            sb.append("<track_point>");
            for (String k : new String[]{"point_A1", "point_A2", "point_A_color", "point_B1", "point_B2", "point_B_color"})
                sb.append(el(k, sp(k)));
            sb.append("</track_point>");
            for (String c : points("circle_points")) sb.append("<circle_info>").append(el("point_circle", c)).append("</circle_info>");
            sb.append(el("circle_radius", sp("circle_radius"))).append(el("circle_color", sp("circle_color")));
            for (String c : points("rational_points")) sb.append("<rational>").append(el("ri_loc", c)).append("</rational>");
            sb.append(el("rational_radius", sp("rational_radius"))).append(el("rational_color", sp("rational_color")));
            sb.append(el("showRational1", sp("showRational1")));
            for (String c : points("rational1_points")) sb.append("<rational1>").append(el("ri_loc", c)).append("</rational1>");
            sb.append(el("rational_radius1", sp("rational_radius1"))).append(el("rational_color1", sp("rational_color1")));
            for (String c : points("route_points")) sb.append("<route_map>").append(el("route_loc", c)).append("</route_map>");
            sb.append(el("showCurrLocation", sp("showCurrLocation")));
            if ("1".equals(sp("showCurrLocation"))) sb.append(otherTaxis(self));
        }
        return ok(sb.toString());
    }

    String registerTrack(Map<String, String> p) {
        String cid = p.getOrDefault("customer_id", "");
        if (cid.isEmpty()) cid = String.valueOf(customerOf(p.getOrDefault("user_id", "")));
        long min;
        try {
            min = Math.round(Double.parseDouble(p.getOrDefault("duration", "0")));
        } catch (NumberFormatException e) {
            min = 0;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        Map<String, String> r = new LinkedHashMap<>();
        r.put("track_id", String.valueOf(nextTrack++));
        r.put("customer_id", cid);
        r.put("user_id", p.getOrDefault("user_id", ""));
        r.put("start_point", p.getOrDefault("start_point", ""));
        r.put("end_point", p.getOrDefault("end_point", ""));
        r.put("pickup_type", p.getOrDefault("pickup_type", "0"));
        r.put("duration", String.valueOf(min));
        r.put("start_date", f.format(new Date(now - min * 60000)));
        r.put("end_date", f.format(new Date(now)));
        rides.add(r);
        return ok(el("track_id", r.get("track_id")));
    }

    String currLocList(Map<String, String> p) {
        String cid = p.getOrDefault("customer_id", "");
        if (cid.isEmpty()) return fail("customer_id is required");
        positions.put(cid, p.getOrDefault("curr_loc", ""));
        return ok(otherTaxis(cid));
    }

    /** A curr_loc for every customer but self that reported a position; colour by order of first report. */
    String otherTaxis(String self) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        synchronized (positions) {
            for (Map.Entry<String, String> e : positions.entrySet()) {
                String color = TAXI_COLORS[i++ % TAXI_COLORS.length];
                if (e.getKey().equals(self)) continue;
                String taxi = e.getKey();
                synchronized (users) {
                    for (Map.Entry<String, String[]> u : users.entrySet())
                        if (u.getValue()[1].equals(e.getKey())) taxi = u.getKey();
                }
                sb.append("<curr_loc>").append(el("id", e.getKey())).append(el("taxi_id", taxi))
                        .append(el("taxi_color", color)).append(el("location", e.getValue())).append("</curr_loc>");
            }
        }
        return sb.toString();
    }

    String sp(String key) {
        return special.getProperty(key, "0").trim();
    }

    List<String> points(String key) {
        List<String> l = new ArrayList<>();
        for (String s : special.getProperty(key, "").split(";")) if (!s.isBlank()) l.add(s.trim());
        return l;
    }

    static String ok(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + el("code", "1") + inner + "</result>";
    }

    static String fail(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + el("code", "0") + el("message", message) + "</result>";
    }

    static String el(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    // ---------- Directions API ----------

    /** One GET per connection: request line, headers up to the blank line, then the JSON reply. */
    static void serveMaps(Socket c) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        String target = in.readLine().split(" ")[1], l;
        while ((l = in.readLine()) != null && !l.isEmpty()) ;
        int q = target.indexOf('?');
        byte[] b = directions(query(q < 0 ? null : target.substring(q + 1))).getBytes(StandardCharsets.UTF_8);
        OutputStream o = c.getOutputStream();
        o.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        o.write(b);
        o.flush();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Straight segments from origin through the waypoints to destination, one step each. */
    static String directions(Map<String, String> q) {
        // Only origin, waypoints and destination are read. Key, mode and every other parameter are
        // ignored, so no request is refused here, whereas the real Directions API answers
        // REQUEST_DENIED when the key is missing or invalid.
        List<double[]> pts = new ArrayList<>();
        try {
            // Only "lat,lng" text parses. An address such as origin=Main Street, which the real
            // API would geocode, or a missing origin or destination makes latLng throw, and the
            // reply becomes INVALID_REQUEST rather than a geocoded route or NOT_FOUND.
            pts.add(latLng(q.get("origin")));
            // The prefixes the real API allows in waypoints are not understood here.
            // "optimize:true" has no comma and fails at a[1], and "via:35.6,139.7" fails in
            // parseDouble, so both give INVALID_REQUEST. Waypoints are also never reordered.
            for (String w : q.getOrDefault("waypoints", "").split("\\|")) if (!w.isBlank()) pts.add(latLng(w));
            pts.add(latLng(q.get("destination")));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        // Any parsable set of points gets status OK, whereas the real API can return ZERO_RESULTS.
        // The reply holds only the status and each step's polyline points; distance, duration,
        // start and end locations, overview_polyline and bounds, which the real API sends, are
        // absent.
        StringBuilder sb = new StringBuilder("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[");
        // Every segment becomes one step inside a single leg. For example, origin, one waypoint
        // and destination give one leg with two steps, whereas the real API returns one leg per
        // stretch between waypoints, two legs here, each with its own steps.
        for (int i = 1; i < pts.size(); i++) {
            String enc = encode(pts.get(i - 1), pts.get(i)).replace("\\", "\\\\");
            sb.append(i > 1 ? "," : "").append("{\"polyline\":{\"points\":\"").append(enc).append("\"}}");
        }
        return sb.append("]}]}]}").toString();
    }

    static double[] latLng(String s) {
        String[] a = s.split(",");
        return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
    }

    /** Google's encoded polyline algorithm. */
    static String encode(double[]... pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - pLat, sb);
            encodeValue(lng - pLng, sb);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
