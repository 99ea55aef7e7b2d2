// Stand-in for the streaming-service extractor and its server (not served): one service, id 0, over a small
// in-code catalogue; suggestions and search are computed from it.
package org.schabi.newpipe.extractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreamingService {
    /** b stream, c channel, d playlist; each with its key in filter_list_key. */
    public enum LinkType {
        b("videos"), c("channels"), d("playlists");

        final String filterKey;

        LinkType(String filterKey) {
            this.filterKey = filterKey;
        }
    }

    public static class Item {
        public final LinkType type;
        public final String name, url;

        Item(LinkType type, String name, String url) {
            this.type = type;
            this.name = name;
            this.url = url;
        }
    }

    private static final StreamingService SERVICE = new StreamingService();
    private final List<Item> catalogue = new ArrayList<>();

    private StreamingService() {
        String[][] items = {{"b", "cat videos"}, {"b", "cats and dogs"}, {"b", "car review"}, {"b", "music mix"},
            {"b", "dogs playing"}, {"c", "music channel"}, {"c", "cooking channel"}, {"d", "music hits"}};
        for (int i = 0; i < items.length; i++) {
            catalogue.add(new Item(LinkType.valueOf(items[i][0]), items[i][1], "https://tube.example/" + items[i][0] + "/" + i));
        }
    }

    public static StreamingService a(int serviceId) {
        if (serviceId != 0) throw new IllegalArgumentException("No service " + serviceId);
        return SERVICE;
    }

    /** The names that start with the typed text. */
    public List<String> suggestions(String query) {
        List<String> names = new ArrayList<>();
        for (Item item : catalogue) {
            if (lower(item.name).startsWith(lower(query))) names.add(item.name);
        }
        return names;
    }

    /** The items whose name holds the query, of the kind the filter key names ("all" for every kind). */
    public List<Item> search(String query, String filterKey) {
        List<Item> found = new ArrayList<>();
        for (Item item : catalogue) {
            // Matching is a plain case-insensitive substring test over eight fixed items, all
            // returned at once, whereas the NewPipe extractor sends the query to the service and
            // fetches its results page by page.
            if (lower(item.name).contains(lower(query))
                && (filterKey.equals("all") || filterKey.equals(item.type.filterKey))) found.add(item);
        }
        return found;
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
