/*
 * Checks the delivery-steps screen for one trade. open logs in and builds the KEY_BUNDLE extras
 * from the trade row itself (order id, carrier name, tracking number). It waits until the loading
 * indicator is gone, checks the header and returns the list adapter, whose getView the tests call
 * directly.
 */
package com.jalsano.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalsano.app.activities.ExpressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J19: the delivery steps of an order, as the order list and the order detail open them. */
public class ExpressTest extends AppTestCase {

    private void trade(int id, String status) {
        // Seeds a trade with the given id and status and one line item for product 1008 in size S.
        addTrade(id, status, 3, "{\"id\": 33890, \"product_id\": 1008, \"measure\": \"S\"}");
    }

    /** The steps screen with the extras its callers give (order id, carrier, tracking number), once loaded. */
    private ListAdapter open(int id) {
        login();
        Map<String, Object> t = server.state().trades.find(id);
        Bundle extra = new Bundle();
        extra.putInt("sKEY_ORDER_ID", id);
        extra.putString("sKEY_DELIVERY_NAME", (String) t.get("delivery_service_zh"));
        extra.putString("sKEY_DELIVERY_NUMBER", (String) t.get("delivery_identifier"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressActivity.class).putExtra("KEY_BUNDLE", extra);
        final ExpressActivity steps = Robolectric.buildActivity(ExpressActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return steps.findViewById(R.id.loading_request).getVisibility() == View.GONE;
            }
        });
        assertEquals(t.get("delivery_service_zh"), text(steps.getWindow().getDecorView(), R.id.express_name));
        // A trade with no tracking number yet shows an empty string, not "null".
        assertEquals(t.get("delivery_identifier") == null ? "" : t.get("delivery_identifier"),
                text(steps.getWindow().getDecorView(), R.id.express_id));
        return ((ListView) steps.findViewById(R.id.express_listview)).getAdapter();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void stepsWithAPlaceShowNewestFirst() {
        trade(36890, "receive");
        // Moving the trade on to complete adds later entries to its _history, which the step times
        // are compared against.
        server.state().moveTrade(36890, "complete");
        ListAdapter steps = open(36890);
        // pay and audit have no place; prepare, ship, receive and the signature have
        assertEquals(4, steps.getCount());
        View latest = steps.getView(0, null, null);
        assertEquals("北京市东城区", text(latest, R.id.express_adress));
        List<Map<String, Object>> history = (List<Map<String, Object>>) server.state().trades.find(36890).get("_history");
        // Row 0 is the newest step, matching history entry 5. Row 3 matches entry 2, so entries 2
        // to 5 are shown newest first.
        assertEquals(history.get(5).get("time"), text(latest, R.id.express_time));
        // Only the newest row gets the express_new_icon drawable.
        assertEquals(R.drawable.express_new_icon,
                shadowOf(((android.widget.ImageView) latest.findViewById(R.id.express_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("北京转运中心", text(steps.getView(1, null, null), R.id.express_adress));
        assertEquals("北京仓库", text(steps.getView(3, null, null), R.id.express_adress));
        assertEquals(history.get(2).get("time"), text(steps.getView(3, null, null), R.id.express_time));
    }

    @Test
    public void anOrderNotYetInTheWarehouseHasNoSteps() {
        trade(36890, "audit");
        ListAdapter steps = open(36890);
        // With no placed steps the list still has one row, which carries the no-information
        // message.
        assertEquals(1, steps.getCount());
        assertEquals("抱歉，暂时没有此订单的物流信息", text(steps.getView(0, null, null), R.id.express_adress));
    }
}
