/*
 * Robolectric UI tests of TabsContainer's five tabs (apps, photos, videos, audio, files) and of
 * its search, opened the way MainActivity's tiles open it. setUp registers MediaStoreProvider,
 * installs two apps with APK files, writes six media files and gives the two MP3s artist metadata.
 * Each test first calls open, which sets the screen and activity fields that view and sendBarCount
 * need. The tests then reach each tab fragment's views through the pager adapter and read the
 * shown text with texts and find. Clicks made through click, tap and clickCell idle the main
 * looper, so handlers finish before the next assertion.
 */
package com.galvolix.sendo.activity;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvolix.sendo.R;
import com.galvolix.sendo.stubs.MediaStoreProvider;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static com.galvolix.sendo.activity.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking files to send and search: TabsContainer as MainActivity's tiles open it, over
 * apps installed in Robolectric's PackageManager and files on its emulated storage, which the
 * MediaStore stand-in lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1000dp")
public class TabsContainerTest {

    /**
     * Indexed by tab number: open(i) clicks TILES[i] on MainActivity.
     */
    private static final int[] TILES = {R.id.apps_btn, R.id.imgs_btn, R.id.vids_btn, R.id.music_btn, R.id.files_btn};
    /**
     * One list per page 0 to 3, each in its own fragment; the files page (4) has no entry, so open
     * does not wait on it.
     */
    private static final int[] LISTS = {R.id.grid_apps, R.id.sticky_grid_view, R.id.sticky_list_view, R.id.sticky_list_view};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<TabsContainer> screen;
    private TabsContainer activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        install("org.example.notepad", "Notepad");
        install("org.example.weather", "Weather");
        // Each file holds its own name as content; see write.
        for (String path : asList("DCIM/Camera/beach.jpg", "Pictures/cat.png", "Movies/Trip/sea.mp4",
                "Movies/party.mp4", "Music/Road/one.mp3", "Music/Home/two.mp3")) {
            write(new File(Environment.getExternalStorageDirectory(), path));
        }
        // Metadata is keyed by path, giving one.mp3 the artist Ann and two.mp3 Bob; these names
        // become the audio tab's artist headers.
        ShadowMediaMetadataRetriever.addMetadata(media("Music/Road/one.mp3"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(media("Music/Home/two.mp3"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bob");
    }

    @Test
    public void appsTabListsInstalledAppsAndRefreshFindsANewOne() throws Exception {
        // Preinstalled apps and their updates share a few dates: ties that sorting by date must take.
        for (int i = 0; i < 32; i++) {
            // i % 3 cycles 0, 1, 2, so the 32 APKs get only three modification times:
            // 1500000000000 plus 0, 86400000 or 172800000 ms (0, 1 or 2 days).
            install("org.example.preinstalled" + i, "Preinstalled " + i).setLastModified(1500000000000L + i % 3 * 86400000L);
        }
        open(0);
        View grid = view(0, R.id.grid_apps);
        tap(grid, "Notepad");
        tap(grid, "Weather");
        assertEquals("(2)", sendBarCount());
        // Cancel clears the selection and hides the send bar.
        click(activity.findViewById(R.id.btn_cancel));
        assertEquals("", sendBarCount());
        assertEquals(View.GONE, activity.findViewById(R.id.send_bar).getVisibility());

        install("org.example.radio", "Radio");
        // Radio was installed after the list loaded, so only the refresh can show it.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> texts(grid).contains("Radio"));
        // Refreshing must keep the apps already listed.
        assertTrue(texts(grid).containsAll(asList("Notepad", "Weather")));
    }

    @Test
    public void photosTabGroupsByFolderAndCategoryAndReloadsOnMediaChange() throws Exception {
        open(1);
        AdapterView<?> grid = view(1, R.id.sticky_grid_view);
        // Camera first, then the other folders by name; each header takes a row of three cells.
        assertEquals(asList("Camera", "Pictures"), texts(grid));
        clickCell(grid, 3);
        clickCell(grid, 9);
        assertEquals("(2)", sendBarCount());

        click(view(1, R.id.category_tab));
        View categories = view(1, R.id.category_list);
        // Category rows read "folder (count)".
        assertEquals(asList("Camera (1)", "Pictures (1)"), texts(categories));
        tap(categories, "Pictures (1)");
        AdapterView<?> expanded = view(1, R.id.sticky_grid_category_expanding);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        // The count falls from (2) to (1), so this tap toggles off a photo that was already
        // selected.
        clickCell(expanded, 9);
        assertEquals("(1)", sendBarCount());

        // The new file plus a MediaStore change notification should make the category list reload.
        // Back closes the expanded grid so the categories are shown and texts can read them.
        write(new File(Environment.getExternalStorageDirectory(), "Pictures/dog.png"));
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        activity.onBackPressed();
        waitFor(() -> texts(categories).contains("Pictures (2)"));
    }

    @Test
    public void videosAndAudioTabsListUnderFolderAlbumAndArtistHeaders() throws Exception {
        open(2);
        View videos = view(2, R.id.sticky_list_view);
        // Folder headers (Movies, Trip) precede their videos, which are titled without the
        // extension.
        assertTrue(texts(videos).containsAll(asList("Movies", "party", "Trip", "sea")));
        tap(videos, "party");
        tap(videos, "sea");
        // A second tap on sea deselects it, leaving only party selected.
        tap(videos, "sea");
        assertEquals("(1)", sendBarCount());

        click(((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).view);
        View songs = view(3, R.id.sticky_list_view);
        assertTrue(texts(songs).containsAll(asList("Home", "two", "Road", "one")));
        tap(songs, "one");
        click(view(3, R.id.category_tab));
        View artists = view(3, R.id.expandable_list);
        // Artist headers appear in this order: Bob, then Ann.
        assertEquals(asList("Bob", "Ann"), texts(artists));
        tap(artists, "Bob");
        tap(artists, "two");
        // Three items are selected: party from the video tab, plus one and two from the audio tab.
        assertEquals("(3)", sendBarCount());

        // The songs go, then one comes back: the note that there are none goes again.
        View noAudio = view(3, R.id.tv_no_audio);
        // Removing both files leaves no audio, so the empty note must show after the change
        // notification.
        new File(media("Music/Road/one.mp3")).delete();
        new File(media("Music/Home/two.mp3")).delete();
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(noAudio::isShown);
        // The artist metadata is still registered for this path, so the Bob header returns.
        write(new File(media("Music/Home/two.mp3")));
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(() -> texts(artists).contains("Bob"));
        assertFalse(noAudio.isShown());
    }

    @Test
    public void filesTabBrowsesFoldersAndRefreshShowsNewFiles() throws Exception {
        open(4);
        View list = view(4, R.id.lv_files_explorer);
        // The browser's root is the storage directory the app read first; files written there
        // show after a refresh.
        File root = new File(((TextView) view(4, R.id.detail_label)).getText().toString());
        write(new File(root, "Docs/a.txt"));
        write(new File(root, "Docs/b.pdf"));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Lets the refresh finish so Docs is listed before it is tapped.
        ShadowLooper.idleMainLooper();
        tap(list, "Docs");
        assertTrue(texts(list).containsAll(asList("a.txt", "b.pdf")));
        tap(list, "a.txt");
        tap(list, "b.pdf");
        assertEquals("(2)", sendBarCount());
        // Back goes up one level, to the root that lists Docs.
        click(view(4, R.id.back_btn));
        assertTrue(texts(list).contains("Docs"));
    }

    @Test
    public void searchFindsAppsAndMediaGroupedAndATapSelectsInTheTab() throws Exception {
        open(0);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        View results = activity.findViewById(R.id.sticky_search_list_view);
        ((EditText) activity.findViewById(R.id.edit_query)).setText("T");
        waitFor(() -> texts(results).contains("two"));
        assertTrue(texts(results).containsAll(asList("Apps (2)", "Notepad.apk", "Weather.apk", "Images (1)", "cat",
                "Videos (1)", "party", "Audio (1)", "two")));
        // Tapping a search result selects that item in its own tab.
        tap(results, "two");
        assertEquals("(1)", sendBarCount());

        ((EditText) activity.findViewById(R.id.edit_query)).setText("nothing like it");
        waitFor(() -> activity.findViewById(R.id.no_search_items).getVisibility() == View.VISIBLE);
        assertTrue(texts(results).isEmpty());

        click(activity.findViewById(R.id.search_btn_back));
        View row = find(view(3, R.id.sticky_list_view), "two");
        // Two parents up from the title is the row that holds the active marker.
        assertEquals(View.VISIBLE, ((View) row.getParent().getParent()).findViewById(R.id.active).getVisibility());

        // A closed screen takes no more events.
        screen.pause().stop().destroy();
        // Destroying the activity must unregister it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    private void open(int tab) throws Exception {
        // The tile builds the intent, so TabsContainer starts with the extras MainActivity really
        // sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(TILES[tab]).performClick();
        screen = Robolectric.buildActivity(TabsContainer.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = screen.get();
        // The media and app tabs show their items once their loading has ended.
        for (int page = 0; page < LISTS.length; page++) {
            View content = view(page, LISTS[page]);
            // Waits until each tab's list shows some text, which only appears once its loading has
            // ended.
            waitFor(() -> !texts(content).isEmpty());
        }
    }

    private File install(String packageName, String label) throws Exception {
        // Each APK holds its package name, so every file has distinct content and a path that
        // ShareApps records as the source.
        File apk = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("app").toFile(), packageName + ".apk");
        Files.write(apk.toPath(), packageName.getBytes());
        return ShareApps.install(packageName, label, apk);
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writing the name keeps every file non-empty, with sizes that differ between names.
        Files.write(file.toPath(), file.getName().getBytes());
    }

    private static String media(String path) {
        return new File(Environment.getExternalStorageDirectory(), path).getPath();
    }

    private <T extends View> T view(int tab, int id) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // requireView throws if the page's fragment has no view yet.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).requireView().findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private String sendBarCount() {
        return ((TextView) activity.findViewById(R.id.selected_file_count)).getText().toString();
    }

    /**
     * The texts shown on screen under a view, in drawing order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views contribute nothing, and neither does their subtree; empty TextViews are
        // skipped too.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first shown TextView whose text equals the given
        // string, or null when none matches.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the row or cell that shows the text: its own click listener, else its list's item click.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched text until a view with its own click listener is found. If an
        // AdapterView parent is reached first, the row is clicked as that list's item at the
        // text's position. The text must be on screen.
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                clickCell((AdapterView<?>) parent, ((AdapterView<?>) parent).getPositionForView(view));
                return;
            }
            view = (View) parent;
        }
        click(view);
    }

    private static void clickCell(AdapterView<?> list, int position) {
        // Converts the adapter position to a child index, as the grid only holds visible children,
        // then idles so the click handler runs.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }
}
