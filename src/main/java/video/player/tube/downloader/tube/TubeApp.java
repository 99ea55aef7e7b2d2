/*
 * Application that keeps itself and the parsed config in statics, so code without a Context can
 * reach preferences and config flags; onCreate must run before any static here is read, as both
 * are null until then.
 */
package video.player.tube.downloader.tube;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;

import video.player.tube.downloader.tube.util.ReferVersions;

public class TubeApp extends Application {
    public static Context sContext;
    public static Config config;

    /** The remote config; read at start from assets/config.json, which stands in for the config server. */
    public static class Config {
        public String uv = "", notice, update_app_url, un, uMode = "", more_app_url, ad_app_url, noticeId2;
        public boolean uf, special, bgPlay;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("config.json"))) {
            config = new Gson().fromJson(reader, Config.class);
        } catch (IOException e) {
            // If the asset can't be read, a fresh Config is used: uv and uMode empty, the other
            // strings null, every flag false.
            config = new Config();
        }
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    public static boolean isSpecial() {
        return ReferVersions.SuperVersionHandler.g();
    }

    public static boolean isBgPlay() {
        return config.bgPlay;
    }
}
