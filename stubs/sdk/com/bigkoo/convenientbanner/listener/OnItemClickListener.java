// Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo, not served by any registry).
package com.bigkoo.convenientbanner.listener;

/**
 * position 是被点击页的数据下标。
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
