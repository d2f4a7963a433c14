package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in: one request, with Rails-style nested params (a[b][c], a[], a[][k]) taken from
 * the query string and the form body.
 */
public class Req {
    private static final Pattern HEAD = Pattern.compile("[\\[\\]]*([^\\[\\]]+)\\]*");

    public final State state;
    public final String method;
    public final String path;
    public final Map<String, Object> params;
    public final Map<String, String> vars = new HashMap<>();
    /** The matched route as registered, e.g. "GET /sessions.json". */
    public String route;
    public State.Session session;

    public Req(State state, String method, String path, Map<String, Object> params) {
        this.state = state;
        this.method = method;
        this.path = path;
        this.params = params;
    }

    /** Walks nested params: get("account", "login") for account[login]. */
    public Object get(String... keys) {
        Object o = params;
        for (String k : keys) {
            if (!(o instanceof Map)) {
                return null;
            }
            o = ((Map<?, ?>) o).get(k);
        }
        return o;
    }

    public String str(String... keys) {
        Object o = get(keys);
        return o instanceof String ? (String) o : null;
    }

    /** Values of a[]=..; a single value counts as a list of one. */
    public List<String> list(String... keys) {
        Object o = get(keys);
        List<String> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object v : (List<?>) o) {
                if (v instanceof String) {
                    out.add((String) v);
                }
            }
        } else if (o instanceof String) {
            out.add((String) o);
        }
        return out;
    }

    public int num(String key, int def) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A nested numeric param such as retail_cart[product_id]; -1 when missing or not a number. */
    public int idOf(String... keys) {
        try {
            return Integer.parseInt(str(keys).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** A numeric path variable; anything else is a 404. */
    public int var(String name) {
        try {
            return Integer.parseInt(vars.get(name));
        } catch (NumberFormatException e) {
            throw new Router.HttpError(404);
        }
    }

    /** The logged-in account of this session, or null. */
    public State.Account user() {
        return session == null || session.userId == null ? null : state.accounts.get(session.userId);
    }

    /** The logged-in account; a 401 when the session is anonymous. */
    public State.Account requireUser() {
        State.Account a = user();
        if (a == null) {
            throw new Router.HttpError(401);
        }
        return a;
    }

    /** The logged-in user's rows of a table (by user_id); a 401 when anonymous. */
    public List<Map<String, Object>> mine(State.Table t) {
        return t.where("user_id", requireUser().id);
    }

    /** The row named by a path variable if it is the logged-in user's; else a 401 or 404. */
    public Map<String, Object> own(State.Table t, String var) {
        State.Account a = requireUser();
        Map<String, Object> row = t.find(var(var));
        if (row == null || !String.valueOf(a.id).equals(String.valueOf(row.get("user_id")))) {
            throw new Router.HttpError(404);
        }
        return row;
    }

    /** The page asked by page (1-based) and per_page; all rows when per_page is not given. */
    public <T> List<T> page(List<T> rows) {
        int per = Math.max(1, num("per_page", rows.size()));
        int from = Math.min(rows.size(), (Math.max(1, num("page", 1)) - 1) * per);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + per)));
    }

    /** Parses "k=v&k2=v2" (raw or %-encoded UTF-8, chars taken as bytes) into nested params. */
    public static void parse(String raw, Map<String, Object> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            normalize(into, key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    public static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * When a key already holds a value of another kind, such as a[]=1 after a=1 or a[b]=1 after
     * a[]=1, the pair is dropped silently here, whereas Rails raises a parameter type error for
     * such a request.
     */
    @SuppressWarnings("unchecked")
    static void normalize(Map<String, Object> params, String name, String v) {
        Matcher m = HEAD.matcher(name);
        if (!m.lookingAt()) {
            return;
        }
        String k = m.group(1);
        String after = name.substring(m.end());
        if (after.isEmpty()) {
            params.put(k, v);
        } else if (after.equals("[]")) {
            List<Object> l = listAt(params, k);
            if (l != null) {
                l.add(v);
            }
        } else if (after.startsWith("[]")) {
            String child = after.startsWith("[][") && after.indexOf(']', 3) == after.length() - 1
                    ? after.substring(3, after.length() - 1) : after.substring(2);
            List<Object> l = listAt(params, k);
            if (l == null) {
                return;
            }
            Object last = l.isEmpty() ? null : l.get(l.size() - 1);
            if (last instanceof Map && !hasKey((Map<String, Object>) last, child)) {
                normalize((Map<String, Object>) last, child, v);
            } else {
                Map<String, Object> h = new LinkedHashMap<>();
                normalize(h, child, v);
                l.add(h);
            }
        } else {
            Object sub = params.get(k);
            if (sub == null) {
                sub = new LinkedHashMap<String, Object>();
                params.put(k, sub);
            }
            if (sub instanceof Map) {
                normalize((Map<String, Object>) sub, after, v);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listAt(Map<String, Object> params, String k) {
        Object l = params.get(k);
        if (l == null) {
            l = new ArrayList<Object>();
            params.put(k, l);
        }
        return l instanceof List ? (List<Object>) l : null;
    }

    private static boolean hasKey(Map<String, Object> h, String key) {
        if (key.contains("[]")) {
            return false;
        }
        Object o = h;
        for (String part : key.split("[\\[\\]]+")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!(o instanceof Map) || !((Map<?, ?>) o).containsKey(part)) {
                return false;
            }
            o = ((Map<?, ?>) o).get(part);
        }
        return true;
    }
}
