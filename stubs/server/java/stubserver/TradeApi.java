package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Backend stand-in: the logged-in user's orders (auction/trades). Creating one prices its units
 * from the catalogue with a voucher or the VIP percent, adds the delivery fee of data file 628,
 * takes the stock, binds the vouchers and removes the ordered cart rows. Then the status moves
 * (State.moveTrade), payment (express_pay, checkout, the pay queries), delivery
 * steps, and returns of single units.
 */
public class TradeApi implements Router.Handler {
    private static final String[] NULLS = {"checkout_comment", "checkout_name", "checkout_token", "comment",
            "delivery_identifier", "delivery_phone", "delivery_time", "foreign_status", "invoice_content",
            "invoice_delivery_identifier", "invoice_delivery_service", "invoice_title", "invoice_type", "package_content",
            "package_from", "package_to", "payment_identifier", "payment_service", "punishment", "whisper_content",
            "whisper_from", "whisper_style", "whisper_to"};
    private static final String[] RETURN = {"return_bank", "return_branch", "return_account", "return_name",
            "return_phone", "return_province", "return_city"};
    /** Delivery steps by the status reached: address (""/city of the contact for %s) and action. */
    private static final Map<String, String[]> STEPS = new HashMap<>();

    static {
        STEPS.put("pay", new String[]{"", "订单已提交，等待付款"});
        STEPS.put("audit", new String[]{"", "订单已确认，等待审核"});
        STEPS.put("prepare", new String[]{"北京仓库", "仓库正在备货"});
        STEPS.put("ship", new String[]{"北京仓库", "商品已出库，交由%s，运单号%s"});
        STEPS.put("receive", new String[]{"北京转运中心", "快件运输中，即将派送"});
        STEPS.put("complete", new String[]{"%s", "已签收，感谢使用%s"});
        STEPS.put("cancel", new String[]{"", "订单已取消"});
    }

    public void register(Router router) {
        router.on(this, "GET /auction/trades.json", "POST /auction/trades.json", "GET /auction/trades/{id}.json",
                "PUT /auction/trades/{id}/express_pay.json", "GET /auction/trades/{id}/checkout.json",
                "PUT /auction/trades/{id}/alipay_query.json", "PUT /auction/trades/{id}/wechat_query.json",
                "PUT /auction/trades/{id}/wechat_query", "PUT /auction/trades/{id}/unionpay_wap_query.json",
                "PUT /auction/trades/{id}/cancel.json", "PUT /auction/trades/{id}/receive.json",
                "GET /auction/trades/{id}/delivery_query.json", "GET /auction/trades/{tid}/units/{uid}.json",
                "PUT /auction/trades/{tid}/units/{uid}/returning.json");
    }

