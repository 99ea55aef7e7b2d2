/*
 * Wraps the service's suggestion call in a lazy Single and tests exception cause chains.
 */
package video.player.tube.downloader.tube.util;

import io.reactivex.Single;

import org.schabi.newpipe.extractor.StreamingService;

import java.util.List;

public class ExtractorHelper {
    /** The service's search suggestions for the query. */
    public static Single<List<String>> D(int serviceId, String query) {
        // Nothing runs until subscription, and then it runs on the subscribing thread.
        return Single.fromCallable(() -> StreamingService.a(serviceId).suggestions(query));
    }

    /** True when the throwable or one of its causes is one of the given classes. */
    public static boolean l(Throwable throwable, Class<?>... causes) {
        // Checks the throwable itself first, then each cause in turn; with no classes given it
        // returns false.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (Class<?> cause : causes) {
                if (cause.isInstance(t)) return true;
            }
        }
        return false;
    }
}
