// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo, not served by any registry).
package com.bigkoo.convenientbanner.holder;

/**
 * 每建一页就调用一次 createHolder。
 */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
