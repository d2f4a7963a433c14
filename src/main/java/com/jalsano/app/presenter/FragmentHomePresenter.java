/*
 * Loads the home screen from two requests, session data and home data, whose responses are
 * attached to one request manager. The home response shows the banner as soon as its data arrives
 * and keeps that data. The session response keeps the server time. The manager's ready callback
 * then keeps the themes whose time window contains that time, caps them at ten and hands them to
 * the fragment together with the time.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.data.HomeCommon;
import com.jalsano.app.data.HomeThemes;
import com.jalsano.app.datarequest.HomeRequest;
import com.jalsano.app.datarequest.SessionRequest;
import com.jalsano.app.fragments.FragmentHome;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.HomeSlide;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.MeasureUtil;
import com.jalsano.app.utils.UGTime;

import java.util.ArrayList;

public class FragmentHomePresenter {

    private FragmentHome mFragment;
    private MultiRequestManager mMultiRequestManager;
    private MultiRequestCommon mSessionResponse;
    private MultiRequestCommon mHomeResponse;

    private SessionRequest mSessionRequest = new SessionRequest();
    private HomeRequest mHomeRequest = new HomeRequest();
    private IhaveuSession mSessionData;
    private HomeCommon mHomeCommonData;

    public FragmentHomePresenter(FragmentHome fragment) {
        mFragment = fragment;
        init();
    }

    private void init() {
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                // This needs both the session and home responses to have succeeded; a failure of
                // either only ends the loading and says so.
                if (state == MultiRequest.RequestState.ERROR) {
                    mFragment.hideRequestLoading();
                    mFragment.hideRefresh();
                    MeasureToast.showToast("网络错误，请稍候再试");
                    return;
                }
                // The session time is the "now" that every theme window is checked against.
                String sessionTime = mSessionData.getCurrent_time();
                //主界面精选
                ArrayList<HomeThemes> themes = mHomeCommonData.getThemes();
                ArrayList<HomeThemes> tempThemes = new ArrayList<>();
                ArrayList<HomeThemes> extraThemes = new ArrayList<>();
                for(HomeThemes item : themes) {
                    // Both bounds are inclusive; e.g. a theme that ends exactly at the session
                    // time is kept.
                    if (!(UGTime.decodeTime(item.getStart_at()) <= UGTime.decodeTime(sessionTime) && UGTime.decodeTime(item.getEnd_at()) >= UGTime.decodeTime(sessionTime))) {//不在有效期内的专题，移除
                        extraThemes.add(item);
                    }
                }
                themes.removeAll(extraThemes);
                // Only the first ten themes are passed on, in order; e.g. twelve valid themes give
                // items 0 to 9.
                if (themes.size() > 10) {
                    for (int i = 0; i < 10; i++) {
                        tempThemes.add(themes.get(i));
                    }
                } else {
                    tempThemes.addAll(themes);
                }
                mFragment.hideRequestLoading();
                mFragment.hideRefresh();
                mFragment.setThemesList(tempThemes, sessionTime);
            }
        });
        mHomeResponse = new MultiRequestCommon(new IModelResponse<HomeCommon>() {
            @Override
            public void onSuccess(HomeCommon model, ArrayList<HomeCommon> list) {
                // Kept for the ready callback, which reads its themes.
                mHomeCommonData = model;
                //banner
                ArrayList<HomeSlide> slides = model.getSlide();
                ArrayList<HomeSlide> tempSlides = new ArrayList<>();
                int width = MeasureUtil.getScreenWidth();
                // Height is two thirds of the screen width, using integer division; e.g. width
                // 1080 gives 720.
                int height = width * 2 / 3;
                // At most four slides are shown; e.g. six slides give the first four.
                if (slides.size() > 4) {
                    for (int i = 0; i < 4; i++) {
                        tempSlides.add(slides.get(i));
                    }
                    mFragment.setBanner(tempSlides, width, height);
                } else {
                    mFragment.setBanner(slides, width, height);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
        mSessionResponse = new MultiRequestCommon(new IModelResponse<IhaveuSession>() {
            @Override
            public void onSuccess(IhaveuSession model, ArrayList<IhaveuSession> list) {
                mSessionData = model;
            }

            @Override
            public void onError(String msg) {

            }
        });
        mMultiRequestManager.attach(mSessionResponse);
        mMultiRequestManager.attach(mHomeResponse);
    }

    /**
     * Feeds the home response attached in init, whose data the ready callback needs.
     */
    public void getHomeData() {
        mHomeRequest.loadHomeData(mHomeResponse);
    }

    /**
     * Feeds the session response; the ready callback reads its current time.
     */
    public void getSessionData() {
        mSessionRequest.loadSessionData(mSessionResponse);
    }
}
