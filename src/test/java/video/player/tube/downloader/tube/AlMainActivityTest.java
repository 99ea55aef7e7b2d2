/*
 * Robolectric tests that drive the main activity the way a user or another screen would: launcher
 * and extra-carrying intents, the floating search bar and its menu, the toolbar, update dialogs
 * and the rewarded-ad dialog. Activities start through controller(), which records them for
 * unregister() and runs queued main-thread work; results are read back through shown(),
 * suggestions() and the next started intent. Each test gets a new application, whose onCreate
 * reloads TubeApp.config, so config and preference edits in one test don't reach the next.
 */
package video.player.tube.downloader.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.util.view.MenuView;

import dailytube.official.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.schabi.newpipe.extractor.StreamingService;

import video.player.tube.downloader.tube.download.DlDialog2;
import video.player.tube.downloader.tube.download.DownloadsActivity;
import video.player.tube.downloader.tube.fragments.MainFragment;
import video.player.tube.downloader.tube.fragments.list.search.SearchFragment;
import video.player.tube.downloader.tube.history.AlHistoryRecordManager;
import video.player.tube.downloader.tube.history.HistoryActivity;
import video.player.tube.downloader.tube.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AlMainActivityTest {
    /**
     * Every activity started here, so that unregister() can remove each one from the EventBus.
     */
    private final List<Activity> started = new ArrayList<>();
    private final List<Integer> rewardEvents = new ArrayList<>();

    @After
    public void unregister() {
        // Removes activities that registered on the process-wide default EventBus, so they don't
        // receive events posted in later tests.
        for (Object subscriber : started) EventBus.getDefault().unregister(subscriber);
        // Only rewardedAdUnlocksDownloads registers the test itself.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventReward event) {
        // Records event codes in arrival order.
        rewardEvents.add(event.getEventType());
    }

    @Test
    public void launcherOpensMainScreenWithSearchMenu() throws Exception {
        AlMainActivity activity = start(launcher());
        assertTrue(current(activity) instanceof MainFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNotNull(activity.findViewById(R.id.toolbar));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < searchMenu(activity).size(); i++) titles.add(searchMenu(activity).getItem(i).getTitle().toString());
        assertEquals(List.of("Filter", "History", "Settings", "More apps", "Recommended app"), titles);
        // The first launch counts one open and stores the first-open time.
        assertEquals(1, TubeApp.getPreferences().getLong("open_count", 0));
        assertTrue(TubeApp.getPreferences().contains("first_open_time"));
    }

    @Test
    public void typingShowsNewestHistoryThenServiceSuggestionsNotInHistory() throws Exception {
        AlHistoryRecordManager history = new AlHistoryRecordManager(RuntimeEnvironment.getApplication());
        // Inserted oldest first, so ids 1 to 5 follow this order.
        for (String search : new String[]{"cat videos", "car review", "cats And dogs", "camera", "dogs"}) history.a(search);
        AlMainActivity activity = start(launcher());
        type(activity, "ca");
        // Traced: the history prefix query for ca gives camera, cats And dogs, car review, cat
        // videos, and the three newest show as history. cat videos, past that limit, comes back as
        // a service suggestion, and cats and dogs stays because it differs from cats And dogs in
        // case. dogs never matches the prefix.
        List<String> expected = List.of("camera true", "cats And dogs true", "car review true", "cat videos false",
            "cats and dogs false");
        // Suggestions arrive after a delay, so the list is polled until it matches.
        assertEquals(expected, waitFor(() -> suggestions(activity), expected));
    }

    @Test
    public void typingAsksNothingWithSuggestionsOff() throws Exception {
        TubeApp.getPreferences().edit().putBoolean("show_search_suggestions", false).commit();
        AlMainActivity activity = start(launcher());
        type(activity, "ca");
        // The expected value never occurs, so this waits the full two seconds and then checks that
        // the list is still empty.
        assertEquals(List.of(), waitFor(() -> suggestions(activity), List.of("never")));
    }

    @Test
    public void submitOpensResultsAndFilterNarrowsThem() throws Exception {
        AlMainActivity activity = start(launcher());
        submit(activity, "music");
        assertTrue(current(activity) instanceof SearchFragment);
        assertEquals(List.of("music mix", "music channel", "music hits"), shown(activity));
        // Opens the filter dialog; the click picks the third item, which leaves only the channel.
        searchMenu(activity).performIdentifierAction(R.id.filter, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(List.of("music channel"), shown(activity));
        submit(activity, "");
        assertEquals(List.of("music channel"), shown(activity));
        // The newest history row is still music, so the empty submit recorded nothing; the empty
        // query uses the uniqueLimit of 25.
        assertEquals("music", new AlHistoryRecordManager(activity).e("", 3, 25).blockingFirst().get(0).c());
    }

    @Test
    public void searchMenuItemsOpenTheirPages() throws Exception {
        // With noticeId2 set, the recommend item opens that package's store page.
        TubeApp.config.noticeId2 = "com.example.recommended";
        AlMainActivity activity = start(launcher());
        assertEquals("market://details?id=com.example.recommended", clickSearchMenu(activity, R.id.action_recommend).getDataString());
        // With noticeId2 empty it falls back to a store search for Constants.d, its space encoded
        // as %20.
        TubeApp.config.noticeId2 = "";
        assertEquals("market://search?q=video%20player", clickSearchMenu(activity, R.id.action_recommend).getDataString());
        // Once ad_app_url is set, it is opened as given instead of the store search.
        TubeApp.config.ad_app_url = "https://ads.example/app";
        assertEquals("https://ads.example/app", clickSearchMenu(activity, R.id.action_recommend).getDataString());
        // More apps searches the store for the developer in Constants.e until more_app_url is set.
        assertEquals("market://search?q=pub:Tube%20Studio", clickSearchMenu(activity, R.id.action_more_apps).getDataString());
        TubeApp.config.more_app_url = "https://more.example";
        assertEquals("https://more.example", clickSearchMenu(activity, R.id.action_more_apps).getDataString());
        assertEquals(SettingsActivity.class.getName(), clickSearchMenu(activity, R.id.menu_preferences).getComponent().getClassName());
        // A recorded search must appear on the history page that the menu item opens.
        new AlHistoryRecordManager(activity).a("cat");
        Intent history = clickSearchMenu(activity, R.id.action_history);
        assertEquals(List.of("cat"), items(Robolectric.buildActivity(HistoryActivity.class, history).setup().get().getListAdapter()));

        // The downloads item is clicked on a new launch made after special is set.
        TubeApp.config.special = true;
        AlMainActivity special = start(launcher());
        // A file put into the app's downloads folder must show up in DownloadsActivity.
        File download = new File(special.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "clip.mp4");
        assertTrue(download.createNewFile());
        Intent downloads = clickSearchMenu(special, R.id.menu_downloads);
        assertEquals(List.of("clip.mp4"), items(Robolectric.buildActivity(DownloadsActivity.class, downloads).setup().get().getListAdapter()));
    }

    @Test
    public void toolbarMenuItemsOpenTheirPages() {
        AlMainActivity activity = start(launcher());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Both items open SettingsActivity; the asserts expect the XML defaults to be in
        // preferences once that screen is built.
        for (int id : new int[]{R.id.action_settings, R.id.action_about}) {
            toolbar.getMenu().performIdentifierAction(id, 0);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
            assertTrue(screen.getPreferenceScreen().getSharedPreferences().getBoolean("show_search_suggestions", false));
            assertEquals("US", screen.getPreferenceScreen().getSharedPreferences().getString("content_country", null));
        }
        toolbar.getMenu().performIdentifierAction(R.id.action_history, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_more_apps, 0);
        assertEquals("market://search?q=pub:Tube%20Studio", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void streamIntentsAutoPlayAndBackReturnsToEarlierStream() {
        // LinkType.b is handled as a stream: it opens the detail screen and, with auto_play, a
        // video player for its url.
        ActivityController<AlMainActivity> controller = controller(link(StreamingService.LinkType.b, "Cat video")
            .putExtra("auto_play", true));
        AlMainActivity activity = controller.get();
        // A text screen shows title, newline, url; the url keeps its space unencoded.
        assertEquals("Cat video\nhttps://tube.example/Cat video", shown(activity).get(0));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://tube.example/Cat video", player.getDataString());
        // A second stream, without auto_play, replaces the first inside the same detail fragment.
        controller.newIntent(link(StreamingService.LinkType.b, "Dog video"));
        idle();
        assertEquals("Dog video\nhttps://tube.example/Dog video", shown(activity).get(0));
        // Back restores the earlier stream from the fragment's own history, not from the back
        // stack.
        activity.onBackPressed();
        assertEquals("Cat video\nhttps://tube.example/Cat video", shown(activity).get(0));
    }

    @Test
    public void channelPlaylistSearchIntentsAndUpReturnToResults() {
        // LinkType.c is a channel and d a playlist; both show as text screens of title and url.
        ActivityController<AlMainActivity> controller = controller(link(StreamingService.LinkType.c, "Music channel"));
        AlMainActivity activity = controller.get();
        assertEquals("Music channel\nhttps://tube.example/Music channel", shown(activity).get(0));
        controller.newIntent(link(StreamingService.LinkType.d, "Music hits"));
        idle();
        assertEquals("Music hits\nhttps://tube.example/Music hits", shown(activity).get(0));
        // An intent with key_tube_open_search opens the results for its key_search_string.
        controller.newIntent(new Intent().putExtra("key_tube_open_search", true).putExtra("key_search_string", "dogs"));
        idle();
        assertEquals(List.of("cats and dogs", "dogs playing"), shown(activity));
        controller.newIntent(link(StreamingService.LinkType.b, "Dog video"));
        idle();
        // The toolbar's navigation button is an ImageButton child; clicking it goes up from the
        // stream to the results beneath it.
        for (int i = 0; i < ((Toolbar) activity.findViewById(R.id.toolbar)).getChildCount(); i++) {
            View child = ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertEquals(List.of("cats and dogs", "dogs playing"), shown(activity));
        // A launcher intent on the running activity leaves the current screen as it is.
        controller.newIntent(launcher());
        idle();
        assertEquals(List.of("cats and dogs", "dogs playing"), shown(activity));
        // An intent with no extras resets to the main screen as the only back-stack entry.
        controller.newIntent(new Intent());
        idle();
        assertTrue(current(activity) instanceof MainFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void mainPageChangeReopensMainScreenOnResume() {
        ActivityController<AlMainActivity> controller = controller(launcher());
        // The flag, set while the activity runs, is acted on at the next resume.
        TubeApp.getPreferences().edit().putBoolean("key_tube_main_page_change", true).commit();
        controller.pause().resume();
        Intent main = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AlMainActivity.class.getName(), main.getComponent().getClassName());
        // Main is restarted with CLEAR_TOP and the flag is cleared, so it fires only once.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(TubeApp.getPreferences().getBoolean("key_tube_main_page_change", true));
    }

    @Test
    public void newerVersionPromptsAndUpdateNowOpensUpdate() {
        // Installed version 1.9 against config 1.10: a plain string compare would put 1.10 lower,
        // so the prompt showing means the parts are compared as numbers, 10 above 9.
        shadowOf(TubeApp.sContext.getPackageManager()).getInternalMutablePackageInfo("dailytube.official").versionName = "1.9";
        TubeApp.config.uv = "1.10";
        TubeApp.config.notice = "Please update";
        TubeApp.config.update_app_url = "https://update.example";
        AlMainActivity activity = start(launcher());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update", dialog.getContentView().getText().toString());
        // A normal update can be dismissed, so the negative button shows.
        assertEquals(View.VISIBLE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://update.example", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // With uf set, a new launch shows a new dialog with no visible negative button, so the
        // update can't be dismissed.
        TubeApp.config.uf = true;
        start(launcher());
        MaterialDialog forced = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced != dialog && forced.getActionButton(DialogAction.NEGATIVE).getVisibility() != View.VISIBLE);
    }

    @Test
    public void updatePackageFollowsUpdateMode() {
        // uv 9 makes every launch below show the update prompt.
        TubeApp.config.uv = "9";
        // The expected referrer has = and & percent-encoded; utm_medium is this app's package from
        // ReferVersions.s and utm_campaign is MathUtils.a.
        String other = "com.example.other", referred = other
            + "&referrer=utm_source%3DappRecommend%26utm_medium%3Ddailytube.official%26utm_campaign%3Dapp_update";
        // Each case is un, uMode, extra flag and expected package: mode 1 always adds the
        // referrer, mode 2 only when special, mode 3 only when bgPlay, and this app's own package
        // never gets one.
        String[][] cases = {{other, "1", "", referred}, {other, "2", "", other}, {other, "2", "special", referred},
            {other, "3", "", other}, {other, "3", "bgPlay", referred}, {"dailytube.official", "1", "", "dailytube.official"}};
        for (String[] c : cases) {
            TubeApp.config.un = c[0];
            TubeApp.config.uMode = c[1];
            TubeApp.config.special = c[2].equals("special");
            TubeApp.config.bgPlay = c[2].equals("bgPlay");
            AlMainActivity activity = start(launcher());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals("market://details?id=" + c[3], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void rewardedAdUnlocksDownloads() {
        AlMainActivity activity = start(launcher());
        EventBus.getDefault().register(this);
        // The first call shows DlDialog2 under tag magicDialog2 and returns true.
        assertTrue(AlMainActivity.showMagicDlg(activity, false));
        // The dialog is added through a fragment transaction, so queued work must run before the
        // tag lookup can find it.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("magicDialog2");
        assertTrue(dialog instanceof DlDialog2);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AlMainActivity.sDownloadAllowed);
        // In EventReward's codes: rewarded, then closed after the reward, and nothing else.
        assertEquals(List.of(2, 4), rewardEvents);
        // Once downloads are allowed no dialog is shown and the call returns false.
        assertFalse(AlMainActivity.showMagicDlg(activity, false));
        start(launcher());
        // A second launch raises the open count to two.
        assertEquals(2, TubeApp.getPreferences().getLong("open_count", 0));
    }

    private static Intent launcher() {
        // Explicit component in the app's package, as the home screen would launch it.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("dailytube.official", AlMainActivity.class.getName());
    }

    private static Intent link(StreamingService.LinkType type, String title) {
        return new Intent().putExtra("key_tube_link_type", type).putExtra("key_tube_title", title)
            .putExtra("key_tube_url", "https://tube.example/" + title);
    }

    private ActivityController<AlMainActivity> controller(Intent intent) {
        // setup() runs create, start and resume; idle() then runs fragment commits and other
        // posted work.
        ActivityController<AlMainActivity> controller = Robolectric.buildActivity(AlMainActivity.class, intent).setup();
        started.add(controller.get());
        idle();
        return controller;
    }

    private AlMainActivity start(Intent intent) {
        return controller(intent).get();
    }

    private static void idle() {
        // Runs all work queued on the main looper, including fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment current(AlMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    /** What the current screen shows: a list's items, or a text. */
    private static List<String> shown(AlMainActivity activity) {
        View view = current(activity).getView();
        // A ListView gives its items; any other view must be a TextView and gives its text as one
        // item.
        return view instanceof ListView ? items(((ListView) view).getAdapter()) : List.of(((TextView) view).getText().toString());
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    private static MenuBuilder searchMenu(AlMainActivity activity) throws Exception {
        // MenuView keeps its menu in a field that is not public, so it is reached through
        // reflection.
        Field builder = MenuView.class.getDeclaredField("mMenuBuilder");
        builder.setAccessible(true);
        return (MenuBuilder) builder.get(activity.findViewById(com.arlib.floatingsearchview.R.id.menu_view));
    }

    private static Intent clickSearchMenu(AlMainActivity activity, int id) throws Exception {
        searchMenu(activity).performIdentifierAction(id, 0);
        // The next intent started, or null if the item started none.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /**
     * Focuses the bar first, as a tap would, then sets the text.
     */
    private static void type(AlMainActivity activity, String text) {
        ((FloatingSearchView) activity.findViewById(R.id.floating_search_view)).setSearchFocused(true);
        ((EditText) activity.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)).setText(text);
    }

    private static void submit(AlMainActivity activity, String text) {
        type(activity, text);
        activity.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text)
            .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The suggestions shown top down (the view keeps them last first), each with whether it is a history entry. */
    private static List<String> suggestions(AlMainActivity activity) {
        RecyclerView list = activity.findViewById(com.arlib.floatingsearchview.R.id.suggestions_list);
        List<String> shown = new ArrayList<>();
        if (list.getAdapter() == null) return shown;
        for (Object item : ((SearchSuggestionsAdapter) list.getAdapter()).getDataSet()) {
            // Inserting at 0 reverses the data set into top-down order.
            shown.add(0, ((TubeSearchSuggestion) item).getBody() + " " + ((TubeSearchSuggestion) item).a());
        }
        return shown;
    }

    /** Lets the debounced suggestion work run until it gives the expected value, for at most two seconds. */
    private static <T> T waitFor(Supplier<T> value, T expected) throws InterruptedException {
        // At most 40 rounds of 50 ms, two seconds in all; each round sleeps, letting other threads
        // finish, then runs what they posted to the main looper.
        for (int i = 0; i < 40 && !value.get().equals(expected); i++) {
            Thread.sleep(50);
            idle();
        }
        // Returns the last value even without a match, so the caller's assert shows what was seen.
        return value.get();
    }
}
