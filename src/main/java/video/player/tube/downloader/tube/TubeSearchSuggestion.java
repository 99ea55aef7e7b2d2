/*
 * Suggestion row for the floating search view, holding its text and whether it came from search
 * history; being Parcelable, the view can save and restore it.
 */
package video.player.tube.downloader.tube;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class TubeSearchSuggestion implements SearchSuggestion {
    private final String body;
    private final boolean isHistory;

    public TubeSearchSuggestion(String body) {
        this(body, false);
    }

    public TubeSearchSuggestion(String body, boolean isHistory) {
        this.body = body;
        this.isHistory = isHistory;
    }

    /**
     * True for a history entry, false for a service suggestion.
     */
    public boolean a() {
        return isHistory;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: text first, then the history flag as 1 or
        // 0.
        dest.writeString(body);
        dest.writeInt(isHistory ? 1 : 0);
    }

    public static final Creator<TubeSearchSuggestion> CREATOR = new Creator<TubeSearchSuggestion>() {
        @Override
        public TubeSearchSuggestion createFromParcel(Parcel in) {
            return new TubeSearchSuggestion(in.readString(), in.readInt() == 1);
        }

        @Override
        public TubeSearchSuggestion[] newArray(int size) {
            return new TubeSearchSuggestion[size];
        }
    };
}
