package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: brands, categories, the operations file (hot words, hot brands) and search
 * suggestions on the TOUCH host.
 */
public class CatalogApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "GET /brands.json", "GET /brands/{id}.json", "GET /categories.json", "GET /categories/{id}.json",
                "GET /operations/read_operations.json", "GET /search.json");
    }

    @Override
    public Object handle(Req r) {
        State state = r.state;
        switch (r.route) {
            case "GET /brands.json":
                return index(r, state.brands, "id", "name", "chinese", "initial");
            case "GET /brands/{id}.json":
                return found(state.brands.get(r.var("id")));
            case "GET /categories.json":
                return index(r, state.categories, "id", "name", "parent_id", "male", "female");
            case "GET /categories/{id}.json": {
                JsonObject c = found(state.categories.get(r.var("id"))).deepCopy();
                JsonObject parent = state.categories.get(c.get("parent_id").getAsInt());
                // level 1: parent_id 1; level 2: no grand_id; level 3: grand_id = its level-1 category
                c.add("grand_id", parent == null || parent.get("parent_id").getAsInt() == 1 ? null : parent.get("parent_id"));
                return c;
            }
            case "GET /operations/read_operations.json":
                return state.operations;
            default:
                return search(state, ProductApi.keyword(r.str("keyword")));
        }
    }

    private static JsonObject found(JsonObject o) {
        if (o == null) {
            throw new Router.HttpError(404);
        }
        return o;
    }

    /**
     * response=summary&ids=..: a bare array in the order of ids (unknown ids left out); otherwise
     * {data:[...]} of all rows sorted by order[...] (response=simple: ids only).
     */
    private static Object index(Req r, Map<Integer, JsonObject> rows, String... fields) {
        String ids = r.str("ids");
        List<JsonObject> list = new ArrayList<>();
        if ("summary".equals(r.str("response")) && ids != null) {
            for (String id : ids.split(",")) {
                JsonObject o = id.trim().matches("\\d+") ? rows.get(Integer.parseInt(id.trim())) : null;
                if (o != null) {
                    list.add(o);
                }
            }
        } else {
            list.addAll(rows.values());
            ProductApi.sort(r.state, list, r.get("order"));
        }
        List<Object> out = new ArrayList<>();
        for (JsonObject o : list) {
            Map<String, Object> m = J.map();
            for (String f : "simple".equals(r.str("response")) ? new String[]{"id"} : fields) {
                m.put(f, o.get(f));
            }
            out.add(m);
        }
        return "summary".equals(r.str("response")) ? out : J.map("data", out);
    }

    private static Object search(State state, String keyword) {
        List<Object> categories = new ArrayList<>();
        List<Object> brands = new ArrayList<>();
        if (keyword != null && !keyword.isEmpty()) {
            String k = keyword.toLowerCase();
            for (JsonObject c : state.categories.values()) {
                if (c.get("name").getAsString().toLowerCase().contains(k)) {
                    categories.add(J.map("id", c.get("id"), "name", c.get("name"), "parent_id", c.get("parent_id")));
                }
            }
            for (JsonObject b : state.brands.values()) {
                boolean chinese = b.get("chinese").getAsString().contains(keyword);
                if (chinese || b.get("name").getAsString().toLowerCase().contains(k)) {
                    brands.add(J.map("id", b.get("id"), "name", b.get(chinese ? "chinese" : "name")));
                }
            }
        }
        return J.map("category_search", categories, "brands_search", brands);
    }
}
