// Stand-in for the danikula AndroidVideoCache library, written from this app's calls. It holds
// only the member the app calls: the constructor. It caches nothing.
package com.danikula.videocache;

import android.content.Context;

/**
 * A video cache proxy that the app creates but never asks for anything.
 */
public class HttpProxyCacheServer {

    /**
     * MPAndroidChart-free note aside, the library's constructor opens a local proxy socket; this
     * one does nothing.
     */
    public HttpProxyCacheServer(Context context) {
    }
}
