// Stand-in for the moon server and the Earth viewer page, which can't be had here. It computes
// every answer with java.time's HijrahDate and commons-suncalc; only the version list is a file.
package moonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonPhase;
import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.SunTimes;

/**
 * Answers /api/month, /api/MoonDetail, /api/NewMoon, /api/metadata and, as an HTTP proxy
 * target, /cgi-bin/Earth.
 */
public final class MoonServer {
    static final ZoneId PAKISTAN = ZoneId.of("Asia/Karachi");
    static final String[] MONTHS = {"Muharram", "Safar", "Rabi-ul-Awal", "Rabi-us-Sani",
            "Jamadi-ul-Awwal", "Jamadi-us-Sani", "Rajjab", "Shaban", "Ramzan", "Shawwal", "Ziquad",
            "Zilhij"};
    /** Latitude and longitude of each station. */
    static final Map<String, double[]> STATIONS = new LinkedHashMap<>();
    static {
        STATIONS.put("Karachi", new double[] {24.86, 67.01});
        STATIONS.put("Quetta", new double[] {30.18, 66.98});
        STATIONS.put("Lahore", new double[] {31.55, 74.34});
        STATIONS.put("Islamabad", new double[] {33.69, 73.05});
        STATIONS.put("Peshawar", new double[] {34.01, 71.58});
        STATIONS.put("Jiwani", new double[] {25.05, 61.74});
        STATIONS.put("Gilgit", new double[] {35.92, 74.31});
        STATIONS.put("Muzaffarabad", new double[] {34.37, 73.47});
    }
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter EARTH_TIME =
            DateTimeFormatter.ofPattern("HH:mm 'UTC' d MMMM yyyy", Locale.ENGLISH);

