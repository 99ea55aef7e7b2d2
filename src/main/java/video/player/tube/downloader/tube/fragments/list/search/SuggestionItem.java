/*
 * Holds one search suggestion: its query text and whether it came from history.
 */
package video.player.tube.downloader.tube.fragments.list.search;

public class SuggestionItem {
    public final boolean a;
    public final String b;

    public SuggestionItem(boolean fromHistory, String query) {
        this.a = fromHistory;
        this.b = query;
    }
}
