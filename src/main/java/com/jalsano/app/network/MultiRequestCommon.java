package com.jalsano.app.network;

import com.jalsano.app.interfaces.IModelResponse;

import java.util.ArrayList;

/**
 * Wraps a model callback so the request also reports its final state through onReady, in the same
 * way as MultiJsonRequest does for JSON callbacks.
 */
public class MultiRequestCommon<T> extends MultiRequest implements IModelResponse<T> {

    private IModelResponse<T> mModelResponse;

    public MultiRequestCommon(IModelResponse<T> modelResponse) {
        super();
        mModelResponse = modelResponse;
    }

    @Override
    public void onSuccess(T data, ArrayList<T> listData) {
        // An exception in the client callback turns the result into ERROR.
        try {
            if (mModelResponse != null) {
                mModelResponse.onSuccess(data, listData);
            }
            onReady(RequestState.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            onReady(RequestState.ERROR);
        }
    }

    @Override
    public void onError(String errorMessage) {
        // A null callback is allowed; the request then only reports its state.
        if (mModelResponse != null) {
            mModelResponse.onError(errorMessage);
        }
        // Reported after the callback, so the callback's work is done before the group may
        // complete.
        onReady(RequestState.ERROR);
    }
}
