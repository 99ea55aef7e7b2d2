/*
 * Runs the app's main screen, which holds a fragment container under a floating search bar and
 * also handles suggestions, the overflow menu, an update prompt and rewarded-ad gating. Typed or
 * focused text is pushed into suggestionPublisher, where it is debounced, filtered and switched
 * into a merged list of history and remote suggestions that handleSuggestions shows only while
 * wasSearchFocused is true. A submitted query is rerun in the current SearchFragment, or otherwise
 * handed to AlNavigationHelper.I, and both paths take the filter chosen in the single-choice
 * dialog. The suggestion subscription is built in onCreate or onResume and disposed in onPause and
 * onDestroy, and the EventBus registration from onCreate is undone in onDestroy. The static
 * sDownloadAllowed flag is set by a rewarded-ad callback and reset on create and destroy, and it
 * decides what showMagicDlg shows.
 */
package video.player.tube.downloader.tube;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import dailytube.official.R;

import icepick.Icepick;
import icepick.State;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.schabi.newpipe.extractor.StreamingService;

import video.player.tube.downloader.tube.advert.AdvManager;
import video.player.tube.downloader.tube.advert.RewardedAdListener;
import video.player.tube.downloader.tube.database.history.model.SearchHistoryEntry;
import video.player.tube.downloader.tube.download.DlDialog2;
import video.player.tube.downloader.tube.fragments.BackPressable;
import video.player.tube.downloader.tube.fragments.MainFragment;
import video.player.tube.downloader.tube.fragments.detail.VideoDetailFragment;
import video.player.tube.downloader.tube.fragments.list.search.SearchFragment;
import video.player.tube.downloader.tube.fragments.list.search.SuggestionItem;
import video.player.tube.downloader.tube.history.AlHistoryRecordManager;
import video.player.tube.downloader.tube.myweb.AppConstants;
import video.player.tube.downloader.tube.recommend.RecommendBean;
import video.player.tube.downloader.tube.recommend.RecommendManager;
import video.player.tube.downloader.tube.settings.SettingsActivity;
import video.player.tube.downloader.tube.util.AlNavigationHelper;
import video.player.tube.downloader.tube.util.Constants;
import video.player.tube.downloader.tube.util.ExtractorHelper;
import video.player.tube.downloader.tube.util.FacebookReport;
import video.player.tube.downloader.tube.util.MathUtils;
import video.player.tube.downloader.tube.util.ReferVersions;
import video.player.tube.downloader.tube.util.SendUtils;
import video.player.tube.downloader.tube.util.ServiceHelper;
import video.player.tube.downloader.tube.util.StateSaver;
import video.player.tube.downloader.tube.util.Timeutils;
import video.player.tube.downloader.tube.util.Utils;

public class AlMainActivity extends AppCompatActivity {
    public static final boolean DEBUG = false;
    private static final String TAG = "MainActivity";
    private String contentCountry;
    /**
     * Every query to suggest for is pushed here, both when the box gains focus and when its text
     * changes. A PublishSubject keeps no last value, so a query pushed while the chain is disposed
     * is lost.
     */
    private PublishSubject<String> suggestionPublisher = PublishSubject.create();
    /**
     * Holds the live suggestion subscription. It is null before the first initSuggestionObserver
     * call and disposed after onPause, and the isDisposed checks let onResume and initSearchView
     * rebuild it.
     */
    private Disposable suggestionDisposable;
    /**
     * Set when a search is submitted so that the very next text-change callback is skipped once,
     * and onSearchTextChanged clears it again.
     */
    private boolean isSearched;
    /**
     * Launch counter loaded from and written back through AppConstants in initAD. It equals 1 only
     * on the first recorded open.
     */
    private long mOpenCount;

    /**
     * Stays at -1 until onCreate reads ServiceHelper.e. Both remote suggestions and search
     * navigation use it.
     */
    protected int serviceId = -1;
    private FloatingSearchView mSearchView;
    /**
     * Overflow menu resource last inflated into the search view. setMenu compares against it so
     * the same menu is not inflated twice.
     */
    private int currentMenuId = R.menu.menu_main;
    /**
     * Last AsyncTask started by searchSuggestions. It is cancelled before a new one starts and
     * whenever a search is submitted.
     */
    private AsyncTask mSearchTask;
    private Handler handler = new Handler();

