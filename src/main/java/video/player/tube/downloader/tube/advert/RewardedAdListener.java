/*
 * Four callbacks, one per stage of a rewarded ad, with no data passed.
 */
package video.player.tube.downloader.tube.advert;

public interface RewardedAdListener {
    /** The ad was closed. */
    void a();

    /** The ad failed to load or show. */
    void b();

    /** The ad was opened. */
    void c();

    /** The user earned the reward. */
    void d();
}
