/*
 * Loads the user's contacts through one tracked request and shows them on ManageContactActivity
 * with the default contact first. The response stores the list and reads the default contact from
 * the cached user; the manager's ready callback then orders and shows the list. If the list has
 * contacts but not the default one, the first contact is sent to the server as the new default
 * before the list is shown.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.activities.ManageContactActivity;
import com.jalsano.app.data.ContactsWrapper;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.helpers.UserManager;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.models.User;
import com.jalsano.app.mvpmodels.Contact;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;
import com.jalsano.app.utils.MeasureToast;

import java.util.ArrayList;

public class ManageContactPresenter {

    private MultiRequestCommon mContactWrapperResponse;
    private MultiRequestManager mRequestManager;

    /**
     * Null until the first successful load, then replaced on each success.
     */
    private ArrayList<Contact> mContactsList;
    /**
     * Read from the cached user after each load; if any step of that chain throws, the previous
     * value stays, which is null at first.
     */
    private Contact mDefaultContact;
    private ManageContactActivity mActivity;

    private ContactRequest mContactRequest = new ContactRequest();

    public ManageContactPresenter(ManageContactActivity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        mRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                // A failed load shows the last list, or an empty one on the first load.
                if (state == MultiRequest.RequestState.ERROR) {
                    MeasureToast.showToast("网络错误");
                    if (mContactsList == null) {
                        mContactsList = new ArrayList<>();
                    }
                }
                // An empty list is shown too: the screen's right button and back read its adapter.
                if (mContactsList.size() <= 0) {
                    mActivity.setContactList(mContactsList);
                    mActivity.hideRequestLoading();
                } else if (mContactsList.contains(mDefaultContact)) {
                    mContactsList.remove(mDefaultContact);
                    mContactsList.add(0, mDefaultContact);
                    mActivity.setContactList(mContactsList);
                    mActivity.hideRequestLoading();
                } else {
                    // This branch also covers a null default. The list is shown in the same order
                    // whether the update succeeds or fails, and mDefaultContact is not changed
                    // here.
                    mContactRequest.putDefaultContact(mContactsList.get(0).getId(), new IModelResponse<User>() {
                        @Override
                        public void onSuccess(User user, ArrayList<User> users) {
                            mActivity.setContactList(mContactsList);
                            mActivity.hideRequestLoading();
                        }

                        @Override
                        public void onError(String msg) {
                            mActivity.setContactList(mContactsList);
                            mActivity.hideRequestLoading();
                        }
                    });
                }
            }
        });
        mContactWrapperResponse = new MultiRequestCommon(new IModelResponse<ContactsWrapper>() {
            @Override
            public void onSuccess(ContactsWrapper contactsWrapper, ArrayList<ContactsWrapper> contactsWrappers) {
                mContactsList = contactsWrapper.getContacts();
                try {
                    mDefaultContact = UserManager.getInstance(mActivity).getUser().getAuction_user().getDefault_contact();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
        // Attached once here; each loadAllContactsData call reuses the same response.
        mRequestManager.attach(mContactWrapperResponse);
    }

    public void loadAllContactsData() {
        mContactRequest.loadContactsData(mContactWrapperResponse);
    }

}
