/*
 * Generic result callback that can carry a single item, a list, or both. BrandModel and
 * BrandCollectModel pass null for the item and fill the list.
 */
package com.jalsano.app.interfaces;

import java.util.ArrayList;

public interface IModelResponse<T> {
    void onSuccess(T data, ArrayList<T> listData);

    void onError(String errorMessage);
}