    /**
     * Read from preferences in onCreate with a default of true. When it is false, shouldSuggest
     * drops every query and no suggestion source is built.
     */
    private boolean isSuggestionsEnabled = true;
    private AlHistoryRecordManager historyRecordManager;
    /**
     * Drawable id resolved from the history theme attribute in onCreate. It is used as the left
     * icon for suggestions whose a() returns true.
     */
    private int historyResId;

    /**
     * Filter step of the suggestion chain. It ignores the query and only reflects the preference
     * read in onCreate.
     */
    private boolean shouldSuggest(String it) throws Exception {
        return isSuggestionsEnabled;
    }

    /**
     * Builds one source per debounced query and ends it with materialize, so errors arrive as
     * Notification values and the outer chain keeps running. An empty query uses only the history
     * list. Any other query zips the history list with the remote list from ExtractorHelper.D.
     */
    private ObservableSource createSuggestionSource(String it) throws Exception {
        // Entries from historyRecordManager.e(it, 3, 25) become SuggestionItems built with true,
        // and remote strings further down are built with false. handleSuggestions passes that
        // value on to TubeSearchSuggestion.
        Observable<List<SuggestionItem>> historyReceiver = historyRecordManager.e(it, 3, 25).toObservable().map(it1 ->{
            List<SuggestionItem> temp = new ArrayList<>();
            for (SearchHistoryEntry searchHistoryEntry : it1) {
                temp.add(new SuggestionItem(true, searchHistoryEntry.c()));
            }
            return temp;
        });
        // Any non-empty query takes the zip branch. The empty string pushed when an empty box
        // gains focus takes the history-only branch.
        if (it.length() >= 1) {
            Observable<List<SuggestionItem>> remoteSuggestion = ExtractorHelper.D(serviceId, it).toObservable()
                .map(it1 -> {
                    List<SuggestionItem> temp = new ArrayList<>();
                    for (String s : it1) {
                        temp.add(new SuggestionItem(false, s));
                    }
                    return temp;
                });

            // Merge history with remote suggestions, dropping remote ones already in history
            return Observable.zip(historyReceiver, remoteSuggestion, (historyReceivers, remoteSuggestions) -> {
                // zip pairs one emission from each side, so the merged list appears only after
                // both the history and the remote source have emitted.
                List<SuggestionItem> items = new ArrayList<>();

                if (historyReceivers.size() > 0) {
                    items.addAll(historyReceivers);
                }

                // Walks the remote list and drops every item whose b equals the b of some history
                // item. Iterator.remove lets the list shrink during the walk without a
                // ConcurrentModificationException. Example: history [cats] and remote [cats, dogs]
                // give [cats (history), dogs]. With empty history the loop does not run at all.
                Iterator<SuggestionItem> it1 = remoteSuggestions.iterator();
                while (it1.hasNext() && historyReceivers.size() > 0) {
                    SuggestionItem item = it1.next();
                    for (SuggestionItem i : historyReceivers) {
                        if (i.b.equals(item.b)) {
                            it1.remove();
                            break;
                        }
                    }
                }

                if (remoteSuggestions.size() > 0) items.addAll(remoteSuggestions);
                return items;
            }).materialize();
        } else {
            // The history list alone is still materialized, so the subscriber receives
            // Notification values in both branches.
            return historyReceiver.materialize();
        }

    }

