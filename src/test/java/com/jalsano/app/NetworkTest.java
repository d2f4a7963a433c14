package com.jalsano.app;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.UtilVolley;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network layer as InitActivity uses it: SessionModel through UtilVolley. */
public class NetworkTest extends AppTestCase {

    private final Object[] answer = new Object[1];

    private UtilVolley.JsonResponse recorder() {
        return new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject object, JSONArray array) {
                answer[0] = object;
            }

            @Override
            public void onError(VolleyError error) {
                answer[0] = error;
            }
        };
    }

    private Callable<Boolean> answered() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        };
    }

    @Test
    public void sessionAnswerParsesAsInitActivityReadsIt() {
        new SessionModel().getSession(recorder());
        waitFor(answered());
        IhaveuSession session = new Gson().fromJson(answer[0].toString(), IhaveuSession.class);
        assertNull(session.getCurrent_user());
        assertNotNull(session.getdate());
    }

    @Test
    public void errorAnswerReachesOnError() {
        // users/0.json needs a logged-in session
        new SessionModel().seeUser(0, recorder());
        waitFor(answered());
        assertTrue(answer[0] instanceof VolleyError);
    }
}
