package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Backend stand-in: the data files (data/common/files/{id}/get: 165 home, 628/629 delivery fees),
 * the version config (configs/version.json) and the APK it names.
 */
public class DataApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "GET /data/common/files/{id}/get", "GET /configs/version.json", "GET /apk/{name}");
    }

    @Override
    public Object handle(Req r) {
        switch (r.route) {
            case "GET /data/common/files/{id}/get": {
                JsonElement file = r.state.files.get(r.vars.get("id"));
                if (file == null) {
                    throw new Router.HttpError(404);
                }
                return file;
            }
            case "GET /configs/version.json":
                return r.state.version;
            default:
                return new Router.Reply(200, "application/vnd.android.package-archive",
                        ("stub apk " + r.vars.get("name")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Seed times "now±N[mhd]" become real times; paths in "url" become absolute on this server.
     * State does this once on loading, so times stay fixed while the state lives.
     */
    static JsonElement resolve(JsonElement e) {
        if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                m.setValue(resolve(m.getValue()));
                if (m.getKey().equals("url") && m.getValue().getAsString().startsWith("/")) {
                    m.setValue(new JsonPrimitive(StubServer.BASE + m.getValue().getAsString()));
                }
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(J.rel(e.getAsString()));
        }
        return e;
    }
}