    /**
     * Returns the fragment in R.id.fragment_holder, or null when it is empty. Back handling,
     * search, the menu and the toolbar all branch on its type.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    //////////////////////////////////////////////////////////////////////////
    // Activity lifecycle
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icepick restores the @State fields wasSearchFocused and filterItemCheckedId before any
        // setup below reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.c(AlMainActivity.this,
            ContextCompat.getColor(AlMainActivity.this, R.color.color_292733));
        // Created before initSearchView builds the suggestion chain, because every suggestion
        // query calls into it.
        historyRecordManager = new AlHistoryRecordManager(this);
        isSuggestionsEnabled = TubeApp.getPreferences().getBoolean(
            getString(R.string.show_search_suggestions_key), true);
        contentCountry = TubeApp.getPreferences().getString(
            getString(R.string.content_country_key),
            getString(R.string.default_country_value));
        historyResId = Utils
            .j(this, R.attr.history);
        serviceId = ServiceHelper.e(this);
        // initFragments runs only while the back stack is empty, so an activity that already has
        // entries keeps them instead of getting a second start page.
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            initFragments();
        }
        // Registered before initAD runs further down, because initAD may post EventReward(1) and
        // that event must reach onEvent here. The registration is undone in onDestroy.
        EventBus.getDefault().register(this);

        setSupportActionBar(findViewById(R.id.toolbar));

        FacebookReport.b();

        // canRefer starts true, and a Runnable passed to Utils.k with 3000L writes it false, so
        // the check passes only until that write has happened.
        if (TubeApp.getPreferences().getBoolean("canRefer", true)) {
            Utils.k(new Runnable() {
                @Override
                public void run() {
                    TubeApp.getPreferences().edit().putBoolean("canRefer", false).apply();
                }
            }, 3000L);
        }

        // Runs after setContentView because it looks up floating_search_view. It also runs after
        // initFragments, so mSearchView is still null while handleIntent runs from onCreate.
        initSearchView();
        Utils.a(this);

        try {
            // A failure here, such as a null uv or a version part too long for a long, is caught
            // below and the prompt is skipped.
            String versionName = getApplicationContext().getPackageManager()
                .getPackageInfo(getPackageName(), 0).versionName;
            // Compared part by part as numbers: uv "1.10" against an installed "1.9" shows the
            // prompt, and equal versions do not.
            if (compareVersions(TubeApp.config.uv, versionName) > 0) {
                // The dialog cannot be cancelled and does not dismiss itself, so tapping UPDATE
                // NOW leaves it open. Only LATER closes it, and that button is added only when
                // config.uf is false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors while building or showing the dialog are swallowed, so startup
                        // continues without the prompt.
                        try {
                            MaterialDialog.Builder mBuilder =
                                new MaterialDialog.Builder(AlMainActivity.this);
                            mBuilder.title("New Version Available");
                            mBuilder.content(
                                !TextUtils.isEmpty(TubeApp.config.notice) ? TubeApp.config.notice :
                                    "Please update new version to continue use this app!");
                            mBuilder.positiveText("UPDATE NOW");
                            mBuilder.cancelable(false);
                            mBuilder.autoDismiss(false);
                            mBuilder.positiveColorRes(R.color.dark_youtube_primary_color);
                            mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                                    // A non-empty update_app_url is opened through SendUtils.e.
                                    // Otherwise the package chosen by getUpdatePackage goes to
                                    // SendUtils.b.
                                    String updateUrl = TubeApp.config.update_app_url;
                                    if (!TextUtils.isEmpty(updateUrl)) {
                                        SendUtils.e(updateUrl);
                                    } else {
                                        SendUtils.b(AlMainActivity.this, getUpdatePackage());
                                    }
                                }
                            });
                            if (!TubeApp.config.uf) {
                                mBuilder.negativeText("LATER");
                                mBuilder.negativeColorRes(R.color.white_d_d_d);
                                mBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            mBuilder.show();
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initAD();


        // Reset on every create, and again in onDestroy, so a reward granted to an earlier
        // instance does not carry over to this one.
        sDownloadAllowed = false;
        if (!ReferVersions.SuperVersionHandler.g()) {
            RecommendManager.a().d(TubeApp.config.noticeId2);
        }
    }

    /** Compares dotted version names numerically, part by part; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        // Example: a = "2.0.1" and b = "2.0" split into [2,0,1] and [2,0]. Indexes 0 and 1 are
        // equal, and index 2 compares 1 with a missing 0, so the result is positive.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The leading digits of part i as a number; 0 when the part is missing or has none. */
    private static long versionPart(String[] parts, int i) {
        // Example: "10-beta" loses everything from its first non-digit on, becomes "010" and
        // parses to 10, while "beta3" becomes "0". The prepended "0" keeps parseLong from failing
        // when a part has no leading digits.
        return i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D.*", "")) : 0;
    }

    /**
     * Picks the package to open for the update. When config.un is empty or is this app's own
     * package, the app's own package is returned. Otherwise uMode decides whether referrer
     * parameters are added: "1" always adds them, "2" adds them when TubeApp.isSpecial() is true,
     * "3" when TubeApp.isBgPlay() is true, and any other value returns the plain id.
     */
    private String getUpdatePackage() {
        if (!TextUtils.isEmpty(TubeApp.config.un) && !TubeApp.config.un
            .equals(TubeApp.sContext.getPackageName())) {
            switch (TubeApp.config.uMode) {
                case "1":
                    return getPackageIdSuper();
                case "2":
                    if (TubeApp.isSpecial()) {
                        return getPackageIdSuper();
                    } else {
                        return getPackageId();
                    }
                case "3":
                    if (TubeApp.isBgPlay()) {
                        return getPackageIdSuper();
                    } else {
                        return getPackageId();
                    }
                default:
                    return getPackageId();
            }
        } else {
            return TubeApp.sContext.getPackageName();
        }
    }

