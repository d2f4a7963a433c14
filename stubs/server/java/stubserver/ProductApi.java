package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the product catalogue (TOUCH products.json, products/{id}.json and EPM
 * view_units.json). Lists are filtered, sorted, faceted and paged from the request's where[...],
 * values[...], keyword, order[...], page and per_page.
 */
public class ProductApi implements Router.Handler {
    private static final String[] SUMMARY = {"id", "name", "brand_name", "brand_id", "major_pic", "price", "discount",
            "percent_text", "prefix", "label", "location_id", "mall_id", "category1_id", "color_name", "minimum_price",
            "foreign_payment", "updated_at", "target", "multibuy_id", "point", "zoom", "sell_current"};
    /** Price facet ranges on the selling price (discount). */
    private static final int[][] PRICES = {{0, 199}, {200, 499}, {500, 999}, {1000, 2999}, {3000, 9999}, {10000, 99999}};

    public void register(Router router) {
        router.on(this, "GET /products.json", "GET /products/{id}.json", "GET /api/products/view_units.json");
    }

    @Override
    public Object handle(Req r) {
        State state = r.state;
        switch (r.route) {
            case "GET /products.json":
                return "summary".equals(r.str("response")) ? byIds(state, r.str("ids")) : list(r);
            case "GET /products/{id}.json": {
                JsonObject p = state.product(r.var("id"));
                return p == null ? J.map("error", "not found") : complete(state, p);
            }
            default: {
                // other products of the same first-level category
                JsonObject p = state.product(r.num("product_id", -1));
                List<Object> infos = new ArrayList<>();
                for (JsonObject o : state.products.values()) {
                    if (p != null && o != p && infos.size() < 8 && o.get("category1_id").equals(p.get("category1_id"))) {
                        infos.add(J.map("id", o.get("id"), "name", o.get("name"), "major_pic", o.get("major_pic"),
                                "discount", o.get("discount")));
                    }
                }
                return J.map("product_infos", infos);
            }
        }
    }

    private Object list(Req r) {
        State state = r.state;
        String keyword = keyword(r.str("keyword"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : state.products.values()) {
            if (matches(state, p, r.get("where"), r.get("values"), keyword)) {
                found.add(p);
            }
        }
        sort(state, found, r.get("order"));
        int perPage = Math.max(1, r.num("per_page", 20));
        int from = Math.min(found.size(), (Math.max(1, r.num("page", 1)) - 1) * perPage);
        List<Object> data = new ArrayList<>();
        for (JsonObject p : found.subList(from, Math.min(found.size(), from + perPage))) {
            data.add("simple".equals(r.str("response")) ? J.map("id", p.get("id"), "updated_at", p.get("updated_at"))
                    : summary(state, p));
        }
        String facet = "true".equals(r.str("filter")) ? J.GSON.toJson(facets(state, found)) : null;
        return J.map("data", data, "products_facet", facet, "count", found.size());
    }

    /** response=summary: one element per id, in the given order, repeats kept, unknown ids left out. */
    private static List<Object> byIds(State state, String ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject p = id.trim().matches("\\d+") ? state.product(Integer.parseInt(id.trim())) : null;
            if (p != null) {
                out.add(summary(state, p));
            }
        }
        return out;
    }

