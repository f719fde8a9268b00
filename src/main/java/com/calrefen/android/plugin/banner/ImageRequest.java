package com.calrefen.android.plugin.banner;

/**
 * Describes one image fetch. The fetch itself runs as a task on the shared executor.
 */
final class ImageRequest {

    public final static ImageRequest load(final String url, final String path,
                                          final boolean cache, final Handler handler) {
        // With no handler to deliver a result to, no task is started and null is returned.
        if (handler == null) {
            return null;
        }

        final ImageRequest request = new ImageRequest(url, path, cache, handler);
        final ImageRequestTask task = new ImageRequestTask(request);

        ExecutorHolder.getExecutor().execute(task);
        return request;
    }

    final String url;
    final String source;
    final boolean useCache;

    Handler handler = null;

    private ImageRequest(final String url, final String source,
                         final boolean cache, final Handler handler) {
        this.url = url;
        this.source = source;
        this.useCache = cache;
        this.handler = handler;
    }

}
