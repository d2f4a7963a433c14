package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Backend stand-in: JSON and time helpers. Times are Asia/Shanghai. */
public class J {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final Pattern REL = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?))?(?:\\.\\d+)?\\s*(Z|[+-]?\\d{2}:?\\d{2})?");

    /** map("k", v, "k2", v2...) keeping the order. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Reads a seed file from the classpath resource folder /server/. */
    public static JsonElement read(String name) {
        InputStream in = J.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IllegalStateException("missing seed data /server/" + name);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String time(long millis) {
        return PLAIN.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    /** "yyyy-MM-ddTHH:mm:ss+08:00" */
    public static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** Seed times written as "now", "now-2h", "now+5d" (m, h, d) become real times; others stay. */
    public static String rel(String s) {
        Matcher m = REL.matcher(s);
        if (!m.matches()) {
            return s;
        }
        long off = 0;
        if (m.group(1) != null) {
            long unit = m.group(2).equals("m") ? 60000L : m.group(2).equals("h") ? 3600000L : 86400000L;
            off = Long.parseLong(m.group(1)) * unit;
        }
        return time(System.currentTimeMillis() + off);
    }

    /** Parses the dates the app sends or the server wrote; -1 when it is not a date. */
    public static long parse(String s) {
        Matcher m = s == null ? null : DATE.matcher(s.trim());
        if (m == null || !m.lookingAt()) {
            return -1;
        }
        LocalDateTime t = m.group(2) == null ? LocalDate.parse(m.group(1)).atStartOfDay()
                : LocalDateTime.parse(m.group(1) + "T" + (m.group(2).length() == 5 ? m.group(2) + ":00" : m.group(2)));
        String z = m.group(3);
        if (z == null) {
            return t.atZone(ZONE).toInstant().toEpochMilli();
        }
        if (z.equals("Z")) {
            return t.toInstant(ZoneOffset.UTC).toEpochMilli();
        }
        z = z.replace(":", "");
        int sign = z.startsWith("-") ? -1 : 1;
        z = z.replaceAll("[+-]", "");
        int secs = sign * (Integer.parseInt(z.substring(0, 2)) * 3600 + Integer.parseInt(z.substring(2)) * 60);
        return t.toInstant(ZoneOffset.ofTotalSeconds(secs)).toEpochMilli();
    }
}
