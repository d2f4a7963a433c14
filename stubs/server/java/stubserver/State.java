package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Backend stand-in: everything the server keeps. The catalogue, the data files, the version config
 * and the seed account come from the JSON files in stubs/server/data; the rest is built by requests.
 * Request handlers run one at a time while holding this object's lock.
 */
public class State {

    public static class Account {
        public int id;
        public String phone;
        public String email;
        public String password;
        public String name;
        public String pic;
        /** Key into the seed levels ("1".."5"). */
        public String level = "1";
        /** VIP percent of this user; "" means the level's percent. */
        public String percent = "";
        public List<Map<String, Object>> malls = new ArrayList<>();
        public boolean activated;
        public Integer defaultContactId;
        /** The invite code given at registration (coupon[code]). */
        public String coupon;
        public String createdAt;
    }

    public static class Session {
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public Integer userId;
        public String captcha;
    }

    /** Rows of one kind (JSON objects as maps) with server-assigned ids. */
    public static class Table {
        private int mNextId;
        public final List<Map<String, Object>> rows = new ArrayList<>();

        public Table(int firstId) {
            mNextId = firstId;
        }

        /** A row with the next id, or with the id given in the fields (seed rows). */
        public Map<String, Object> insert(Map<String, Object> fields) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", mNextId);
            row.putAll(fields);
            mNextId = Math.max(mNextId, (Integer) row.get("id") + 1);
            rows.add(row);
            return row;
        }

        public Map<String, Object> find(int id) {
            for (Map<String, Object> row : rows) {
                if (Integer.valueOf(id).equals(row.get("id"))) {
                    return row;
                }
            }
            return null;
        }

