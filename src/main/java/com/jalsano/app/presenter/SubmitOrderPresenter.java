/*
 * Gathers what the order submission screen needs, namely the user's contacts, valid vouchers, user
 * info and delivery fees, through four handlers attached to one MultiRequestManager. Each success
 * handler only stores its data; the user handler also takes the user's default contact as the
 * preselected address. Any failure shows a toast, hides loading and closes the activity. The
 * manager's ready callback then picks the address to show and passes vouchers, user and delivery
 * fees to the activity.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.activities.SubmitOrderActivity;
import com.jalsano.app.data.ContactsWrapper;
import com.jalsano.app.data.DeliveryMoney;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.datarequest.TradeRequest;
import com.jalsano.app.datarequest.VoucherRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.SessionModel;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.mvpmodels.Voucher;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;

public class SubmitOrderPresenter {

    private ContactsWrapper mContactsWrapperData;
    public ContactsWrapper getContactsWrapperData() {return mContactsWrapperData;}

    /**
     * Address chosen for the order; first set from the user's default contact, then replaced by
     * the first contact when the contact list does not contain it.
     */
    private Contact mContactData;
    public Contact getContactData() {return mContactData;}

    private ArrayList<Voucher> mVoucherArrayList;
    private User mUserData;
    private ArrayList<DeliveryMoney> mDeliveryMoneyArrayList;

    private SubmitOrderActivity mActivity;
    private MultiRequestManager mMultiRequestManager;

    private MultiRequestCommon mContactsResponse;
    private ContactRequest mContactRequest = new ContactRequest();

    private SessionModel mSessionModelRequest = new SessionModel();
    private MultiRequestCommon mUserResponse;

    private VoucherRequest mVoucherRequest = new VoucherRequest();
    private MultiRequestCommon mVoucherResponse;

    private TradeRequest mTradeRequest = new TradeRequest();
    private MultiRequestCommon mDeliveryResponse;

    private MultiRequestCommon mProductResponse;

    public SubmitOrderPresenter(SubmitOrderActivity mActivity) {
        this.mActivity = mActivity;
        init();
    }

    private void init() {
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int requestId, MultiRequest.RequestState result) {
                // With contacts present, the chosen contact is kept when the list contains it by
                // equals, else the first contact is shown and becomes the chosen one; a null
                // wrapper or an empty list shows the empty-address view.
                if(mContactsWrapperData!=null && mContactsWrapperData.getContacts().size()>0) {
                    if (mContactsWrapperData.getContacts().contains(mContactData)) {
                        mActivity.setAddressInfo(mContactData);
                    } else {
                        mActivity.setAddressInfo(mContactsWrapperData.getContacts().get(0));
                        mContactData = mContactsWrapperData.getContacts().get(0);
                    }
                } else {
                    mActivity.showAddressEmpty();
                }

                // Voucher, user and delivery fields are passed as stored, so any whose handler
                // never succeeded is null here.
                mActivity.setProductList(mVoucherArrayList, mUserData, mDeliveryMoneyArrayList);
                mActivity.hideRequestLoading();
            }
        });
        mContactsResponse = new MultiRequestCommon(new IModelResponse<ContactsWrapper>() {
            @Override
            public void onSuccess(ContactsWrapper response, ArrayList<ContactsWrapper> responseList) {
                mContactsWrapperData = response;
            }

            @Override
            public void onError(String msg) {
                MeasureToast.showToast("网络连接不可用，请稍后再试");
                mActivity.hideRequestLoading();
                mActivity.finish();
            }
        });
        mVoucherResponse = new MultiRequestCommon(new IModelResponse<Voucher>() {
            @Override
            public void onSuccess(Voucher response, ArrayList<Voucher> responseList) {
                // Keeps the list form of the response rather than the single item, since all valid
                // vouchers are needed.
                mVoucherArrayList = responseList;
            }

            @Override
            public void onError(String msg) {
                MeasureToast.showToast("网络连接不可用，请稍后再试");
                mActivity.hideRequestLoading();
                mActivity.finish();
            }
        });
        mUserResponse = new MultiRequestCommon(new IModelResponse<User>() {
            @Override
            public void onSuccess(User response, ArrayList<User> responseList) {
                mUserData = response;
                // Overwrites any earlier choice with the default contact, so the ready callback's
                // check against the contact list starts from it.
                mContactData = mUserData.getAuction_user().getDefault_contact();
            }

            @Override
            public void onError(String msg) {
                MeasureToast.showToast("网络连接不可用，请稍后再试");
                mActivity.hideRequestLoading();
                mActivity.finish();
            }
        });
        mDeliveryResponse = new MultiRequestCommon(new IModelResponse<DeliveryMoney>() {
            @Override
            public void onSuccess(DeliveryMoney response, ArrayList<DeliveryMoney> responseList) {
                mDeliveryMoneyArrayList = responseList;
            }

            @Override
            public void onError(String msg) {
                MeasureToast.showToast("网络连接不可用，请稍后再试");
                mActivity.hideRequestLoading();
                mActivity.finish();
            }
        });
        mMultiRequestManager.attach(mUserResponse);
        mMultiRequestManager.attach(mVoucherResponse);
        mMultiRequestManager.attach(mContactsResponse);
        mMultiRequestManager.attach(mDeliveryResponse);
    }

    /**
     * The four load methods only start requests; the ready callback sees only the data whose
     * requests were started and succeeded.
     */
    public void loadContactsData() {
        mContactRequest.loadContactsData(mContactsResponse);
    }

    public void loadValidVoucher() {
        mVoucherRequest.loadVoucherValid(mVoucherResponse);
    }

    public void loadUserInfo() {
        mSessionModelRequest.loadUserInfo(mUserResponse);
    }

    public void loadDeliveryData() {
        mTradeRequest.loadDelivery(mDeliveryResponse);
    }

}
