/*
 * Supplies pages for a ConvenientBanner carousel. createView builds one center-cropped network
 * image view, and UpdateUI loads the slide picture into it through the app's shared Volley image
 * loader.
 */
package com.jalsano.app.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.bigkoo.convenientbanner.holder.Holder;
import com.jalsano.app.base.BaseApplication;
import com.jalsano.app.mvpmodels.HomeSlide;

public class HomeBannerHolder implements Holder<HomeSlide> {
    private NetworkImageView mNetworkImageView;

    @Override
    public View createView(Context context) {
        mNetworkImageView = new NetworkImageView(context);
        mNetworkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mNetworkImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, HomeSlide data) {
        // Appends the ".m1000.jpg" size suffix, the one ImageHelper maps to width 1000. createView
        // must have run first, because it sets the field used here.
        mNetworkImageView.setImageUrl(data.getPic() + ".m1000.jpg", BaseApplication.getVolleyImageLoader());
    }
}
