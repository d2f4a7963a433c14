/*
 * Navigation callback that switches page either by Intent or by a BaseFragment with a Bundle, each
 * with an int tag for the origin.
 */
package com.jalsano.app.interfaces;

import android.content.Intent;
import android.os.Bundle;

import com.jalsano.app.fragments.BaseFragment;

public interface onChangePageListener {
    void onChangePage(Intent intent, int tag_fromClass);

    void onChangePage(BaseFragment baseFragment, Bundle data, int tag_fromClass);
}
