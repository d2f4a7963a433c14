package com.jalsano.app.network;

import java.util.ArrayList;

/**
 * Groups requests and calls IOnReady.onReady once every attached request has reported since the
 * last call. The group stays attached, so sending the same requests again makes it fire again;
 * attaching after a call starts a new group.
 */
public class MultiRequestManager {

    public interface IOnReady {
        /**
         * @param id    attach index of the request that completed the group
         * @param state ERROR if any request of the group failed, else SUCCESS
         */
        void onReady(int id, MultiRequest.RequestState state);
    }

    private IOnReady mOnReady;
    private ArrayList<MultiRequest> mRequests = new ArrayList<>();
    private boolean mGroupDone = false;

    public MultiRequestManager(IOnReady onReady) {
        mOnReady = onReady;
    }

    public void attach(MultiRequest request) {
        if (mGroupDone) {
            clear();
        }
        // contains uses equals, which MultiRequest does not override, so attaching the same object
        // twice does nothing. Ids follow attach order: 0, 1, 2.
        if (!mRequests.contains(request)) {
            request.mManager = this;
            request.mId = mRequests.size();
            // Reset to WAITING so a request reused from an earlier group does not count as already
            // done.
            request.mState = MultiRequest.RequestState.WAITING;
            mRequests.add(request);
        }
    }

    /**
     * Detaches every request; replies that arrive later no longer reach IOnReady.
     */
    public void clear() {
        for (MultiRequest request : mRequests) {
            request.mManager = null;
        }
        mRequests.clear();
        mGroupDone = false;
    }

    public int size() {
        return mRequests.size();
    }

    void onRequestReady(MultiRequest request) {
        MultiRequest.RequestState state = MultiRequest.RequestState.SUCCESS;
        for (MultiRequest r : mRequests) {
            // Any request still WAITING ends the check; only the last one to report fires the
            // group.
            if (r.mState == MultiRequest.RequestState.WAITING) {
                return;
            }
            if (r.mState == MultiRequest.RequestState.ERROR) {
                state = MultiRequest.RequestState.ERROR;
            }
        }
        // States go back to WAITING before the callback, so sending the same requests again fires
        // the group once more.
        for (MultiRequest r : mRequests) {
            r.mState = MultiRequest.RequestState.WAITING;
        }
        mGroupDone = true;
        mOnReady.onReady(request.mId, state);
    }
}