    /**
     * Appends a percent-encoded referrer to the package id. %3D and %26 encode = and &, so the
     * decoded referrer reads utm_source=appRecommend&utm_medium=...&utm_campaign=... The medium is
     * SuperVersionHandler.s applied to the package id, and the campaign is MathUtils.a.
     */
    private String getPackageIdSuper() {
        return getPackageId() +
            "&referrer=utm_source%3DappRecommend%26utm_medium%3D" +
            (ReferVersions.SuperVersionHandler.s(getPackageId())) + "%26utm_campaign%3D" +
            (MathUtils.a);
    }

    private String getPackageId() {
        return TubeApp.config.un;
    }

    private void initSearchView() {
        // The chain is built only when none is live, so calling this again does not leave two
        // subscriptions reading suggestionPublisher.
        if (suggestionDisposable == null || suggestionDisposable.isDisposed()) {
            initSuggestionObserver();
        }
        mSearchView = findViewById(R.id.floating_search_view);
        setMenu(R.menu.menu_main, R.menu.menu_main2);
        mSearchView.setDismissFocusOnItemSelection(true);
        mSearchView
            .setOnSearchListener(new FloatingSearchView.OnSearchListener() {
                @Override
                public void onSearchAction(String query) {
                    // An empty submission returns at once and leaves isSearched unchanged.
                    if (TextUtils.isEmpty(query)) return;
                    isSearched = true;
                    mSearchView.clearSuggestions();
                    // A pending fetch is cancelled so its late result cannot refill the list after
                    // the search starts.
                    if (mSearchTask != null) {
                        mSearchTask.cancel(true);
                    }
                    mSearchView.hideProgress();
                    // An open SearchFragment reruns the query in place. Any other fragment hands
                    // the query to AlNavigationHelper.I along with serviceId and the current
                    // filter.
                    if (getCurrentFragment() instanceof SearchFragment) {
                        search(query);
                    } else {
                        AlNavigationHelper.I(getSupportFragmentManager(),
                            serviceId, query, getCurrentFilter());
                    }
                }

                @Override
                public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                    // Goes through the same path as a typed submit, which sets isSearched. The
                    // setSearchText call that follows then triggers a text change, and that change
                    // is skipped instead of reopening suggestions.
                    onSearchAction(searchSuggestion.getBody());
                    mSearchView.clearSearchFocus();
                    mSearchView.setSearchText(searchSuggestion.getBody());
                }
            });
        mSearchView.setOnBindSuggestionCallback(
            new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
                @Override
                public void onBindSuggestion(View view, ImageView leftIcon,
                    TextView textView, SearchSuggestion item, int itemPosition) {
                    // The cast relies on every shown suggestion being a TubeSearchSuggestion, and
                    // both handleSuggestions and searchSuggestions build only that type.
                    if (((TubeSearchSuggestion) item).a()) {
                        leftIcon.setImageResource(historyResId);
                    } else {
                        leftIcon.setImageResource(R.drawable.ic_search_60_24dp);
                    }
                    textView.setText(item.getBody());
                }
            });
        mSearchView
            .setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
                @Override
                public void onFocus() {
                    // Focusing publishes the current query even when it is empty, so history
                    // suggestions can appear before anything is typed. The flag lets
                    // handleSuggestions show them.
                    wasSearchFocused = true;
                    suggestionPublisher.onNext(mSearchView.getQuery());
                }

                @Override
                public void onFocusCleared() {
                    // Cleared so that a result arriving after focus is lost is not shown.
                    wasSearchFocused = false;
                    mSearchView.clearSuggestions();
                }
            });
        mSearchView.setOnQueryChangeListener(new FloatingSearchView
            .OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                Log.e("xx", ">> isSearched " + isSearched);
                // The first change after a submitted search is consumed by resetting the flag, and
                // later edits publish as usual.
                if (isSearched) {
                    isSearched = false;
                } else {
                    // Clearing a non-empty box empties the list without a query. Every other
                    // change publishes newQuery, including typing into an empty box and replacing
                    // text.
                    if (!oldQuery.equals("") && newQuery.equals("")) {
                        mSearchView.clearSuggestions();
                    } else {
                        wasSearchFocused = true;
                        suggestionPublisher.onNext(newQuery);
                    }
                }
            }
        });
        mSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                // The more-apps and recommend items prefer URLs from TubeApp.config and fall back
                // to Constants values when those URLs are empty.
                switch (item.getItemId()) {
                    case R.id.action_more_apps:
                        if (!TextUtils.isEmpty(TubeApp.config.more_app_url)) {
                            SendUtils.e(TubeApp.config.more_app_url);
                        } else {
                            SendUtils.c(AlMainActivity.this, Constants.e);
                        }
                        break;
                    case R.id.action_history:
                        AlNavigationHelper.y(AlMainActivity.this);
                        break;
                    case R.id.menu_preferences:
                        startActivity(new Intent(AlMainActivity.this, SettingsActivity.class));
                        break;
                    case R.id.menu_downloads:
                        AlNavigationHelper.x(AlMainActivity.this);
                        break;
                    case R.id.action_recommend:
                        if (!TextUtils.isEmpty(TubeApp.config.ad_app_url)) {
                            SendUtils.e(TubeApp.config.ad_app_url);
                        } else if (TextUtils.isEmpty(TubeApp.config.noticeId2)) {
                            SendUtils.d(AlMainActivity.this, Constants.d);
                        } else {
                            RecommendBean bean = RecommendManager.a().b();
                            if (bean != null) SendUtils.b(AlMainActivity.this, bean.c());
                        }
                        break;
                    case R.id.filter:
                        CreateFilterDialogWithRadioButtonGroup();
                        break;
                }
            }
        });
    }

    private void initSuggestionObserver() {
        // An existing subscription is disposed first, so rebuilding never leaves two chains
        // reading the publisher.
        if (suggestionDisposable != null) {
            suggestionDisposable.dispose();
        }
        // debounce keeps only the last query after 120 ms of quiet, so quickly typing "c", "ca",
        // "cat" produces one request for "cat". switchMap drops the source of an older query as
        // soon as a newer one arrives. Results are observed on the main thread, where the search
        // view is updated.
        suggestionDisposable =
            suggestionPublisher.debounce(120, TimeUnit.MILLISECONDS)
                .filter(it -> shouldSuggest(it))
                .switchMap(it -> createSuggestionSource(it))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> handleSuggestionNotification((Notification) it));
    }

    /**
     * onNext carries a list to show. onError goes to onSuggestionError unless ExtractorHelper.l
     * returns true for the error against the listed I/O and interruption classes. Completion
     * notifications are ignored.
     */
    private void handleSuggestionNotification(Notification it)
        throws Exception {
        if (it.isOnNext()) {
            handleSuggestions((List<SuggestionItem>) it.getValue());
        } else if (it.isOnError()) {
            final Throwable error = it.getError();
            if (!ExtractorHelper.l(error, IOException.class,
                SocketException.class,
                InterruptedException.class,
                InterruptedIOException.class)) {
                onSuggestionError(error);
            }
        }
    }

    public void onSuggestionError(Throwable error) {
    }

    /**
     * Results are shown only while wasSearchFocused is true, so a list that lands after focus is
     * cleared, or after onResume, is dropped. Each item becomes a TubeSearchSuggestion built from
     * b and then a.
     */
    public void handleSuggestions(@NonNull List<SuggestionItem> suggestions) {
        if (wasSearchFocused) {
            List<SearchSuggestion> searchSuggestions = new ArrayList<>();
            for (SuggestionItem item :
                suggestions) {
                searchSuggestions.add(new TubeSearchSuggestion(
                    item.b,
                    item.a));
            }
            mSearchView.swapSuggestions(searchSuggestions);
            mSearchView.hideProgress();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A BackPressable fragment is asked first, and a return of true consumes the press.
        if (fragment instanceof BackPressable) {
            if (((BackPressable) fragment).onBackPressed()) return;
        }

        // With one back-stack entry left, the task is moved to the background instead of popping
        // that entry, and the activity keeps running.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    private void initAD() {
        // Because this activity is already registered and onEvent uses MAIN mode, an
        // EventReward(1) posted here from the main thread is handled at once.
        if (!Constants.b) {
            EventBus.getDefault().post(new EventReward(1));
        }

        // The handler was created on the UI thread along with this activity, so the two AdvManager
        // calls run on the main thread half a second later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvManager.e().h(AlMainActivity.this);
                AdvManager.e().k(AlMainActivity.this);
            }
        }, 500);

        // Reads the stored count, adds one and writes it back. Timeutils.c() runs only when the
        // new value is 1.
        mOpenCount = AppConstants.a();
        mOpenCount += 1;
        AppConstants.c(mOpenCount);
        if (mOpenCount == 1) {
            Timeutils.c();
        }
        AdvManager.e().q(this);
    }

    /**
     * Static, so it is shared by all instances and can be read by the static showMagicDlg. It
     * turns true only through the listener's d() callback.
     */
    public static boolean sDownloadAllowed;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventReward event) {
        // Only type 1 is handled. Types 2, 3 and 4 are posted from the listener below, and this
        // method ignores them.
        if (event.getEventType() == 1) {
            AdvManager.e().j(this, new RewardedAdListener() {
                @Override
                public void a() {
                    if (!sDownloadAllowed) {
                        AdvManager.e().j(AlMainActivity.this, this);
                        // This is the flag that showMagicDlg checks before showing the
                        // watch_cancel toast. The b() and c() callbacks below clear it.
                        AdvManager.e().c = true;
                        EventBus.getDefault().post(new EventReward(3));
                    } else {
                        EventBus.getDefault().post(new EventReward(4));
                    }
                }

                @Override
                public void b() {
                    AdvManager.e().c = false;
                }

                @Override
                public void c() {
                    AdvManager.e().c = false;
                }

                @Override
                public void d() {
                    // Allows downloads until onDestroy or the next onCreate resets the static
                    // flag, and then posts type 2.
                    sDownloadAllowed = true;
                    EventBus.getDefault().post(new EventReward(2));
                }
            });
        }
    }

    private void initFragments() {
        StateSaver.a();
        // A launch intent that carries key_tube_link_type goes through handleIntent, the same path
        // onNewIntent uses. Any other launch goes straight to AlNavigationHelper.r.
        if (getIntent() != null && getIntent().hasExtra("key_tube_link_type")) {
            handleIntent(getIntent());
        } else {
            AlNavigationHelper.r(getSupportFragmentManager());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // Return if launched from a launcher
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_MAIN)
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                return;
            }
        }

        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent before it is routed.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Three exclusive cases are tested in order: a link type, an open-search request, or
        // neither, which falls back to AlNavigationHelper.r.
        if (intent.hasExtra("key_tube_link_type")) {
            String url = intent.getStringExtra("key_tube_url");
            // This local shadows the field, so the intent's service id, or 0 when it is absent,
            // drives navigation and the field stays unchanged.
            int serviceId = intent.getIntExtra("key_tube_service_id", 0);
            String title = intent.getStringExtra("key_tube_title");
            StreamingService.LinkType linkType = (StreamingService.LinkType) intent.getSerializableExtra("key_tube_link_type");

            // Link types b, c and d each lead to a different AlNavigationHelper call, and any
            // other type does nothing.
            switch (linkType) {
                case b:
                    AlNavigationHelper.N(getSupportFragmentManager(), serviceId, url, title, intent.getBooleanExtra("auto_play", false));
                    break;
                case c:
                    AlNavigationHelper.w(getSupportFragmentManager(), serviceId, url, title);
                    break;
                case d:
                    AlNavigationHelper.G(getSupportFragmentManager(), serviceId, url, title);
                    break;
                default:
                    break;
            }
        } else if (intent.hasExtra("key_tube_open_search")) {
            String searchString = intent.getStringExtra("key_search_string");
            // A missing string becomes "", so the box and the navigation never receive null.
            // mSearchView is null when this runs from onCreate through initFragments, which is why
            // it is checked.
            if (searchString == null) searchString = "";
            if (mSearchView != null) {
                mSearchView.setSearchText(searchString);
            }
            int serviceId = intent
                .getIntExtra("key_tube_service_id", 0);
            // The filter is read from filterItemCheckedId, which Icepick has already restored in
            // onCreate.
            AlNavigationHelper.I(getSupportFragmentManager(), serviceId,
                searchString, getCurrentFilter());
        } else {
            AlNavigationHelper.r(getSupportFragmentManager());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        Fragment fragment = getCurrentFragment();
        // The toolbar spinner is hidden unless a VideoDetailFragment is shown. The toolbar search
        // container is hidden, and main_menu inflated, only outside a SearchFragment.
        if (!(fragment instanceof VideoDetailFragment)) {
            View serviceSpinner = findViewById(R.id.toolbar).findViewById(R.id.toolbar_spinner);
            serviceSpinner.setVisibility(View.GONE);
        }
        if (!(fragment instanceof SearchFragment)) {
            View searchLayout = findViewById(R.id.toolbar).findViewById(R.id.toolbar_search_container);
            searchLayout.setVisibility(View.GONE);
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);


        updateDrawerNavigation();

        // Returning true always displays the menu.
        return true;
    }

    /**
     * Returns early when no action bar is set. MainFragment hides the up arrow, and any other
     * fragment shows it and routes its click through onNavigationClick to onHomeButtonPressed.
     */
    private void updateDrawerNavigation() {
        if (getSupportActionBar() == null) return;
        Toolbar toolBar = findViewById(R.id.toolbar);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MainFragment) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolBar
                .setNavigationOnClickListener(v -> onNavigationClick(v));
        }
    }

    private void onNavigationClick(View v) {
        onHomeButtonPressed();
    }

    private void onHomeButtonPressed() {
        if (!AlNavigationHelper.Z(getSupportFragmentManager()))
            AlNavigationHelper.r(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(this);
        // The flag is cleared before recreate is posted, so the recreated activity does not
        // recreate itself again. Posting lets onResume finish first.
        if (sharedPreferences.getBoolean("key_tube_theme_change", false)) {
            sharedPreferences.edit()
                .putBoolean("key_tube_theme_change", false).apply();
            new Handler(Looper.getMainLooper()).post(this::recreate);
        }

        if (sharedPreferences.getBoolean("key_tube_main_page_change", false)) {
            // Cleared first, so AlNavigationHelper.C runs once for each change that sets the flag.
            sharedPreferences.edit()
                .putBoolean("key_tube_main_page_change", false).apply();
            AlNavigationHelper.C(this);
        }

        // Reset on each resume, so old results stay hidden until the box gains focus or its text
        // changes.
        wasSearchFocused = false;
        if (suggestionDisposable == null || suggestionDisposable.isDisposed()) {
            initSuggestionObserver();
        }
        AdvManager.e().m();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing here stops suggestion work while the screen is paused, and onResume rebuilds
        // the chain because isDisposed then returns true.
        if (suggestionDisposable != null) {
            suggestionDisposable.dispose();
        }
        AdvManager.e().l();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // StateSaver.a() is skipped when the activity is destroyed for a configuration change.
        if (!isChangingConfigurations()) {
            StateSaver.a();
        }
        AdvManager.e().o();
        if (suggestionDisposable != null) {
            suggestionDisposable.dispose();
        }
        // Reset so a later instance starts without download permission. The EventBus registration
        // made in onCreate ends here.
        sDownloadAllowed = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @State
    protected boolean wasSearchFocused = false;

    //////////////////////////////////////////////////////////////////////////
    // Search and suggestion
    //////////////////////////////////////////////////////////////////////////
    public void setMenu(int id, int mainId) {
        // setMenu(menu_main, menu_main2) at startup changes nothing when not in special mode.
        // currentMenuId already starts as R.menu.menu_main, so the early return below skips
        // inflateOverflowMenu.
        if (mSearchView.getVisibility() != View.VISIBLE) {
            // The view is made visible before the menu check, so even a call that returns early
            // leaves it shown.
            setSearchViewVisible(true);
        }

        if (TubeApp.isSpecial())
            id = mainId;
        if (currentMenuId == id) {
            return;
        }
        currentMenuId = id;
        mSearchView.inflateOverflowMenu(id);
    }

    public void setSearchViewVisible(boolean visible) {
        mSearchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches suggestions on the Utils.a executor. The text is URL-encoded and sent as the q
     * parameter of an HTTP GET, and the whole body is read into memory. The first element of the
     * JSON array that is itself an array becomes the list. A non-200 status or any exception
     * yields null.
     */
    private void searchSuggestions(String text) {
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        mSearchTask = new AsyncTask<String, Void, List<SearchSuggestion>>() {

            @Override
            protected List<SearchSuggestion> doInBackground(String... strings) {
                try {
                    Log.v("suggion", "doInBackground suggistion");
                    String s = strings[0] != null ? URLEncoder.encode(strings[0], "UTF-8") : null;
                    URL url =
                        new URL("http://suggestqueries.google.com/complete/search?client=firefox&hl=fr&q=" +
                            s);
                    HttpURLConnection httpURLConnection =
                        (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream
                            = new ByteArrayOutputStream();
                        // Reads in 1024-byte chunks until read returns -1 at end of stream.
                        byte[] bytes = new byte[1024];
                        int c;
                        while ((c = inputStream.read(bytes)) != -1) {
                            byteArrayOutputStream.write(bytes, 0, c);
                        }
                        byteArrayOutputStream.close();
                        inputStream.close();
                        bytes = byteArrayOutputStream.toByteArray();
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        String response = new String(bytes);
                        if (!TextUtils.isEmpty(response)) {
                            JSONArray jsonArray = new JSONArray(response);
                            // Example: the response ["cat",["cat","cats"]] skips the string at
                            // index 0 and returns [cat, cats] from index 1.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray array = jsonArray.optJSONArray(i);
                                if (array != null) {
                                    List<SearchSuggestion> suggests = new ArrayList<>();
                                    for (int j = 0; j < array.length(); j++) {
                                        String ite = array.getString(j);
                                        suggests.add(new TubeSearchSuggestion(ite));
                                    }
                                    return suggests;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<SearchSuggestion> strings) {
                super.onPostExecute(strings);
                // A null result leaves the current suggestions in place. hideProgress runs either way.
                if (strings != null && !isFinishing()) mSearchView.swapSuggestions(strings);
                mSearchView.hideProgress();
            }

            @Override
            protected void onCancelled() {
                // A cancelled task still hides the progress indicator that onPreExecute showed.
                super.onCancelled();
                mSearchView.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mSearchView != null) {
                    mSearchView.showProgress();
                }
            }
        }.executeOnExecutor(Utils.a, text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_about and action_settings both go to AlNavigationHelper.J, and any id not listed
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeButtonPressed();
                return true;
            case R.id.action_about:
                AlNavigationHelper.J(this);
                return true;
            case R.id.action_history:
                AlNavigationHelper.y(this);
                return true;
            case R.id.action_more_apps:
                SendUtils.c(this, Constants.e);
                return true;
            case R.id.action_settings:
                AlNavigationHelper.J(this);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only for a non-empty query while a SearchFragment is showing. Otherwise nothing
     * happens, so picking a filter on another screen only changes the stored index.
     */
    private void search(String query) {
        String[] filter = getCurrentFilter();
        Fragment currentFragment = getCurrentFragment();
        if (!TextUtils.isEmpty(query) && currentFragment instanceof SearchFragment)
            ((SearchFragment) currentFragment).search(query, filter);
    }

    /**
     * Kept as a field because the click listener, created before the dialog, has to dismiss it.
     */
    AlertDialog alertDialog;
    @State
    protected int filterItemCheckedId = 0;

    /**
     * The stored index is preselected. Picking a row stores its index, reruns search with the
     * box's current text and closes the dialog.
     */
    public void CreateFilterDialogWithRadioButtonGroup() {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(AlMainActivity.this);
        builder.setTitle(R.string.filter);
        builder.setSingleChoiceItems(R.array.filter_list, filterItemCheckedId, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                filterItemCheckedId = which;
                search(mSearchView.getQuery());
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Wraps the key at the stored index in a one-element array. Example: with index 2 it returns
     * {filter_list_key[2]}.
     */
    public String[] getCurrentFilter() {
        String[] keys_filter_list = getResources().getStringArray(R.array.filter_list_key);
        return new String[]{keys_filter_list[filterItemCheckedId]};
    }

    public int getFilterItemCheckedId() {
        return filterItemCheckedId;
    }

    public void setFilterItemCheckedId(int filterItemCheckedId) {
        this.filterItemCheckedId = filterItemCheckedId;
    }

    private void restoreFilterChecked(Menu menu, int filterIdChecked) {
        // -1 means there is nothing to restore, and an id not found in the menu is skipped.
        if (filterIdChecked == -1) return;

        MenuItem filterItem = menu.findItem(filterIdChecked);
        if (filterItem == null) return;

        filterItem.setChecked(true);
    }

     /**
      * Returns true when it showed something. That is DlDialog2 when downloads are not yet allowed
      * and AdvManager.e().g() is true, or otherwise the watch_cancel toast while AdvManager.e().c
      * is set. It returns false in every other case, including when any call here throws.
      */
     public static boolean showMagicDlg(AppCompatActivity instance, boolean shouldTipSuper) {
        try {
            if (!sDownloadAllowed && AdvManager.e().g()) {
                DlDialog2 dialog = DlDialog2.newInstance(shouldTipSuper);
                dialog.show(instance.getSupportFragmentManager(), "magicDialog2");
                return true;
            } else if (AdvManager.e().c) {
                Toast.makeText(TubeApp.sContext, R.string.watch_cancel, Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

}
