package stubserver;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

/** Backend stand-in: the push message host (MSG /devices.json, /apps/{id}). */
public class MessageApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "POST /devices.json", "GET /apps/{id}");
    }

    @Override
    public Object handle(Req r) {
        if (r.route.equals("GET /apps/{id}")) {
            JsonElement app = r.state.apps.get(r.vars.get("id"));
            if (app == null) {
                throw new Router.HttpError(404);
            }
            return app;
        }
        // one device per push token; user_id "" when logged out
        String token = r.str("token");
        if (token == null || token.isEmpty()) {
            throw new Router.HttpError(422);
        }
        List<Map<String, Object>> rows = r.state.devices.where("token", token);
        Map<String, Object> device = rows.isEmpty() ? r.state.devices.insert(J.map("token", token)) : rows.get(0);
        device.put("app", r.str("app"));
        device.put("version", r.str("version"));
        device.put("user_id", r.str("user_id"));
        device.put("updated_at", J.now());
        return device;
    }
}
