/*
 * Drives the flash-sale list screen in two stages. getHomeData shows loading and starts the home
 * and session requests; their responses store HomeCommon and IhaveuSession data, and the manager
 * attached to both calls onReady once they finish, which converts the session time and calls
 * activity.setData. The screen then picks a sale period through setCurrentHomeFlashfSale, and
 * getProductSummaryData sends that period's ids to the product list request, whose result goes
 * straight to the activity. The methods that read the flash-sale list need the home data to have
 * arrived first.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.activities.SecondKillListActivity;
import com.jalsano.app.data.HomeCommon;
import com.jalsano.app.data.HomeFlasfSale;
import com.jalsano.app.datarequest.HomeRequest;
import com.jalsano.app.datarequest.ProductListRequest;
import com.jalsano.app.datarequest.SessionRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.mvpmodels.IhaveuSession;
import com.jalsano.app.mvpmodels.ProductSummary;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.utils.MeasureToast;
import com.jalsano.app.utils.UGTime;

import java.util.ArrayList;

/**
 * 秒杀页面MVP的Presenter层
 */
public class SecondKillListPresenter {
    private static final String TAG = "SecondKillListPresenter";
    private SecondKillListActivity activity;
    private ArrayList<ProductSummary> productSummaries;
    private IhaveuSession mSessionData;
    private HomeCommon mHomeCommonData;
    private HomeFlasfSale currentHomeFlasfSale;
    private ProductListRequest productListRequest;
    private SessionRequest mSessionRequest;
    private HomeRequest homeRequest;
    private MultiRequestCommon mHomeResponse;
    private MultiRequestCommon mSessionResponse;
    //多任务请求集合
    private MultiRequestManager mMultiRequestManager;
    //商品详细列表请求
    private MultiRequestCommon mProductResponse;
    /**
     * Server time as a long from UGTime; stays 0 until a session response has been converted.
     */
    private long currentTime = 0;
    public SecondKillListPresenter(SecondKillListActivity activity) {
        this.activity = activity;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Fires once the attached session and home requests finish; if either failed, only the
        // loading ends and the user is told.
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                if (state == MultiRequest.RequestState.ERROR) {
                    activity.hideRequestLoading();
                    MeasureToast.showToast("网络错误，请稍候再试");
                    return;
                }
                // Reads the session stored by mSessionResponse's onSuccess; the activity is told
                // to render only after this time is set.
                currentTime = UGTime.getLongTime(mSessionData.getCurrent_time(), false);
                activity.setData();
            }
        });

        currentHomeFlasfSale = new HomeFlasfSale();
        productListRequest = new ProductListRequest();
        mSessionRequest = new SessionRequest();
        homeRequest = new HomeRequest();
        // Errors from the home and session requests leave the previous data in place; onReady
        // reports them.
        mHomeResponse = new MultiRequestCommon(new IModelResponse<HomeCommon>() {
            @Override
            public void onSuccess(HomeCommon homeCommon, ArrayList<HomeCommon> homeCommons) {
                mHomeCommonData = homeCommon;
            }

            @Override
            public void onError(String message) {

            }
        });
        mSessionResponse = new MultiRequestCommon(new IModelResponse<IhaveuSession>() {
            @Override
            public void onSuccess(IhaveuSession ihaveuSession, ArrayList<IhaveuSession> ihaveuSessions) {
                mSessionData = ihaveuSession;
            }

            @Override
            public void onError(String message) {

            }
        });
        // Not attached to the manager, so it reports on its own; both outcomes end the loading
        // indicator.
        mProductResponse = new MultiRequestCommon(new IModelResponse<ProductSummary>() {
            @Override
            public void onSuccess(ProductSummary productSummary, ArrayList<ProductSummary> productSummaries) {
                activity.hideRequestLoading();
                SecondKillListPresenter.this.productSummaries = productSummaries;
                activity.setSecondKillList(SecondKillListPresenter.this.productSummaries);
            }

            @Override
            public void onError(String message) {
                activity.hideRequestLoading();
                MeasureToast.showToast("网络错误，请稍候再试");
            }
        });
        // Only these two requests gate onReady; product loading is tracked separately.
        mMultiRequestManager.attach(mSessionResponse);
        mMultiRequestManager.attach(mHomeResponse);
    }

    public void getHomeData()
    {
        activity.showRequestLoading();
        homeRequest.loadHomeData(mHomeResponse);
        mSessionRequest.loadSessionData(mSessionResponse);
    }

    public void getProductSummaryData() {
        // Uses the ids of the period set last by setCurrentHomeFlashfSale.
        productListRequest.loadProductSummaryList(getIds(),mProductResponse);
    }

    /**
     * @param position 设置秒杀当前时间段
     */
    public void setCurrentHomeFlashfSale(int position) {
        // position indexes the home data's flash-sale list; it needs that data loaded, and an
        // index outside the list throws IndexOutOfBoundsException.
        currentHomeFlasfSale = mHomeCommonData.getFlash_sale().get(position);
    }

    /**
     * 返回秒杀时间商品数据
     */
    public HomeFlasfSale getCurrentHomeFlasSale() {
        return currentHomeFlasfSale;
    }
    public ArrayList<HomeFlasfSale> getHomeFlasfSales(){
        return mHomeCommonData.getFlash_sale();
    }
    public String getIds() {
        StringBuffer ids = new StringBuffer();
        for (String id : currentHomeFlasfSale.getIds()) {
            ids.append(id);
            ids.append(",");
        }
        // 去掉末尾多余的逗号
        int lastComma = ids.lastIndexOf(",");
        // For ids 12 and 15 the buffer holds "12,15," and lastComma is 5, so the delete leaves
        // "12,15"; with no ids lastComma is -1 and the string stays empty.
        if (lastComma >= 0) {
            ids.delete(lastComma, ids.length());
        }
        return ids.toString();
    }

    public  long getCurrentTime () {
        // Starts a session reload and does not wait for it: the value returned is whatever
        // currentTime holds at return, and the callback below refreshes mSessionData and
        // currentTime whenever it runs, for later calls.
        mSessionRequest.loadSessionData(new IModelResponse<IhaveuSession>() {
            @Override
            public void onSuccess(IhaveuSession ihaveuSession, ArrayList<IhaveuSession> ihaveuSessions) {
                mSessionData = ihaveuSession;
                currentTime = UGTime.getLongTime(mSessionData.getCurrent_time(),false);
            }

            @Override
            public void onError(String message) {

            }
        });
        return  currentTime;
    }

}
