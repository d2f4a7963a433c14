package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the logged-in user's delivery addresses (auction/contacts, the default one
 * first), the province/city/town tree they are chosen from and the delivery locations. The default
 * address itself is set through users/0.json (SessionApi).
 */
public class ContactApi implements Router.Handler {
    private static final String[] FIELDS = {"name", "mobile", "postcode", "province", "city", "town", "address", "country"};

    public void register(Router router) {
        router.on(this, "GET /auction/contacts.json", "POST /auction/contacts.json", "PUT /auction/contacts/{id}.json",
                "DELETE /auction/contacts/{id}.json", "GET /resource/pureasbase/buy/options.json", "GET /auction/locations.json");
    }

    @Override
    public Object handle(Req r) {
        State state = r.state;
        switch (r.route) {
            case "GET /auction/contacts.json": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : r.mine(state.contacts)) {
                    list.add(c.get("id").equals(r.user().defaultContactId) ? 0 : list.size(), c);
                }
                return J.map("contacts", list);
            }
            case "POST /auction/contacts.json":
                return save(r, null);
            case "PUT /auction/contacts/{id}.json":
                return save(r, r.own(state.contacts, "id"));
            case "DELETE /auction/contacts/{id}.json": {
                Map<String, Object> c = r.own(state.contacts, "id");
                state.contacts.remove((Integer) c.get("id"));
                if (c.get("id").equals(r.user().defaultContactId)) {
                    r.user().defaultContactId = null;
                }
                return c;
            }
            case "GET /resource/pureasbase/buy/options.json":
                // raw UTF-8 without a charset parameter: the app re-decodes this one answer itself
                return new Router.Reply(200, "application/json", J.GSON.toJson(state.areas).getBytes(StandardCharsets.UTF_8));
            default:
                return J.map("locations", values(state.locations));
        }
    }

    /** Checks contact[...] and stores it in the row (null: a new one); answers the row and "contact". */
    private Object save(Req r, Map<String, Object> row) {
        State.Account a = r.requireUser();
        Map<String, Object> c = new LinkedHashMap<>();
        for (String f : FIELDS) {
            String v = r.str("contact", f);
            c.put(f, v == null ? "" : v.trim());
        }
        if (c.get("name").toString().isEmpty() || !c.get("mobile").toString().matches("1\\d{10}")
                || !c.get("postcode").toString().matches("\\d{6}") || c.get("address").toString().isEmpty()
                || !inTree(r.state, (String) c.get("province"), (String) c.get("city"), (String) c.get("town"))) {
            throw new Router.HttpError(422);
        }
        row = row != null ? row : r.state.contacts.insert(J.map("user_id", a.id));
        row.putAll(c);
        row.put("updated_at", J.iso(System.currentTimeMillis()));
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("contact", row);
        return out;
    }

    /** Whether the town lies in the city and the city in the province of the area tree. */
    static boolean inTree(State state, String province, String city, String town) {
        for (JsonElement p : state.areas.getAsJsonArray("countries").get(0).getAsJsonObject().getAsJsonArray("provinces")) {
            if (p.getAsJsonObject().get("name").getAsString().equals(province)) {
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                    if (c.getAsJsonObject().get("name").getAsString().equals(city)) {
                        for (JsonElement t : c.getAsJsonObject().getAsJsonArray("towns")) {
                            if (town == null || t.getAsJsonObject().get("name").getAsString().equals(town)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private static List<Object> values(JsonObject o) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            out.add(e.getValue());
        }
        return out;
    }
}
