/*
 * Reports scroll offset changes of a GaoScrollView, with the new and old x and y.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.widget.GaoScrollView;

public interface ScrollViewListener {
    void onScrollChanged(GaoScrollView scrollView, int x, int y, int oldx, int oldy);
}
