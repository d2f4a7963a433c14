package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the logged-in user's favourite products (auction/favorites) and followed brands
 * (auction/fanships). Lists filter by where[product_id] / where[brand_id]; adding twice gives the
 * existing row. The favourite calls answer their failures as 200 with "error", which the app reads.
 */
public class FavoriteApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "GET /auction/favorites.json", "POST /auction/favorites.json", "DELETE /auction/favorites/{id}.json",
                "GET /auction/fanships.json", "POST /auction/fanships.json", "DELETE /auction/fanships/{id}.json");
    }

    @Override
    public Object handle(Req r) {
        boolean fav = r.path.startsWith("/auction/favorites");
        State.Table table = fav ? r.state.favorites : r.state.fanships;
        String kind = fav ? "favorite" : "fanship";
        String key = fav ? "product_id" : "brand_id";
        if (r.method.equals("GET")) {
            return J.map(kind + "s", r.page(State.Table.filter(r.mine(table), r.get("where"))));
        }
        List<Map<String, Object>> mine = r.mine(table);
        Map<String, Object> row;
        if (r.method.equals("DELETE")) {
            row = table.find(r.var("id"));
            if (!mine.contains(row)) {
                return fail(fav, 404, "收藏不存在");
            }
            table.remove((Integer) row.get("id"));
        } else {
            int id = r.idOf(kind, key);
            if (fav ? r.state.product(id) == null : r.state.brands.get(id) == null) {
                return fail(fav, 422, "商品不存在");
            }
            List<Map<String, Object>> had = State.Table.filter(mine, J.map(key, String.valueOf(id)));
            row = had.isEmpty() ? table.insert(J.map(key, id, "user_id", r.requireUser().id,
                    "created_at", J.iso(System.currentTimeMillis()))) : had.get(0);
        }
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put(kind, row);
        return out;
    }

    private static Object fail(boolean fav, int status, String message) {
        if (fav) {
            return J.map("error", message);
        }
        throw new Router.HttpError(status);
    }
}
