/*
 * Base fragment that keeps a page name and a deep-link string, both empty until set, and shows or
 * hides two overlays, the request and handle loading views, which it looks up in the host
 * activity's layout rather than in the fragment's own view.
 */
package com.jalsano.app.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalsano.app.R;

public class BaseFragment extends Fragment {

    public final String TAG = "BaseFragment";

    protected String mPageName;
    protected String mPageDeepLink;

    public BaseFragment() {
        mPageName = "";
        mPageDeepLink = "";
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public String getPageName() {
        return mPageName;
    }

    public void setPageDeepLink(String deepLink) {
        mPageDeepLink = deepLink;
    }

    public String getPageDeepLink() {
        return mPageDeepLink;
    }

    /**
     * Needs an attached activity whose layout has this view; clearing the click listener leaves no
     * handler on the overlay.
     */
    public void showRequestLoading() {
        View view = getActivity().findViewById(R.id.loading_request);
        view.setOnClickListener(null);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception while hiding, such as when the fragment has no activity or the view is
     * missing, is caught and ignored, so a late hide call does nothing.
     */
    public void hideRequestLoading() {
        try {
            View view = getActivity().findViewById(R.id.loading_request);
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void showHandleLoading() {
        View view = getActivity().findViewById(R.id.loading_handle);
        view.setOnClickListener(null);
        view.setVisibility(View.VISIBLE);
    }

    public void hideHandleLoading() {
        try {
            View view = getActivity().findViewById(R.id.loading_handle);
            view.setOnClickListener(null);
            view.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}