    private MoonServer() {
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", MoonServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body;
        String type = "application/json";
        switch (path) {
            case "/api/month": body = month(); break;
            case "/api/MoonDetail": body = moonDetail(query.get("date")); break;
            case "/api/NewMoon":
                body = newMoon(query.get("lunarmonth"), query.get("lunaryear"), query.get("station"));
                break;
            case "/api/metadata": body = metadata(); break;
            case "/cgi-bin/Earth": body = earth(query); type = "text/html"; break;
            default: body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits a query on '&' (the app sends "&&" too), decoding each value. */
    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(
                        pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static String month() {
        HijrahDate today = HijrahDate.now(PAKISTAN);
        return "[" + json("month", MONTHS[today.get(ChronoField.MONTH_OF_YEAR) - 1],
                "year", String.valueOf(today.get(ChronoField.YEAR))) + "]";
    }

    /** The moon at a Pakistan time given as MM-dd-yyyy HH:mm; an empty list if it doesn't parse. */
    static String moonDetail(String date) {
        ZonedDateTime time;
        try {
            time = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm")).atZone(PAKISTAN);
        } catch (RuntimeException e) {
            return "[]";
        }
        HijrahDate lunar = HijrahDate.from(time.toLocalDate());
        String phase = MoonIllumination.compute().on(time).execute().getClosestPhase().name()
                .replace('_', ' ').toLowerCase(Locale.ENGLISH);
        return "[" + json("LunarDate", lunar.get(ChronoField.DAY_OF_MONTH) + "-"
                        + MONTHS[lunar.get(ChronoField.MONTH_OF_YEAR) - 1] + "-" + lunar.get(ChronoField.YEAR),
                "AgeOfMoon", age(lastNewMoon(time), time),
                "MoonPhase", Character.toUpperCase(phase.charAt(0)) + phase.substring(1),
                "Station", "Islamabad") + "]";
    }

    /** The time from one moment to another, as "D days H hours M minutes". */
    static String age(ZonedDateTime from, ZonedDateTime to) {
        long minutes = Duration.between(from, to).toMinutes();
        return minutes / 1440 + " days " + minutes % 1440 / 60 + " hours " + minutes % 60 + " minutes";
    }

    /** The last new moon at or before the given time. */
    static ZonedDateTime lastNewMoon(ZonedDateTime time) {
        ZonedDateTime newMoon = nextPhase(time.minusDays(31), MoonPhase.Phase.NEW_MOON);
        for (ZonedDateTime next; !(next = nextPhase(newMoon.plusHours(1), MoonPhase.Phase.NEW_MOON)).isAfter(time); ) {
            newMoon = next;
        }
        return newMoon;
    }

    static ZonedDateTime nextPhase(ZonedDateTime from, MoonPhase.Phase phase) {
        return MoonPhase.compute().on(from).phase(phase).execute().getTime().withZoneSameInstant(from.getZone());
    }

    /**
     * The first evening after the conjunction that starts the given month, at the station; an
     * empty list for an unknown month, year or station. Visibility rule: at sunset the moon
     * stands at least 5 degrees high and sets at least 40 minutes after the sun.
     */
    static String newMoon(String monthName, String yearText, String station) {
        int month = java.util.Arrays.asList(MONTHS).indexOf(monthName) + 1;
        double[] place = STATIONS.get(station);
        HijrahDate first;
        try {
            first = HijrahDate.of(Integer.parseInt(yearText), month, 1);
        } catch (RuntimeException e) {
            return "[]";
        }
        if (place == null) return "[]";
        ZonedDateTime conjunction = nextPhase(
                LocalDate.from(first).minusDays(3).atStartOfDay(PAKISTAN), MoonPhase.Phase.NEW_MOON);
        ZonedDateTime sunset = sunset(conjunction.toLocalDate(), place);
        if (sunset.isBefore(conjunction)) sunset = sunset(conjunction.toLocalDate().plusDays(1), place);
        ZonedDateTime moonset = MoonTimes.compute().on(sunset.minusHours(2)).at(place[0], place[1])
                .limit(Duration.ofHours(12)).execute().getSet();
        MoonPosition moon = MoonPosition.compute().on(sunset).at(place[0], place[1]).execute();
        SunPosition sun = SunPosition.compute().on(sunset).at(place[0], place[1]).execute();
        MoonIllumination light = MoonIllumination.compute().on(sunset).execute();
        long lag = moonset == null ? 0 : Duration.between(sunset, moonset).toMinutes();
        boolean visible = moon.getAltitude() >= 5 && lag >= 40;
        LocalDate sighting = visible ? sunset.toLocalDate() : sunset.toLocalDate().plusDays(1);
        HijrahDate evening = HijrahDate.from(sunset.toLocalDate());
        int day = evening.get(ChronoField.DAY_OF_MONTH);
        return "[" + json("CityName", station, "Month", monthName, "Year", yearText,
                "ConjunctionDate", conjunction.format(DATE_TIME),
                "ConjunctionTime", conjunction.format(TIME),
                "TimeOfSunset", sunset.format(TIME),
                "TimeOfMoonset", moonset == null ? "" : moonset.format(TIME),
                "AltitudeAtSunset", String.format(Locale.ROOT, "%.1f", moon.getAltitude()),
                "LAG", String.valueOf(lag),
                "DAZ", String.format(Locale.ROOT, "%.1f", Math.abs(moon.getAzimuth() - sun.getAzimuth())),
                "MoonElongation", String.format(Locale.ROOT, "%.1f", light.getElongation()),
                "MoonIllumination", String.format(Locale.ROOT, "%.4f", light.getFraction() * 100),
                "AgeOfNewMoonAtSunsetInMinutes", String.valueOf(Duration.between(conjunction, sunset).toMinutes()),
                "ProbabaleLunarDate", day + (day % 10 == 1 && day != 11 ? "st " : day % 10 == 2 && day != 12 ? "nd " : "th ")
                        + MONTHS[evening.get(ChronoField.MONTH_OF_YEAR) - 1] + " " + evening.get(ChronoField.YEAR) + " AH",
                "ExpectedSightingSolarDate", sighting.atStartOfDay().format(DATE_TIME),
                "VisibilityRemarks", (visible ? "Visible" : "Not visible")
                        + " (rule: altitude at sunset at least 5 degrees and lag at least 40 minutes)",
                "ExpectedFirstOfIslamicMonthSolarDate", sighting.plusDays(1).atStartOfDay().format(DATE_TIME)) + "]";
    }

    static ZonedDateTime sunset(LocalDate date, double[] place) {
        return SunTimes.compute().on(date.atStartOfDay(PAKISTAN)).at(place[0], place[1]).execute().getSet();
    }

    static String metadata() throws IOException {
        try (InputStream in = MoonServer.class.getResourceAsStream("/metadata.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The Earth viewer page: the moon now (date=0) or at the given UTC time (date=1). */
    static String earth(Map<String, String> query) {
        ZonedDateTime time = "1".equals(query.get("date"))
                ? LocalDateTime.parse(query.get("utc"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(ZoneOffset.UTC)
                : ZonedDateTime.now(ZoneOffset.UTC);
        double lat = number(query.get("lat")), lon = number(query.get("lon"));
        MoonPosition position = MoonPosition.compute().on(time).at(lat, lon).execute();
        MoonIllumination light = MoonIllumination.compute().on(time).execute();
        ZonedDateTime newMoon = lastNewMoon(time);
        long lunation = Math.round(Duration.between(ZonedDateTime.of(1923, 1, 17, 2, 41, 0, 0, ZoneOffset.UTC),
                newMoon).toMinutes() / (29.530588853 * 1440)) + 1;
        StringBuilder page = new StringBuilder("<html><body><div class=\"c\">"
                + "<map id=\"zoommap\" name=\"zoommap\"><area shape=\"rect\" coords=\"0,0,320,320\" href=\"#\"></map>"
                + "<table class=\"moon\"><tr><th colspan=\"2\">The Moon at " + time.format(EARTH_TIME) + "</th></tr>");
        row(page, "Age:", age(newMoon, time));
        row(page, "Illuminated fraction:", String.format(Locale.ROOT, "%.1f%%", light.getFraction() * 100));
        row(page, "Distance:", String.format(Locale.ROOT, "%.0f km", position.getDistance()));
        row(page, "Altitude at " + lat + " " + lon + ":", String.format(Locale.ROOT, "%.1f degrees", position.getAltitude()));
        page.append("<tr><th colspan=\"2\">Moon phases</th></tr><tr><th>Last new moon</th><td>")
                .append(newMoon.withZoneSameInstant(ZoneOffset.UTC).format(EARTH_TIME))
                .append("</td><td>Lunation ").append(lunation).append("</td></tr>");
        String[] names = {"First quarter", "Full moon", "Last quarter", "Next new moon"};
        MoonPhase.Phase[] phases = {MoonPhase.Phase.FIRST_QUARTER, MoonPhase.Phase.FULL_MOON,
                MoonPhase.Phase.LAST_QUARTER, MoonPhase.Phase.NEW_MOON};
        for (int i = 0; i < names.length; i++) {
            row(page, names[i], nextPhase(newMoon.plusHours(1), phases[i]).withZoneSameInstant(ZoneOffset.UTC).format(EARTH_TIME));
        }
        return page.append("</table></div></body></html>").toString();
    }

    private static void row(StringBuilder page, String title, String value) {
        page.append("<tr><th>").append(title).append("</th><td>").append(value).append("</td></tr>");
    }

    /** The leading number of a value such as "33.69°". */
    static double number(String value) {
        Matcher m = Pattern.compile("-?[0-9.]+").matcher(value == null ? "" : value);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    /** A JSON object of string values, from name, value pairs. */
    static String json(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"")
                    .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return out.append('}').toString();
    }
}
