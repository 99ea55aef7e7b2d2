// Stand-in for the ad network (not rebuilt): loads and shows no real ads. A rewarded ad is ready once a listener is
// armed, and showing it grants the reward at once.
package video.player.tube.downloader.tube.advert;

import android.app.Activity;

public class AdvManager {
    private static final AdvManager INSTANCE = new AdvManager();
    /** Set when the rewarded ad was closed before the reward. */
    public boolean c;
    private RewardedAdListener listener;

    public static AdvManager e() {
        return INSTANCE;
    }

    /** A rewarded ad is ready. */
    public boolean g() {
        return listener != null;
    }

    /** Keeps the listener and loads a rewarded ad. */
    public void j(Activity activity, RewardedAdListener listener) {
        this.listener = listener;
    }

    /** Shows the rewarded ad: the reward, then the close. */
    public void r() {
        RewardedAdListener shown = listener;
        listener = null;
        shown.d();
        shown.a();
    }

    public void h(Activity activity) {
    }

    public void k(Activity activity) {
    }

    public void q(Activity activity) {
    }

    public void l() {
    }

    public void m() {
    }

    public void o() {
    }
}
