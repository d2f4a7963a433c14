// Stand-in for the LeanCloud push SDK's SaveCallback (not served by any registry).
package com.avos.avoscloud;

/**
 * 保存结果的回调，在主线程调用；e 为 null 表示保存成功。
 */
public abstract class SaveCallback {

    public abstract void done(AVException e);
}
