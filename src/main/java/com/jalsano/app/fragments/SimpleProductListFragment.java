/*
 * Shows a grid of product summaries for the ids passed in the P_IDS argument. It asks the server
 * through ProductModel for the summary form of those products and fills the grid with
 * ListPageDataAdapter. A tapped item opens SingleProductActivity with that product's id.
 */
package com.jalsano.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.activities.SingleProductActivity;
import com.jalsano.app.adapters.ListPageDataAdapter;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.ChangeActivity;
import com.jalsano.app.utils.Log;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.widget.UnScrollGridView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的商品列表展示
 */
public class SimpleProductListFragment extends Fragment  implements AdapterView.OnItemClickListener {

    private final String TAG = "SimpelProductListFragment";
    public static final String P_IDS = "ids";
    private UnScrollGridView mProductGridView;
    private ListPageDataAdapter mAdapter;
    LinearLayout.LayoutParams mImageViewLayoutParams = null ;
    private int width ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied until
        // the view is added.
        return inflater.inflate(R.layout.fragment_simple_product_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProductGridView = (UnScrollGridView) view.findViewById(R.id.product_list_gridview);
        // Screen width is stored here but is not read again in this class.
        width = MeasureUtil.getScreenWidth(getActivity());
        String ids = getArguments().getString(P_IDS);
        // A null or empty id string only logs an error; no request is made and the grid stays
        // empty.
        if (ids != null && !ids.isEmpty()) {
            loadProduct(ids);
        } else {
            Log.e(TAG, " ids 参数为空");
        }
    }

    private void loadProduct(final String ids) {
        ProductModel productModel = new ProductModel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("response", "summary");
        params.put("ids", ids);

        productModel.fetchCollection(params, new UtilVolley.JsonResponse() {
            @Override
            public void onSuccess(JSONObject response, JSONArray responseArray) {
                // The adapter is built from the response array, not the object.
                mAdapter = new ListPageDataAdapter(getActivity() , responseArray) ;
                mProductGridView.setAdapter(mAdapter);
                // The click listener is set only after data arrives, so mAdapter is always set
                // when onItemClick runs.
                mProductGridView.setOnItemClickListener(SimpleProductListFragment.this);
            }
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jsonObject = (JSONObject) mAdapter.getItem(position);
        try {
            Bundle bundle = new Bundle();
            // The product id is read as a string and converted to an int; a missing "id" key lands
            // in the catch, and nothing opens.
            bundle.putInt("productId", Integer.valueOf(jsonObject.getString("id")));
            ChangeActivity.changeActivity(getActivity(), bundle, SingleProductActivity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