    public static Map<String, Object> summary(State state, JsonObject p) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : SUMMARY) {
            m.put(k, p.get(k));
        }
        m.put("unsold_count", state.unsold(p));
        m.put("measures_unsold_count", J.GSON.toJson(p.get("measures")));
        m.put("published", true);
        return m;
    }

    public static Map<String, Object> complete(State state, JsonObject p) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!e.getKey().equals("measures") && !e.getKey().equals("group") && !e.getKey().equals("age")) {
                m.put(e.getKey(), e.getValue());
            }
        }
        m.putAll(summary(state, p));
        JsonObject c2 = state.categories.get(p.get("category2_id").getAsInt());
        JsonObject brand = state.brands.get(p.get("brand_id").getAsInt());
        m.put("brand", J.map("id", brand.get("id"), "name", brand.get("name"), "chinese", brand.get("chinese"),
                "initial", brand.get("initial"), "description", brand.get("description")));
        m.put("category1", state.categories.get(p.get("category1_id").getAsInt()));
        m.put("category2", c2 == null ? J.map("measure_properties", "") : J.map("id", c2.get("id"), "name", c2.get("name"),
                "measure_properties", c2.has("measure_properties") ? c2.get("measure_properties") : ""));
        m.put("mall", state.malls.get(p.get("mall_id").getAsString()));
        m.put("location", state.locations.get(p.get("location_id").getAsString()));
        List<Object> relate = new ArrayList<>();
        StringBuilder ids = new StringBuilder();
        for (JsonObject o : state.products.values()) {
            if (o != p && p.has("group") && p.get("group").equals(o.get("group"))) {
                relate.add(J.map("id", o.get("id"), "color_pic", o.get("color_pic")));
                ids.append(ids.length() == 0 ? "" : ",").append(o.get("id").getAsInt());
            }
        }
        m.put("relate_products", relate);
        m.put("relate_product_ids", ids.toString());
        m.put("image_id", p.get("id"));
        for (String k : new String[]{"match_products", "videos", "multibuy"}) {
            m.put(k, new ArrayList<Object>());
        }
        for (String k : new String[]{"match_product_ids", "video_id", "fitting_pic", "spec_pic", "match_pic", "measure_style",
                "measure_description", "original_price", "u_upper_limit", "u_lower_limit"}) {
            m.put(k, "");
        }
        return m;
    }

    /** The app may send the keyword URL-encoded once more than the transport does. */
    static String keyword(String k) {
        for (int i = 0; k != null && i < 3 && k.matches("(?s).*%[0-9A-Fa-f]{2}.*"); i++) {
            k = Req.decode(k);
        }
        return k == null ? null : k.trim();
    }

    private static boolean matches(State state, JsonObject p, Object where, Object values, String keyword) {
        if (where instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) where).entrySet()) {
                List<String> have = fieldValues(state, p, (String) e.getKey());
                Object cond = e.getValue();
                if (have == null || "".equals(cond)) {
                    continue;
                }
                if (cond instanceof List) {
                    boolean any = ((List<?>) cond).isEmpty();
                    for (Object c : (List<?>) cond) {
                        any |= c instanceof Map ? compare(have, (Map<?, ?>) c) : oneOf(have, (String) c, e.getKey());
                    }
                    if (!any) {
                        return false;
                    }
                } else if (cond instanceof Map ? !compare(have, (Map<?, ?>) cond) : !have.contains(cond)) {
                    return false;
                }
            }
        }
        if (values instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                if (!(e.getValue() instanceof List)) {
                    continue;
                }
                boolean any = false;
                for (JsonElement v : p.getAsJsonArray("values")) {
                    JsonObject a = v.getAsJsonObject();
                    any |= a.get("attribute_name").getAsString().equals(e.getKey())
                            && ((List<?>) e.getValue()).contains(a.get("content").getAsString());
                }
                if (!any) {
                    return false;
                }
            }
        }
        if (keyword != null && !keyword.isEmpty()) {
            String text = (p.get("name").getAsString() + " " + p.get("brand_name").getAsString() + " "
                    + state.brands.get(p.get("brand_id").getAsInt()).get("chinese").getAsString() + " "
                    + p.get("color_name").getAsString() + " " + p.get("label").getAsString() + " "
                    + p.get("target").getAsString() + " " + categoryNames(state, p)).toLowerCase();
            for (String word : keyword.toLowerCase().split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String categoryNames(State state, JsonObject p) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"category1_id", "category2_id", "category3_id"}) {
            JsonObject c = state.categories.get(p.get(k).getAsInt());
            b.append(c == null ? "" : c.get("name").getAsString() + " ");
        }
        return b.toString();
    }

    /** where[f][]=v; a price value "a,b" or "a-b" is a range. */
    private static boolean oneOf(List<String> have, String v, Object field) {
        String[] range = v.split("[,-]");
        if ("price".equals(field) && range.length == 2) {
            return compare(have, J.map("gteq", range[0], "lteq", range[1]));
        }
        return have.contains(v);
    }

    /** gt / gteq / lt / lteq against numbers or dates; empty bounds are ignored. */
    private static boolean compare(List<String> have, Map<?, ?> ops) {
        if (have.isEmpty()) {
            return false;
        }
        for (Map.Entry<?, ?> op : ops.entrySet()) {
            if (!(op.getValue() instanceof String) || ((String) op.getValue()).trim().isEmpty()) {
                continue;
            }
            int c = compareValues(sortKey(have.get(0)), sortKey((String) op.getValue()));
            String o = String.valueOf(op.getKey());
            if (o.equals("gt") && c <= 0 || o.equals("gteq") && c < 0 || o.equals("lt") && c >= 0 || o.equals("lteq") && c > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A product's values for a where/order/facet field, or null for a field products don't have.
     * price is the selling price; color is the colour name; measure lists the sizes in stock.
     */
    static List<String> fieldValues(State state, JsonObject p, String f) {
        List<String> out = new ArrayList<>();
        if (f.equals("unsold_count")) {
            out.add(String.valueOf(state.unsold(p)));
        } else if (f.equals("price")) {
            out.add(p.get("discount").getAsString());
        } else if (f.equals("color")) {
            out.add(p.get("color_name").getAsString());
        } else if (f.equals("percent")) {
            out.add(String.valueOf(p.get("discount").getAsDouble() / p.get("price").getAsDouble()));
        } else if (f.equals("measure")) {
            for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("measures").entrySet()) {
                if (!e.getKey().isEmpty() && e.getValue().getAsInt() > 0) {
                    out.add(e.getKey());
                }
            }
        } else if (f.equals("fv")) {
            for (JsonElement v : p.getAsJsonArray("values")) {
                out.add(v.getAsJsonObject().get("content").getAsString());
            }
        } else if (!p.has(f) || !p.get(f).isJsonPrimitive()) {
            return null;
        } else {
            out.add(p.get(f).getAsString());
        }
        return out;
    }

    /** Dates and numbers compare by value, other text as text. */
    private static Object sortKey(String v) {
        if (v.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return (double) J.parse(v);
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static int compareValues(Object a, Object b) {
        if (a instanceof Double && b instanceof Double) {
            return ((Double) a).compareTo((Double) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Sorts by each order[field]=asc|desc in the order given (stable; seed order otherwise). */
    static void sort(final State state, List<JsonObject> list, Object order) {
        if (!(order instanceof Map)) {
            return;
        }
        final Map<?, ?> orders = (Map<?, ?>) order;
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (Map.Entry<?, ?> o : orders.entrySet()) {
                    String f = (String) o.getKey();
                    List<String> va = a.has("measures") ? fieldValues(state, a, f) : plain(a, f);
                    List<String> vb = b.has("measures") ? fieldValues(state, b, f) : plain(b, f);
                    if (va == null || vb == null || va.isEmpty() || vb.isEmpty()) {
                        continue;
                    }
                    int c = compareValues(sortKey(va.get(0)), sortKey(vb.get(0)));
                    if (c != 0) {
                        return "desc".equalsIgnoreCase(String.valueOf(o.getValue())) ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static List<String> plain(JsonObject o, String f) {
        return o.has(f) && o.get(f).isJsonPrimitive() ? Collections.singletonList(o.get(f).getAsString()) : null;
    }

    /** Facet counts over the filtered products; a key only when it has entries. */
    private static Map<String, Object> facets(State state, List<JsonObject> found) {
        Map<String, Object> f = new LinkedHashMap<>();
        for (String k : new String[]{"brand_id", "category1_id", "category2_id", "category3_id", "target", "color", "measure"}) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject p : found) {
                for (String v : fieldValues(state, p, k)) {
                    if (!v.equals("0")) {
                        counts.put(v, counts.containsKey(v) ? counts.get(v) + 1 : 1);
                    }
                }
            }
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                items.add(J.map("value", k.endsWith("_id") ? Integer.valueOf(e.getKey()) : e.getKey(), "count", e.getValue()));
            }
            if (!items.isEmpty()) {
                f.put(k, items);
            }
        }
        List<Object> prices = new ArrayList<>();
        for (int[] range : PRICES) {
            int n = 0;
            for (JsonObject p : found) {
                int d = p.get("discount").getAsInt();
                n += d >= range[0] && d <= range[1] ? 1 : 0;
            }
            if (n > 0) {
                prices.add(J.map("value", range, "count", n));
            }
        }
        if (!prices.isEmpty()) {
            f.put("price", prices);
        }
        Map<String, Map<String, Integer>> groups = new LinkedHashMap<>();
        for (JsonObject p : found) {
            for (JsonElement v : p.getAsJsonArray("values")) {
                String name = v.getAsJsonObject().get("attribute_name").getAsString();
                String content = v.getAsJsonObject().get("content").getAsString();
                if (!groups.containsKey(name)) {
                    groups.put(name, new LinkedHashMap<String, Integer>());
                }
                Map<String, Integer> g = groups.get(name);
                g.put(content, g.containsKey(content) ? g.get(content) + 1 : 1);
            }
        }
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> g : groups.entrySet()) {
            List<Object> options = new ArrayList<>();
            for (Map.Entry<String, Integer> o : g.getValue().entrySet()) {
                options.add(J.map("value", o.getKey(), "count", o.getValue()));
            }
            values.add(J.map("name", g.getKey(), "options", options));
        }
        if (!values.isEmpty()) {
            f.put("values", values);
        }
        return f;
    }
}
