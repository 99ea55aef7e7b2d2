/*
 * Immutable event carrying one of the codes above; the constructor accepts any int without
 * checking its range.
 */
package video.player.tube.downloader.tube;

/** Posted on the EventBus: 1 arm the rewarded ad, 2 rewarded, 3 closed before the reward, 4 closed after it. */
public class EventReward {
    private final int eventType;

    public EventReward(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
