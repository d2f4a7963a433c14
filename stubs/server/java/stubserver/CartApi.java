package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in: the logged-in user's cart (retail/carts). One row is one unit of a product in
 * a size; ordered rows leave the cart when the trade is created (TradeApi).
 */
public class CartApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "GET /retail/carts.json", "POST /retail/carts.json", "DELETE /retail/carts/{id}.json");
    }

    @Override
    public Object handle(Req r) {
        switch (r.route) {
            case "GET /retail/carts.json":
                return J.map("retail_carts", r.page(r.mine(r.state.carts)));
            case "POST /retail/carts.json":
                return add(r);
            default: {
                Map<String, Object> row = r.own(r.state.carts, "id");
                r.state.carts.remove((Integer) row.get("id"));
                return row;
            }
        }
    }

    /** The product must exist; a product with sizes needs one of its sizes, one without takes none. */
    private Object add(Req r) {
        State.Account a = r.requireUser();
        JsonObject p = r.state.product(r.idOf("retail_cart", "product_id"));
        String measure = r.str("retail_cart", "measure");
        if (p == null) {
            throw new Router.HttpError(422);
        }
        if (!sized(p)) {
            measure = null;
        } else if (measure == null || !p.getAsJsonObject("measures").has(measure)) {
            throw new Router.HttpError(422);
        }
        Map<String, Object> row = r.state.carts.insert(J.map("product_id", p.get("id").getAsInt(), "measure", measure,
                "client", r.str("retail_cart", "client"), "user_id", a.id, "created_at", J.iso(System.currentTimeMillis())));
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("retail_cart", row);
        return out;
    }

    /** Whether the product comes in sizes (its stock is not kept under the one key ""). */
    static boolean sized(JsonObject p) {
        return !p.getAsJsonObject("measures").has("");
    }
}
