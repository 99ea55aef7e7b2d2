/*
 * Process-wide singleton holding the current recommended app, set by d() and read by b().
 */
package video.player.tube.downloader.tube.recommend;

import android.text.TextUtils;

public class RecommendManager {
    private static final RecommendManager INSTANCE = new RecommendManager();
    private RecommendBean bean;

    public static RecommendManager a() {
        return INSTANCE;
    }

    /** Loads the recommended app that noticeId2 names. */
    public void d(String noticeId2) {
        // Null or empty gives a null bean, so b() may return null.
        bean = TextUtils.isEmpty(noticeId2) ? null : new RecommendBean(noticeId2);
    }

    public RecommendBean b() {
        return bean;
    }
}
