package com.calrefen.android.plugin.banner;

import android.os.Handler;

/**
 * Describes one image fetch, sent with the given user agent. The fetch itself runs as a
 * task on the shared executor and reports to the handler.
 */
final class ImageRequest {

    public final static ImageRequest load(final String url, final String userAgent,
                                          final boolean cache, final Handler handler) {
        // With no handler to deliver a result to, no task is started and null is returned.
        if (handler == null) {
            return null;
        }

        final ImageRequest request = new ImageRequest(url, userAgent, cache, handler);
        final ImageRequestTask task = new ImageRequestTask(request);

        ExecutorHolder.getExecutor().execute(task);
        return request;
    }

    final String url;
    final String userAgent;
    final boolean useCache;

    Handler handler = null;

    private ImageRequest(final String url, final String userAgent,
                         final boolean cache, final Handler handler) {
        this.url = url;
        this.userAgent = userAgent;
        this.useCache = cache;
        this.handler = handler;
    }

}