    @Override
    public Object handle(Req r) {
        State state = r.state;
        long now = System.currentTimeMillis();
        if (r.route.equals("GET /auction/trades.json")) {
            // newest first: trades are kept in the order they were made
            List<Map<String, Object>> rows = State.Table.filter(r.mine(state.trades), r.get("where"));
            Collections.reverse(rows);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : r.page(rows)) {
                out.add(show(t));
            }
            return J.map("trades", out);
        }
        if (r.route.equals("POST /auction/trades.json")) {
            return J.map("trade", show(create(r, now)));
        }
        Map<String, Object> t = r.own(state.trades, r.vars.containsKey("tid") ? "tid" : "id");
        String status = (String) t.get("status");
        switch (r.route) {
            case "PUT /auction/trades/{id}/express_pay.json":
                // cash on delivery: the order goes on to audit unpaid
                if (!status.equals("pay")) {
                    return J.map("error", "订单不是待付款状态");
                }
                t.put("payment_service", "express");
                t.put("delivery_phone", r.str("trade", "delivery_phone"));
                state.move(t, "audit", now);
                break;
            case "GET /auction/trades/{id}/checkout.json": {
                String service = r.str("trade", "payment_service");
                if (!status.equals("pay") || service == null || service.isEmpty()) {
                    throw new Router.HttpError(422);
                }
                t.put("payment_service", service);
                // the order string the payment SDK gets: a stand-in, not signed for any gateway
                return J.map("url", "partner=\"stub-partner\"&out_trade_no=\"" + t.get("identifier") + "\"&subject=\"订单"
                        + t.get("identifier") + "\"&total_fee=\"" + t.get("payment_price") + "\"&payment_type=\"" + service
                        + "\"&sign=\"stub-unsigned\"");
            }
            case "PUT /auction/trades/{id}/cancel.json":
                if (!State.canMove(t, "cancel")) {
                    throw new Router.HttpError(422);
                }
                state.move(t, "cancel", now);
                break;
            case "PUT /auction/trades/{id}/receive.json":
                if (!State.canMove(t, "complete")) {
                    throw new Router.HttpError(422);
                }
                state.move(t, "complete", now);
                break;
            case "GET /auction/trades/{id}/delivery_query.json":
                return J.map("steps", steps(t));
            case "GET /auction/trades/{id}.json":
                break;
            case "GET /auction/trades/{tid}/units/{uid}.json":
                return J.map("unit", unit(r, t));
            case "PUT /auction/trades/{tid}/units/{uid}/returning.json":
                return J.map("unit", returning(r, t));
            default:
                // a pay query: unpaid stays pay; what the gateway took (State.markPaid) moves on
                if (status.equals("pay") && Boolean.TRUE.equals(t.get("_paid"))) {
                    if (t.get("payment_service") == null) {
                        t.put("payment_service", r.path.contains("wechat") ? "wechat" : r.path.contains("union") ? "unionpay_wap" : "alipay_wallet");
                    }
                    t.put("payment_identifier", J.time(now).replaceAll("\\D", "") + t.get("id"));
                    state.move(t, "audit", now);
                }
        }
        return J.map("trade", show(t));
    }

    /** Checks every unit first (product, stock, voucher or percent), then makes the trade and its side effects. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> create(Req r, long now) {
        State state = r.state;
        State.Account a = r.requireUser();
        Map<String, Object> contact = state.contacts.find(r.idOf("trade", "contact", "id"));
        Object given = r.get("units");
        if (contact == null || !contact.get("user_id").equals(a.id) || !(given instanceof List) || ((List<?>) given).isEmpty()) {
            throw new Router.HttpError(422);
        }
        List<Map<String, Object>> units = new ArrayList<>();
        Map<String, Integer> wanted = new HashMap<>();
        Set<Object> bound = new HashSet<>();
        for (Object o : (List<?>) given) {
            Map<String, Object> u = o instanceof Map ? (Map<String, Object>) o : J.map();
            JsonObject p = state.product(toInt(u.get("product_id")));
            String measure = p != null && CartApi.sized(p) ? (String) u.get("measure") : null;
            String key = (p == null ? null : p.get("id")) + "|" + measure;
            wanted.put(key, wanted.containsKey(key) ? wanted.get(key) + 1 : 1);
            JsonElement left = p == null ? null : p.getAsJsonObject("measures").get(measure == null ? "" : measure);
            if (left == null || left.getAsInt() < wanted.get(key)) {
                throw new Router.HttpError(422);
            }
            int discount = p.get("discount").getAsInt();
            int price = discount;
            Object percent = u.get("percent");
            Map<String, Object> voucher = u.get("voucher_id") == null ? null : state.vouchers.find(toInt(u.get("voucher_id")));
            JsonElement min = p.get("minimum_price");
            if ((percent != null || u.get("voucher_id") != null) && !min.isJsonNull() && min.getAsInt() <= discount) {
                throw new Router.HttpError(422);
            }
            if (percent != null) {
                int pc = toInt(percent);
                if (pc <= 0 || pc > vipPercent(state, a, p)) {
                    throw new Router.HttpError(422);
                }
                price = discount * (100 - pc) / 100;
            } else if (u.get("voucher_id") != null) {
                if (!usable(voucher, a, discount, now) || !bound.add(voucher.get("id"))) {
                    throw new Router.HttpError(422);
                }
                price = Math.max(0, discount - ((JsonObject) voucher.get("event")).get("amount").getAsInt());
            }
            units.add(J.map("product_id", p.get("id").getAsInt(), "measure", measure, "discount", discount, "price", price,
                    "percent", percent, "voucher_id", voucher == null ? null : voucher.get("id")));
        }
        Map<String, Object> t = build(state, null, a.id, new LinkedHashMap<>(contact), units, now);
        for (Map<String, Object> u : units) {
            state.stock(state.product((Integer) u.get("product_id")), (String) u.get("measure"), -1);
            if (u.get("voucher_id") != null) {
                state.vouchers.find((Integer) u.get("voucher_id")).put("trade_id", t.get("id"));
            }
            for (Map<String, Object> c : r.mine(state.carts)) {
                if (c.get("product_id").equals(u.get("product_id")) && Objects.equals(c.get("measure"), u.get("measure"))) {
                    state.carts.remove((Integer) c.get("id"));
                    break;
                }
            }
        }
        return t;
    }

    /** A new trade (id null: the next one) in pay with its units (product snapshots), the sums and the delivery fee. */
    private static Map<String, Object> build(State state, Integer id, int userId, Map<String, Object> contact,
                                             List<Map<String, Object>> units, long at) {
        int discounts = 0;
        int prices = 0;
        int location = 1;
        for (Map<String, Object> u : units) {
            discounts += (Integer) u.get("discount");
            prices += (Integer) u.get("price");
            location = Math.max(location, state.product((Integer) u.get("product_id")).get("location_id").getAsInt());
        }
        int fee = 0;
        for (JsonElement e : state.files.get("628").getAsJsonArray()) {
            // the app's rule: the first location-1 entry charges its fee below its free-delivery amount
            JsonObject d = e.getAsJsonObject();
            if (d.get("location_id").getAsInt() == 1) {
                fee = discounts > 0 && d.get("price").getAsInt() > discounts ? d.get("delivery").getAsInt() : 0;
                break;
            }
        }
        List<Object> history = new ArrayList<>();
        history.add(J.map("status", "pay", "time", J.time(at)));
        Map<String, Object> fields = J.map("identifier", null, "status", "pay", "user_id", userId,
                "created_at", J.iso(at), "updated_at", J.iso(at), "price", discounts, "u_price", 0, "balance_price", 0,
                "tax_price", 0, "delivery_price", fee, "payment_price", prices + fee, "location_id", location,
                "delivery_service", "sf", "delivery_service_zh", "顺丰速运", "is_present", false, "contact", contact,
                "units", new ArrayList<Object>(), "_history", history);
        if (id != null) {
            fields.put("id", id);
        }
        Map<String, Object> t = state.trades.insert(fields);
        for (String k : NULLS) {
            t.put(k, null);
        }
        t.put("identifier", J.time(at).substring(0, 10).replace("-", "") + t.get("id"));
        for (Map<String, Object> u : units) {
            JsonObject p = state.product((Integer) u.get("product_id"));
            Map<String, Object> product = J.map();
            for (String k : new String[]{"id", "name", "major_pic", "color_name", "color_pic", "label", "prefix", "foreign_payment"}) {
                product.put(k, p.get(k));
            }
            for (String k : new String[]{"pause_duration", "rate", "started_at", "trade_created_at", "trade_price"}) {
                product.put("hourglass_" + k, null);
            }
            JsonObject c2 = state.categories.get(p.get("category2_id").getAsInt());
            JsonObject b = state.brands.get(p.get("brand_id").getAsInt());
            product.put("category2", c2 == null ? J.map() : J.map("id", c2.get("id"), "name", c2.get("name")));
            product.put("brand", J.map("id", b.get("id"), "name", b.get("name"), "chinese", b.get("chinese")));
            Map<String, Object> row = J.map("trade_id", t.get("id"));
            row.putAll(u);
            row.put("status", null);
            row.put("item", J.map("measure", u.get("measure"), "product", product));
            for (String k : RETURN) {
                row.put(k, null);
            }
            ((List<Object>) t.get("units")).add(state.units.insert(row));
        }
        return t;
    }

    /** A seed trade (data/trades.json): made like an order at created_at (a unit may have a VIP "percent"), then moved on step by step to its status. */
    static void seed(State state, JsonObject s) {
        long at = J.parse(J.rel(s.get("created_at").getAsString()));
        Map<String, Object> contact = J.map("id", 0);
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("contact").entrySet()) {
            contact.put(e.getKey(), e.getValue().getAsString());
        }
        contact.put("updated_at", J.iso(at));
        contact.put("user_id", s.get("user_id").getAsInt());
        List<Map<String, Object>> units = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject();
            int discount = state.product(u.get("product_id").getAsInt()).get("discount").getAsInt();
            // an optional VIP percent, as the order took it
            String percent = u.has("percent") ? u.get("percent").getAsString() : null;
            units.add(J.map("id", u.get("id").getAsInt(), "product_id", u.get("product_id").getAsInt(),
                    "measure", u.get("measure").isJsonNull() ? null : u.get("measure").getAsString(), "discount", discount,
                    "price", percent == null ? discount : discount * (100 - Integer.parseInt(percent)) / 100,
                    "percent", percent, "voucher_id", null));
        }
        Map<String, Object> t = build(state, s.get("id").getAsInt(), s.get("user_id").getAsInt(), contact, units, at);
        t.put("payment_service", s.get("payment_service").getAsString());
        List<String> flow = Arrays.asList("pay", "audit", "prepare", "ship", "receive", "complete");
        for (int i = 1; i <= flow.indexOf(s.get("status").getAsString()); i++) {
            state.move(t, flow.get(i), at + i * 6 * 3600000L);
        }
    }

    /** The shop's VIP percent for this product: the user's (else the level's), at most its mall's. */
    static int vipPercent(State state, State.Account a, JsonObject p) {
        JsonObject level = state.levels.get(a.level);
        int percent = a.percent != null && a.percent.matches("\\d+") ? Integer.parseInt(a.percent) : level.get("percent").getAsInt();
        JsonArray malls = level.getAsJsonArray("malls").deepCopy();
        malls.addAll(J.GSON.toJsonTree(a.malls).getAsJsonArray());
        int mall = 0;
        for (JsonElement m : malls) {
            if (m.getAsJsonObject().get("id").getAsInt() == p.get("mall_id").getAsInt()) {
                mall = m.getAsJsonObject().get("percent").getAsInt();
            }
        }
        return Math.min(percent, mall);
    }

    /** The user's own unbound voucher, its event running, for android, and its limitation reached. */
    private static boolean usable(Map<String, Object> v, State.Account a, int discount, long now) {
        if (v == null || !Integer.valueOf(a.id).equals(v.get("user_id")) || v.get("trade_id") != null) {
            return false;
        }
        JsonObject e = (JsonObject) v.get("event");
        JsonElement clients = e.get("clients");
        return J.parse(e.get("started_at").getAsString()) <= now && J.parse(e.get("ended_at").getAsString()) > now
                && e.get("limitation").getAsInt() <= discount
                && (clients == null || clients.isJsonNull() || clients.getAsJsonArray().contains(new JsonPrimitive("android")));
    }

    /** One step per status the trade went through, oldest first (steps before shipping have no address). */
    @SuppressWarnings("unchecked")
    private static List<Object> steps(Map<String, Object> t) {
        Map<String, Object> c = (Map<String, Object>) t.get("contact");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> h : (List<Map<String, Object>>) t.get("_history")) {
            String[] s = STEPS.get(h.get("status"));
            out.add(J.map("address", String.format(s[0], "" + c.get("city") + c.get("town")), "time", h.get("time"),
                    "action", String.format(s[1], t.get("delivery_service_zh"), t.get("delivery_identifier"))));
        }
        return out;
    }

    private static Map<String, Object> unit(Req r, Map<String, Object> t) {
        Map<String, Object> u = r.state.units.find(r.var("uid"));
        if (u == null || !u.get("trade_id").equals(t.get("id"))) {
            throw new Router.HttpError(404);
        }
        return u;
    }

    /** A return request for a unit of a received or completed trade: a phone, the refund account if given; status audit. */
    private static Map<String, Object> returning(Req r, Map<String, Object> t) {
        Map<String, Object> u = unit(r, t);
        String phone = r.str("unit", "return_phone");
        String province = r.str("unit", "return_province");
        if (!Arrays.asList("receive", "complete").contains(t.get("status")) || u.get("status") != null && !u.get("status").equals("freezed")
                || phone == null || !phone.matches("1\\d{10}")
                || province != null && !ContactApi.inTree(r.state, province, r.str("unit", "return_city"), null)) {
            throw new Router.HttpError(422);
        }
        for (String k : RETURN) {
            u.put(k, r.str("unit", k));
        }
        u.put("status", "audit");
        return u;
    }

    /** The trade as the app reads it: without the server's own keys (those starting with "_"). */
    static Map<String, Object> show(Map<String, Object> t) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : t.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private static int toInt(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
