package com.jalsano.app;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.interfaces.onModelResponse;
import com.jalsano.app.models.BrandModel;
import com.jalsano.app.models.CategoryModel;
import com.jalsano.app.models.ChoicenessModel;
import com.jalsano.app.models.ContactModel;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.TradeModel;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.network.VolleyParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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

    /** Records which of a model loader's callbacks was called. */
    private <T> IModelResponse<T> loader() {
        return new IModelResponse<T>() {
            @Override
            public void onSuccess(T data, ArrayList<T> list) {
                answer[0] = "onSuccess";
            }

            @Override
            public void onError(String message) {
                answer[0] = "onError";
            }
        };
    }

    private void assertError() {
        waitFor(answered());
        assertEquals("onError", answer[0]);
    }

    @Test
    public void productFailureReachesOnFailure() {
        StubServer.stop();
        new ProductModel().fetchModel(1001, new onModelResponse() {
            @Override
            public void onSuccess(JSONObject object, JSONArray jsonArray) {
                answer[0] = "onSuccess";
            }

            @Override
            public void onFailure(String errorMessage) {
                answer[0] = "onError";
            }
        });
        assertError();
    }

    @Test
    public void productCollectionFailureReachesOnError() {
        StubServer.stop();
        new ProductModel().loadProductCollectionSummary(new HashMap<String, String>(), loader());
        assertError();
    }

    @Test
    public void productCollectionByVolleyParamsFailureReachesOnError() {
        StubServer.stop();
        new ProductModel().fetchCollection(new VolleyParams(), recorder());
        waitFor(answered());
        assertTrue(answer[0] instanceof VolleyError);
    }

    @Test
    public void brandSummaryFailureReachesOnError() {
        StubServer.stop();
        new BrandModel().loadBrandSummaryData(new HashMap<String, String>(), loader());
        assertError();
    }

    @Test
    public void categorySummaryFailureReachesOnError() {
        StubServer.stop();
        new CategoryModel().loadCategoryIndexDataSummary(new HashMap<String, String>(), loader());
        assertError();
    }

    @Test
    public void categoryReplyWithoutDataReachesOnError() throws Exception {
        // one category's own reply is an object without "data"
        CategoryModel model = new CategoryModel();
        Field url = CategoryModel.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(model, url.get(model) + "/41");
        model.loadCategoryIndexDataSimple(loader());
        assertError();
    }

    @Test
    public void themesErrorReachesOnError() {
        // the stub server has no themes
        new ChoicenessModel().loadChoicenessData(loader());
        assertError();
    }

    @Test
    public void contactsFailureReachesOnError() {
        StubServer.stop();
        new ContactModel().loadContacts(loader());
        assertError();
    }

    @Test
    public void userInfoLoggedOutReachesOnError() {
        new SessionModel().loadUserInfo(loader());
        assertError();
    }

    @Test
    public void tradeFailureReachesOnError() {
        StubServer.stop();
        new TradeModel().fetchTrade(36801, loader());
        assertError();
    }

    @Test
    public void returnInfoFailureReachesOnError() {
        StubServer.stop();
        new TradeModel().loadReturnInfoData(36801, 33801, loader());
        assertError();
    }

    @Test
    public void deliveryPriceFailureReachesOnError() {
        StubServer.stop();
        new TradeModel().loadDeliveryPrice(loader());
        assertError();
    }
}
