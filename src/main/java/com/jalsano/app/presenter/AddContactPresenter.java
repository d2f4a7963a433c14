/*
 * Loads the contact areas for the add-contact screen and passes them to the activity's spinner.
 * The constructor calls init, which builds a request manager and a response wrapper before any
 * load can start. loadContactAreaData then sends the request through that wrapper, whose success
 * callback stores the result that the manager's ready callback later hands to the activity.
 */
package com.jalsano.app.presenter;

import com.jalsano.app.activities.AddContactActivity;
import com.jalsano.app.data.ContactArea;
import com.jalsano.app.datarequest.ContactRequest;
import com.jalsano.app.interfaces.IModelResponse;
import com.jalsano.app.network.MultiRequest;
import com.jalsano.app.network.MultiRequestCommon;
import com.jalsano.app.network.MultiRequestManager;

import java.util.ArrayList;

public class AddContactPresenter {

    private ContactRequest mContactRequest;
    private ContactArea mContactAreaData;
    private MultiRequestManager mMultiRequestManager;
    private MultiRequestCommon mContactAreaResponse;

    private AddContactActivity mAddContactActivity;

    public AddContactPresenter(AddContactActivity addContactActivity) {
        mContactRequest = new ContactRequest();
        mAddContactActivity = addContactActivity;
        init();
    }

    private void init() {
        // The ready callback ignores id and state, so it fills the spinner and hides loading
        // whatever the outcome; mContactAreaData holds the last stored success, or null if none
        // arrived.
        mMultiRequestManager = new MultiRequestManager(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState state) {
                mAddContactActivity.setSpinnerData(mContactAreaData);
                mAddContactActivity.hideRequestLoading();
            }
        });
        mContactAreaResponse = new MultiRequestCommon<>(new IModelResponse<ContactArea>() {
            @Override
            public void onSuccess(ContactArea object, ArrayList<ContactArea> objectArrayList) {
                mContactAreaData = object;
            }

            @Override
            public void onError(String msg) {

            }
        });
        // Attaching here, on the constructor path, registers the wrapper before
        // loadContactAreaData can use it.
        mMultiRequestManager.attach(mContactAreaResponse);
    }

    public void loadContactAreaData() {
        mContactRequest.loadContactArea(mContactAreaResponse);
    }
}
