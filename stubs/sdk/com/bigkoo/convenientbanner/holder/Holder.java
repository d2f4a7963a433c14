// Stand-in for ConvenientBanner's Holder (com.bigkoo, not served by any registry).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 一页 banner：createView 建出页面，UpdateUI 填入第 position 条数据。
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
