/*
 * Callback interface whose single method receives the URL to share.
 */
package com.belvalor.xiangla;

public interface OnShareListener {
    public void onShare(String url);
}
