package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in: maps "METHOD /path/{var}.json" routes to the API class that registered them.
 * The handler switches on {@link Req#route}, which is the route string as registered.
 */
public class Router {

    public interface Handler {
        /** Returns a {@link Reply} or any object that is sent as JSON. */
        Object handle(Req r) throws Exception;
    }

    /** A raw reply: status, content type and bytes. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by handlers for a non-2xx answer (401, 404, 422...). */
    public static class HttpError extends RuntimeException {
        public final int status;

        public HttpError(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private static class Route {
        String method;
        String route;
        Pattern pattern;
        List<String> vars = new ArrayList<>();
        Handler handler;
    }

    private final List<Route> mRoutes = new ArrayList<>();

    /** Registers routes such as "GET /products/{id}.json" for one handler. */
    public void on(Handler handler, String... routes) {
        for (String route : routes) {
            Route r = new Route();
            int sp = route.indexOf(' ');
            r.method = route.substring(0, sp);
            r.route = route;
            r.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(route.substring(sp + 1));
            int last = 0;
            String path = route.substring(sp + 1);
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+?)");
                r.vars.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            r.pattern = Pattern.compile(regex.toString());
            mRoutes.add(r);
        }
    }

    public Object dispatch(Req req) throws Exception {
        for (Route r : mRoutes) {
            Matcher m = r.pattern.matcher(req.path);
            if (r.method.equals(req.method) && m.matches()) {
                for (int i = 0; i < r.vars.size(); i++) {
                    req.vars.put(r.vars.get(i), m.group(i + 1));
                }
                req.route = r.route;
                return r.handler.handle(req);
            }
        }
        throw new HttpError(404);
    }
}
