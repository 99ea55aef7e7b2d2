/*
 * Immutable holder of one package name, returned by c().
 */
package video.player.tube.downloader.tube.recommend;

public class RecommendBean {
    private final String pkg;

    public RecommendBean(String pkg) {
        this.pkg = pkg;
    }

    /** The recommended app's package. */
    public String c() {
        return pkg;
    }
}
