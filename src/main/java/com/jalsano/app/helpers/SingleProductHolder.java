/*
 * Supplies banner pages for a list of image URLs. The banner calls createView to build a
 * center-cropped NetworkImageView, then UpdateUI to load each page's URL into it through the app's
 * shared Volley ImageLoader.
 */
package com.jalsano.app.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.convenientbanner.holder.Holder;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.widget.CustomPlayVideoView;

public class SingleProductHolder implements Holder<String> {

    private NetworkImageView mNetworkImageView;
    private String mUrl;

    private CustomPlayVideoView playVideoView;

    public SingleProductHolder(String url) {

        mUrl = url;

    }

    @Override
    public View createView(Context context) {
        mNetworkImageView = new NetworkImageView(context);
        mNetworkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return mNetworkImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Depends on createView having run on this holder first, because that is where the view
        // field is set.
        mNetworkImageView.setImageUrl(data, BaseApplication.getVolleyImageLoader());

    }

}
