package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the logged-in user's vouchers (auction/vouchers: list, redeem a code) and the
 * voucher a WeChat share of the gift page gives once (core/users/{id}/wechat_share.json). A voucher
 * is a seed row with a code, owned (user_id) once redeemed; a trade binds it (trade_id, TradeApi).
 */
public class VoucherApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "GET /auction/vouchers.json", "PUT /auction/vouchers/{id}.json", "POST /core/users/{id}/wechat_share.json");
    }

    @Override
    public Object handle(Req r) {
        State state = r.state;
        State.Account a = r.requireUser();
        long now = System.currentTimeMillis();
        switch (r.route) {
            case "GET /auction/vouchers.json": {
                List<Map<String, Object>> list = State.Table.filter(r.mine(state.vouchers), r.get("where"));
                State.Table.sort(list, r.get("order"));
                return J.map("vouchers", r.page(list));
            }
            case "PUT /auction/vouchers/{id}.json": {
                // the path id is fixed (1); voucher[code] names the voucher, unowned and not expired
                String code = r.str("voucher", "code");
                for (Map<String, Object> v : state.vouchers.rows) {
                    if (code != null && code.trim().equalsIgnoreCase((String) v.get("code")) && v.get("user_id") == null
                            && J.parse(((JsonObject) v.get("event")).get("ended_at").getAsString()) > now) {
                        v.put("user_id", a.id);
                        v.put("obtained_at", J.time(now));
                        return J.map("voucher", v);
                    }
                }
                throw new Router.HttpError(422);
            }
            default:
                // the share event's voucher, once per user and while the event runs
                for (JsonObject e : state.events.values()) {
                    if (e.has("share") && e.get("share").getAsBoolean() && J.parse(e.get("started_at").getAsString()) <= now
                            && J.parse(e.get("ended_at").getAsString()) > now
                            && State.Table.filter(r.mine(state.vouchers), J.map("event_id", e.get("id").getAsString())).isEmpty()) {
                        return J.map("voucher", state.vouchers.insert(J.map("event_id", e.get("id").getAsString(), "trade_id", null,
                                "obtained_at", J.time(now), "event", e, "code", null, "user_id", a.id)));
                    }
                }
                return J.map("voucher", null);
        }
    }
}
