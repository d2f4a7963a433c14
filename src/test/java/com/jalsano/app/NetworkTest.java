/*
 * Calls the app's models against the stub server and checks that each answer reaches the right
 * callback: success hands over the JSON object, and errors or an unreachable server reach onError,
 * onFailure or an Answer whose text starts with "error". recorder writes into the shared answer
 * array and answered polls it, so each test reads answer[0] only after waitFor(answered()). One
 * test redirects a model's url field with pointAt to get a reply of the wrong shape.
 */
package com.jalsano.app;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.base.AppConfig;
import com.jalsano.app.interfaces.onModelResponse;
import com.jalsano.app.models.BrandModel;
import com.jalsano.app.models.CategoryModel;
import com.jalsano.app.models.ChoicenessModel;
import com.jalsano.app.models.ContactModel;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.TradeModel;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.CategoryIndex;
import com.jalsano.app.mvpmodels.Choiceness;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network layer as InitActivity uses it: SessionModel through UtilVolley. */
public class NetworkTest extends AppTestCase {

    /**
     * A one-element array lets the anonymous callbacks write it. Null means no answer yet, and an
     * error stores the VolleyError so that tests can tell the two outcomes apart with instanceof.
     */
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
        // Parses the object through Gson the way InitActivity does; a logged-out session has no
        // current user.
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

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void failedLoadsReachTheirCallers() {
        // With the server stopped, every request below fails.
        StubServer.stop();
        final String[] product = new String[1];
        new ProductModel().fetchModel(1001, new onModelResponse() {
            @Override
            public void onSuccess(JSONObject object, JSONArray jsonArray) {
                product[0] = "onSuccess";
            }

            @Override
            public void onFailure(String errorMessage) {
                product[0] = "onFailure";
            }
        });
        new ProductModel().fetchCollection(new VolleyParams(), recorder());
        Answer[] answers = {new Answer(), new Answer(), new Answer(), new Answer(), new Answer(), new Answer(), new Answer()};
        new ProductModel().loadProductCollectionSummary(new HashMap<String, String>(), answers[0]);
        new BrandModel().loadBrandSummaryData(new HashMap<String, String>(), answers[1]);
        new CategoryModel().loadCategoryIndexDataSummary(new HashMap<String, String>(), answers[2]);
        new ContactModel().loadContacts(answers[3]);
        new TradeModel().fetchTrade(36801, answers[4]);
        new TradeModel().loadReturnInfoData(36801, 33801, answers[5]);
        new TradeModel().loadDeliveryPrice(answers[6]);
        // Each Answer's text must start with "error", and that text is also the assertion's
        // failure message.
        for (Answer answer : answers) {
            assertTrue(answer.get(), answer.get().startsWith("error"));
        }
        // Only the fetchCollection recorder is waited for, and it must hold a VolleyError.
        waitFor(answered());
        assertTrue(answer[0] instanceof VolleyError);
        assertEquals("onFailure", product[0]);
    }

    @Test
    public void badRepliesReachOnError() throws Exception {
        // one category's own reply is an object without "data"
        CategoryModel category = new CategoryModel();
        // pointAt replaces the model's url field so that it asks for category 41 alone.
        pointAt(category, "url", AppConfig.getTouchHost() + "categories/41");
        Answer<CategoryIndex> categories = new Answer<CategoryIndex>();
        category.loadCategoryIndexDataSimple(categories);
        // the stub server has no themes
        Answer<Choiceness> themes = new Answer<Choiceness>();
        new ChoicenessModel().loadChoicenessData(themes);
        // users/0.json needs a logged-in session
        Answer<User> user = new Answer<User>();
        new SessionModel().loadUserInfo(user);
        assertTrue(categories.get().startsWith("error"));
        assertTrue(themes.get().startsWith("error"));
        assertTrue(user.get().startsWith("error"));
    }
}
