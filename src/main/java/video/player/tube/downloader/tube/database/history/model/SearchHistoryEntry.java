/*
 * Immutable holder of one stored search text, returned by c().
 */
package video.player.tube.downloader.tube.database.history.model;

public class SearchHistoryEntry {
    private final String search;

    public SearchHistoryEntry(String search) {
        this.search = search;
    }

    public String c() {
        return search;
    }
}
