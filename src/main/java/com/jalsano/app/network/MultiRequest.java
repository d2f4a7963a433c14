package com.jalsano.app.network;

/**
 * One request tracked by a MultiRequestManager. A subclass (or a caller) reports the end of the
 * request through onReady; the manager it is attached to then checks its whole group.
 */
public class MultiRequest {

    public enum RequestState {
        WAITING, SUCCESS, ERROR
    }

    /**
     * Package-private: the manager sets these on attach.
     */
    RequestState mState = RequestState.WAITING;
    int mId;
    MultiRequestManager mManager;

    public MultiRequest() {
    }

    public void onReady(RequestState state) {
        mState = state;
        // Without a manager the state is stored but nobody is told.
        if (mManager != null) {
            mManager.onRequestReady(this);
        }
    }
}
