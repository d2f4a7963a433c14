/*
 * Shows up to eight recommended products. onViewCreated shows the loading view and calls
 * loadProductIds, which requests recommendations through ProductModel. On success, the ids of the
 * first entries in the response's "data" array are joined with commas. That string is passed as
 * the "ids" argument to a SimpleProductListFragment placed into product_list_holder, and the
 * loading view is then hidden. The onError callback changes nothing.
 */
package com.jalsano.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsano.app.R;
import com.jalsano.app.models.ProductModel;
import com.jalsano.app.network.UtilVolley;
import com.jalsano.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment {
	private final String TAG = "RecommendFragment";
	public static final String ARG_TITLE = "title";
	private View mLoading, mProductListHolder;

	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recommend_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		titleView = (TextView) view.findViewById(R.id.empty_title);
		// The title text is always the empty-list tip string.
		titleView.setText(getResources().getString(R.string.list_empty_tip));
		mLoading = view.findViewById(R.id.loading_view);
		mProductListHolder = view.findViewById(R.id.product_list_holder);

		mLoading.setVisibility(View.VISIBLE);

		loadProductIds();

	}
    // loads up to 8 recommended product ids and shows them in a product list
    private void loadProductIds() {
        ProductModel mModel = new ProductModel();

        mModel.getRecommand(new UtilVolley.JsonResponse() {

            @Override
            public void onSuccess(JSONObject response, JSONArray data) {
                try {
                    // If "data" is missing, products stays null. The length() call then throws
                    // into the outer catch, so no list is placed and the loading view stays
                    // visible.
                    JSONArray products = null;
                    try {
                        products = response.getJSONArray("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StringBuilder ids = new StringBuilder();
                    //make it just 8
                    int length = products.length() > 8 ? 8 : products.length();
                    for (int i = 0; i < length; i++) {

                        try {
                            // A failed id read appends nothing, but the comma after it is still
                            // written. For example, ids 4, unreadable and 9 give "4,,9".
                            ids.append(products.getJSONObject(i).getInt("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The comma goes after every entry but the last, so ids 4, 7 and 9 give
                        // "4,7,9". An empty array gives "".
                        if (i != length - 1) ids.append(",");
                    }

                    Log.d(TAG, " ids " + ids);
                    SimpleProductListFragment fragment = new SimpleProductListFragment();
                    Bundle arg = new Bundle();

                    arg.putString("ids", ids.toString());

                    fragment.setArguments(arg);
                    // getFragmentManager() is the host activity's manager, so the list fragment
                    // replaces whatever is in product_list_holder there.
                    getFragmentManager().beginTransaction().replace(R.id.product_list_holder, fragment).commit();
                    mLoading.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }
}
