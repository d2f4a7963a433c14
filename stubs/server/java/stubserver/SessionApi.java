package stubserver;

import java.util.Map;

/**
 * Backend stand-in: login sessions (sessions.json, the _ihaveu_session cookie) and the current
 * user (users/0.json).
 */
public class SessionApi implements Router.Handler {

    public void register(Router router) {
        router.on(this, "POST /sessions.json", "GET /sessions.json", "DELETE /sessions/{id}.json",
                "GET /users/{id}.json", "PUT /users/{id}.json");
    }

    @Override
    public Object handle(Req r) {
        switch (r.route) {
            case "POST /sessions.json":
                return login(r);
            case "GET /sessions.json":
                return J.map("current_user", r.session.userId == null ? null : String.valueOf(r.session.userId),
                        "current_time", J.time(System.currentTimeMillis() + r.state.clockShift));
            case "DELETE /sessions/{id}.json":
                // the token dies on the server; the client gets a fresh anonymous one
                r.state.sessions.remove(r.session.token);
                r.session = r.state.newSession();
                return J.map("current_user", null);
            case "GET /users/{id}.json":
                return J.map("user", user(r.state, current(r)));
            default:
                return setDefaultContact(r);
        }
    }

    /** Email or phone plus password; the account must be activated. Failure is account:null. */
    private Object login(Req r) {
        State.Account a = r.state.accountByLogin(r.str("account", "login"));
        if (a == null || !a.activated || !a.password.equals(r.str("account", "password"))) {
            return J.map("account", null);
        }
        r.session.userId = a.id;
        return J.map("account", account(a));
    }

    /** users/0 is the session's user; another id only when it is the session's own. */
    private State.Account current(Req r) {
        State.Account a = r.requireUser();
        int id = r.var("id");
        if (id != 0 && id != a.id) {
            throw new Router.HttpError(404);
        }
        return a;
    }

    private Object setDefaultContact(Req r) {
        State.Account a = current(r);
        Object id = r.get("auction_user", "default_contact_id");
        Map<String, Object> c = id instanceof String ? contactOf(r.state, a, (String) id) : null;
        if (c == null) {
            return J.map("error", "地址不存在");
        }
        a.defaultContactId = (Integer) c.get("id");
        return J.map("user", user(r.state, a));
    }

    private static Map<String, Object> contactOf(State state, State.Account a, String id) {
        try {
            Map<String, Object> c = state.contacts.find(Integer.parseInt(id.trim()));
            return c != null && String.valueOf(a.id).equals(String.valueOf(c.get("user_id"))) ? c : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The account object of the session and account answers. */
    public static Map<String, Object> account(State.Account a) {
        return J.map("id", a.id, "phone", a.phone, "email", a.email, "created_at", a.createdAt,
                "shop_id", null, "is_phone_activated", a.activated);
    }

    /** The user object of users/0.json, with level, malls and default contact. */
    public static Map<String, Object> user(State state, State.Account a) {
        Object contact = a.defaultContactId == null ? null : contactOf(state, a, String.valueOf(a.defaultContactId));
        // code: the user's own invite code, which the gift page's WeChat share link carries
        return J.map("id", a.id, "name", a.name, "pic", a.pic, "code", "U" + a.id,
                "account", J.map("email", a.email, "phone", a.phone, "created_at", a.createdAt, "shop_id", null),
                "auction_user", J.map("percent", a.percent, "malls", a.malls,
                        "level", state.levels.get(a.level), "default_contact", contact));
    }
}