        /** Rows whose key has this value (compared as text). */
        public List<Map<String, Object>> where(String key, Object value) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                    out.add(row);
                }
            }
            return out;
        }

        public boolean remove(int id) {
            return rows.remove(find(id));
        }

        /** Rows matching where[k]=v or where[k][]=v... (compared as text; "null" matches null). */
        public static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Object where) {
            List<Map<String, Object>> out = new ArrayList<>(rows);
            if (where instanceof Map) {
                for (Map.Entry<?, ?> w : ((Map<?, ?>) where).entrySet()) {
                    List<?> values = w.getValue() instanceof List ? (List<?>) w.getValue() : Collections.singletonList(w.getValue());
                    for (Iterator<Map<String, Object>> it = out.iterator(); it.hasNext(); ) {
                        if (!values.contains(String.valueOf(it.next().get(w.getKey())))) {
                            it.remove();
                        }
                    }
                }
            }
            return out;
        }

        /** Sorts by each order[k]=asc|desc in turn, comparing the values as text. */
        public static void sort(List<Map<String, Object>> rows, final Object order) {
            if (order instanceof Map) {
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        for (Map.Entry<?, ?> o : ((Map<?, ?>) order).entrySet()) {
                            int c = String.valueOf(a.get(o.getKey())).compareTo(String.valueOf(b.get(o.getKey())));
                            if (c != 0) {
                                return "desc".equals(o.getValue()) ? -c : c;
                            }
                        }
                        return 0;
                    }
                });
            }
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** Last SMS activation code sent to each phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Text of the last captcha drawn. */
    public String captchaText;
    /** Whether registration asks for a captcha (accounts/0.json need_captcha). */
    public boolean needCaptcha;
    private int mNextAccountId = 10001;
    /** The server clock runs this many ms ahead of the machine's (sessions.json current_time); tests move it on. */
    public long clockShift;
    /** Requests ("GET /sessions.json") that the server answers with 503, as if it were down for them; tests add them. */
    public final Set<String> failing = new HashSet<>();

    public final Table carts = new Table(501);
    public final Table favorites = new Table(301);
    public final Table fanships = new Table(201);
    public final Table contacts = new Table(701);
    public final Table trades = new Table(36801);
    /** Trade units by id (each also listed in its trade's "units"), with their return requests. */
    public final Table units = new Table(33801);
    public final Table vouchers = new Table(901);
    /** Voucher events by id; an event with "share" true is the gift for a WeChat share. */
    public final Map<String, JsonObject> events = new LinkedHashMap<>();
    /** resource/pureasbase/buy/options.json: countries, provinces, cities, towns. */
    public final JsonObject areas;
    public final Table devices = new Table(1);

    public final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> brands = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    /** Malls and locations (1 mainland, 2 overseas) by id, as the product page shows them. */
    public final JsonObject malls;
    public final JsonObject locations;
    public final Map<String, JsonObject> levels = new LinkedHashMap<>();
    /** operations/read_operations.json: hot words, hot brands, recommended ids. */
    public final JsonObject operations;
    /** configs/version.json; its entry with id "2" is the Android one. */
    public final JsonObject version;
    /** MSG host apps by id, each with its push token. */
    public final JsonObject apps;
    /** data/common/files/{id}/get */
    public final Map<String, JsonElement> files = new HashMap<>();

    public State() {
        for (JsonElement e : J.read("brands.json").getAsJsonArray()) {
            brands.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : J.read("categories.json").getAsJsonArray()) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        JsonObject catalogue = J.read("products.json").getAsJsonObject();
        malls = catalogue.getAsJsonObject("malls");
        locations = catalogue.getAsJsonObject("locations");
        for (JsonElement e : catalogue.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(p.get("id").getAsInt(), p);
        }
        for (JsonObject p : products.values()) {
            prepare(p);
        }
        operations = J.read("operations.json").getAsJsonObject();
        version = DataApi.resolve(J.read("version.json")).getAsJsonObject();
        apps = J.read("apps.json").getAsJsonObject();
        for (String id : new String[]{"165", "628", "629"}) {
            files.put(id, DataApi.resolve(J.read("files/" + id + ".json")));
        }
        JsonObject seed = J.read("accounts.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("levels").entrySet()) {
            levels.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = J.GSON.fromJson(e, Account.class);
            a.createdAt = J.rel(a.createdAt);
            accounts.put(a.id, a);
            mNextAccountId = Math.max(mNextAccountId, a.id + 1);
        }
        areas = J.read("areas.json").getAsJsonObject();
        JsonObject v = J.read("vouchers.json").getAsJsonObject();
        for (JsonElement e : v.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            for (String k : new String[]{"started_at", "ended_at"}) {
                ev.addProperty(k, J.rel(ev.get(k).getAsString()));
                ev.addProperty(k.equals("started_at") ? "startime" : "endtime", ev.get(k).getAsString().substring(0, 10));
            }
            events.put(ev.get("id").getAsString(), ev);
        }
        for (JsonElement e : v.getAsJsonArray("vouchers")) {
            JsonObject o = e.getAsJsonObject();
            Object user = o.has("user_id") ? o.get("user_id").getAsInt() : null;
            vouchers.insert(J.map("event_id", o.get("event_id").getAsString(), "trade_id", null,
                    "obtained_at", user == null ? null : J.rel(o.get("obtained_at").getAsString()),
                    "event", events.get(o.get("event_id").getAsString()), "code", o.get("code").getAsString(), "user_id", user));
        }
        for (JsonElement e : J.read("trades.json").getAsJsonArray()) {
            TradeApi.seed(this, e.getAsJsonObject());
        }
    }

    /** Fills the defaults and derived fields of a seed product: pictures, attributes, dates, prices. */
    private void prepare(JsonObject p) {
        int id = p.get("id").getAsInt();
        JsonObject defaults = J.GSON.toJsonTree(J.map("category3_id", 0, "mall_id", 1, "location_id", 1, "label", "",
                "prefix", "", "recommend", "", "readings_count", 0, "scarcity", 0, "measure_table", "", "description", "",
                "foreign_payment", false, "minimum_price", null, "multibuy_id", "", "zoom", "", "sell_current", "")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
            if (!p.has(d.getKey())) {
                p.add(d.getKey(), d.getValue());
            }
        }
        int price = p.get("price").getAsInt();
        int discount = p.get("discount").getAsInt();
        p.addProperty("brand_name", brands.get(p.get("brand_id").getAsInt()).get("name").getAsString());
        p.addProperty("percent_text", String.format(java.util.Locale.ROOT, "%.1f折", discount * 10.0 / price));
        p.addProperty("point", discount);
        p.addProperty("major_pic", pic(id, "major_pic", 0));
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject img = new JsonObject();
            img.addProperty("large", pic(id, "large", i));
            img.addProperty("description", "");
            images.add(img);
        }
        p.add("images", images);
        p.addProperty("color_pic", p.has("group") ? pic(id, "color_pic", 0) : "");
        JsonArray values = new JsonArray();
        if (p.has("values")) {
            for (Map.Entry<String, JsonElement> v : p.getAsJsonObject("values").entrySet()) {
                JsonObject a = new JsonObject();
                a.addProperty("attribute_name", v.getKey());
                a.addProperty("content", v.getValue().getAsString());
                values.add(a);
            }
        }
        p.add("values", values);
        long at = System.currentTimeMillis() - p.get("age").getAsLong() * 86400000L - (id % 1000) * 60000L;
        for (String k : new String[]{"arrived_at", "published_at", "created_at", "updated_at"}) {
            p.addProperty(k, J.time(at));
        }
    }

    private static String pic(int id, String kind, int n) {
        return String.format("/image/auction/product/%03d/%03d/%03d/%s/%08x%d.jpg",
                id / 1000000, id / 1000 % 1000, id % 1000, kind, id, n);
    }

    public JsonObject product(int id) {
        return products.get(id);
    }

    /** Stock of a product: the sum of its per-measure counts. */
    public int unsold(JsonObject p) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("measures").entrySet()) {
            n += e.getValue().getAsInt();
        }
        return n;
    }

    public Account accountByLogin(String login) {
        for (Account a : accounts.values()) {
            if (login != null && (login.equals(a.phone) || login.equalsIgnoreCase(a.email))) {
                return a;
            }
        }
        return null;
    }

    public Account createAccount(String phone, String password, String coupon) {
        Account a = new Account();
        a.id = mNextAccountId++;
        a.phone = phone;
        a.password = password;
        a.coupon = coupon;
        a.createdAt = J.now();
        accounts.put(a.id, a);
        return a;
    }

    public Session newSession() {
        Session s = new Session();
        sessions.put(s.token, s);
        return s;
    }

    /** Generates and "sends" a 6-digit activation code: it goes to the log and smsCodes. */
    public String sendSms(String phone) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": 激活码 " + code);
        return code;
    }

    /** Draws a new captcha text for the session; it goes to the log and captchaText. */
    public String newCaptcha(Session s) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        s.captcha = captchaText = b.toString();
        System.out.println("[stub-server] captcha: " + captchaText);
        return captchaText;
    }

    /** A stock change of one size of a product (measure null: the product without sizes). */
    public void stock(JsonObject p, String measure, int delta) {
        JsonObject m = p.getAsJsonObject("measures");
        String key = measure == null ? "" : measure;
        m.addProperty(key, (m.has(key) ? m.get(key).getAsInt() : 0) + delta);
    }

    /**
     * Moves a trade one step: pay to audit (paid) or cancel (stock and vouchers
     * come back), audit to prepare, ship (a tracking number), receive, complete. Tests use it for the
     * back-office moves, e.g. state().moveTrade(id, "ship"). An impossible move is an IllegalStateException.
     */
    public synchronized Map<String, Object> moveTrade(int id, String to) {
        Map<String, Object> t = trades.find(id);
        if (t == null || !canMove(t, to)) {
            throw new IllegalStateException("trade " + id + " cannot go to " + to);
        }
        move(t, to, System.currentTimeMillis());
        return t;
    }

    public static boolean canMove(Map<String, Object> t, String to) {
        return java.util.Arrays.asList("pay>audit", "pay>cancel", "audit>prepare", "prepare>ship", "ship>receive",
                "receive>complete").contains(t.get("status") + ">" + to);
    }

    @SuppressWarnings("unchecked")
    void move(Map<String, Object> t, String to, long at) {
        if (to.equals("cancel")) {
            for (Map<String, Object> u : (List<Map<String, Object>>) t.get("units")) {
                stock(product((Integer) u.get("product_id")), (String) u.get("measure"), 1);
            }
            for (Map<String, Object> v : vouchers.where("trade_id", t.get("id"))) {
                v.put("trade_id", null);
            }
        }
        if (to.equals("ship") && t.get("delivery_identifier") == null) {
            t.put("delivery_identifier", String.format("SF%010d", (Integer) t.get("id") * 7919L));
        }
        t.put("status", to);
        t.put("updated_at", J.iso(at));
        ((List<Object>) t.get("_history")).add(J.map("status", to, "time", J.time(at)));
    }

    /** A trade made as the seed's are (a data/trades.json element), for a test that needs one in some status. */
    public synchronized void addTrade(String seed) {
        TradeApi.seed(this, J.GSON.fromJson(seed, JsonObject.class));
    }

    /** The payment gateway (Alipay, WeChat) took the money for this unpaid trade: its next pay query moves it to audit. */
    public synchronized void markPaid(int id) {
        Map<String, Object> t = trades.find(id);
        if (t == null || !"pay".equals(t.get("status"))) {
            throw new IllegalStateException("trade " + id + " is not waiting for payment");
        }
        t.put("_paid", true);
    }

    /** Back-office move of a return request: audit to receive, transfer, complete; audit or receive to freezed. */
    public synchronized Map<String, Object> moveUnit(int tradeId, int unitId, String to) {
        Map<String, Object> u = units.find(unitId);
        String move = (u == null ? null : u.get("status")) + ">" + to;
        if (u == null || !u.get("trade_id").equals(tradeId) || !java.util.Arrays.asList("audit>receive",
                "receive>transfer", "transfer>complete", "audit>freezed", "receive>freezed").contains(move)) {
            throw new IllegalStateException("unit " + unitId + " cannot go to " + to);
        }
        u.put("status", to);
        return u;
    }
}
