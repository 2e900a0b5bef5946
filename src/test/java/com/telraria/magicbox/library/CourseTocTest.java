/*
 * Drives HomeActivity, CourseTocActivity and AssignmentActivity against the stub server for course
 * 501, which is shown as product 1015. Before each test it signs in afresh, records the current
 * network info so setOnline can switch connectivity off and back on, and clears the FileProvider
 * cache. A row is found by walking the laid-out view tree for a visible row with an exact title,
 * then reading its state label. The Taps helpers tap views, lay them out and store downloads, and
 * waitFor polls until background work shows up in DBConstants.dbHelper.
 */
package com.telraria.magicbox.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telraria.magicbox.library.Taps.layOut;
import static com.telraria.magicbox.library.Taps.storeDownloaded;
import static com.telraria.magicbox.library.Taps.tap;
import static com.telraria.magicbox.library.Taps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.homework.activities.AssignmentActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.stub.StubServer;
import com.telraria.magicbox.stub.StubSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The course's table of contents, opened from its card of the home screen's grid, and an
 * assessment of it, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTocTest {

    private Context context;
    private HomeActivity home;
    /**
     * The network info active when the test started. setOnline(true) puts this same object back.
     */
    private NetworkInfo online;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Captured before any test switches connectivity off, because setOnline(false) replaces it
        // with null.
        online = connectivity().getActiveNetworkInfo();
        StubServer.start();
        StubSignIn.signIn(context);
        // Clearing before each test as well means a product folder left by an earlier test class
        // in the same JVM is not reused.
        forgetProductFolder();
    }

    /**
     * The FileProvider keeps the folder of the first product opened in this JVM, but each test has
     * a folder of its own: forgotten before and after each test that may open a product.
     */
    @After
    public void forgetProductFolder() throws Exception {
        // sCache is a private static field, so it is reached by reflection, and get(null) reads
        // its static value.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void courseCardShowsTheNestedCourseAndStoresIt() {
        // openCourseFromGrid also sets home, which the tests use afterwards to check what the
        // grid's screen started.
        CourseTocActivity course = openCourseFromGrid();
        // "Show" marks a collapsed branch. Only tapping the unit and then the lesson makes their
        // leaf rows visible.
        assertEquals("Show", row(course, "Unit 1: Stories").state);
        tap(row(course, "Unit 1: Stories").view);
        tap(row(course, "Lesson 1: The lighthouse").view);
        assertEquals("Assessment", row(course, "Warm-up: What is a lighthouse?").state);
        assertEquals("Download", row(course, "Read: The Lighthouse Keeper").state);
        assertEquals("Link", row(course, "Lighthouses of the world").state);
        // River Songs sits under Unit 2, which stays collapsed, so find() skips it.
        assertNull(row(course, "Read: River Songs"));

        tap(row(course, "Lighthouses of the world").view);
        // A link row opens its URL in an activity rather than in the course screen.
        assertEquals("https://example.org/lighthouses", shadowOf(course).getNextStartedActivity().getDataString());

        // The first load stores the course with each asset not downloaded (-1), never 0.
        waitFor(() -> DBConstants.dbHelper.getCourseData("501") != null);
        String stored = DBConstants.dbHelper.getCourseData("501");
        assertTrue(stored.contains("\"progress\":-1") && !stored.contains("\"progress\":0"));
        waitFor(() -> DBConstants.dbHelper.getBookData("t111") != null);
        // Each leaf is also stored as a product of its own. The assessment leaf t111 is stored
        // with the type ASSESSMENT.
        assertEquals("ASSESSMENT", DBConstants.dbHelper.getBookData("t111").productType);
        assertTrue(DBConstants.dbHelper.getBookData("1015").description.contains("one unit at a time"));
    }

    @Test
    public void downloadedAssetMergesOpensAndRefreshesAssessments_otherDownloadsWithADialog() throws Exception {
        // Marks asset 2001 as downloaded before the course opens, so its row is first shown as
        // Downloaded.
        storeDownloaded("2001", "eBook", "1");
        CourseTocActivity course = openCourseFromGrid();
        tap(row(course, "Unit 1: Stories").view);
        tap(row(course, "Lesson 1: The lighthouse").view);
        assertEquals("Downloaded", row(course, "Read: The Lighthouse Keeper").state);
        // Opening the course merges the stub's newer assignment date into the stored product 2001
        // and stores reader theme 3.
        waitFor(() -> "2026-07-01 09:00:00".equals(DBConstants.dbHelper.getBookData("2001").assignmentModifiedDate));
        waitFor(() -> NativeReaderDatabaseHandler.getInstance(context).getReaderThemeIDs().contains(3));

        // A downloaded asset is opened through the home screen with an ACTION_VIEW intent.
        tap(row(course, "Read: The Lighthouse Keeper").view);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        tap(row(course, "Unit 2: Poems").view);
        tap(row(course, "Read: River Songs").view);
        // An asset not yet downloaded shows the download dialog. The dialog closes when the
        // download ends, and then the stored course JSON records the asset with progress 100.
        assertTrue(course.isShowingDownloadDialog());
        waitFor(() -> !course.isShowingDownloadDialog());
        assertEquals("Downloaded", row(course, "Read: River Songs").state);
        assertTrue(DBConstants.dbHelper.getCourseData("501").contains("\"isDownloaded\":true,\"totalDownloaded\":0,\"progress\":100"));
    }

    @Test
    public void offlineShowsTheStoredCourse_orThe3508DialogForOneNeverStored() {
        setOnline(false);
        // Offline, with no stored copy of course 501, the screen shows the 3508 message, and its
        // positive button finishes the screen.
        CourseTocActivity course = openCourse();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.ID_ERROR_CODE_3508_MSG), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(course.isFinishing());

        // One online open stores the course. A later offline open builds the rows from that stored
        // copy without sending any request to the stub.
        setOnline(true);
        openCourse();
        waitFor(() -> DBConstants.dbHelper.getCourseData("501") != null);
        setOnline(false);
        int asked = StubServer.asked().size();
        course = openCourse();
        assertEquals("Unit 2: Poems", row(course, "Unit 2: Poems").title);
        assertEquals(asked, StubServer.asked().size());
    }

    @Test
    public void refusedTokenIsRenewedAndTheCourseAskedAgain() throws Exception {
        StubSignIn.signIn(context, StubSignIn.user().put("token", "a-stale-token"));
        int asked = StubServer.asked().size();
        CourseTocActivity course = openCourse();
        waitFor(() -> row(course, "Unit 1: Stories") != null);
        // Only the requests sent after the stale sign-in are searched, so earlier tests' traffic
        // cannot match.
        List<String> requests = StubServer.asked().subList(asked, StubServer.asked().size());
        int token = indexOf(requests, "/api/oauth/token?username=reader@magicbox.example&apiAccessToken=stub-api-token-robin");
        // Expected order: the table of contents is asked for with the stale token, then a new
        // token is fetched, then the table of contents is asked for again with the new token.
        assertTrue(indexOf(requests, "/api/course/toc?courseId=501&token=a-stale-token") < token);
        assertTrue(token < indexOf(requests, "/api/course/toc?courseId=501&token=stub-token-robin"));
        // The renewed token is also kept in the saved login details.
        assertEquals("stub-token-robin", PersistenceManager.getLoginDetails("token"));
    }

    @Test
    public void assessmentLeafShowsThePlayerAboveTheBar() {
        CourseTocActivity course = openCourseFromGrid();
        tap(row(course, "Unit 1: Stories").view);
        tap(row(course, "Lesson 1: The lighthouse").view);
        tap(row(course, "Warm-up: What is a lighthouse?").view);
        AssignmentActivity assessment = startAssessment(shadowOf(course).getNextStartedActivity());
        WebView player = assessment.findViewById(R.id.assessment_web_view);
        // The player URL carries the assessment, question and player version from the course,
        // together with the current token.
        assertEquals("http://localhost:8931/assessment/player?assessmentId=901&questionId=7011&playerVersion=68491"
                + "&token=stub-token-robin", shadowOf(player).getLastLoadedUrl());
        View bar = assessment.findViewById(R.id.bottom_navigation_for_folder_hierarchy);
        assertTrue(bar.getMeasuredHeight() > 0);
        // The player's bottom margin equals the measured bar height, so the bar does not cover the
        // player. The bar only has a height because startAssessment lays out the window.
        assertEquals(bar.getMeasuredHeight(), ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).bottomMargin);
        // The left arrow is hidden and the right arrow shown, so the screen treats this leaf as
        // having no earlier item but a later one.
        assertEquals(View.INVISIBLE, assessment.findViewById(R.id.left_navigation).getVisibility());
        assertEquals(View.VISIBLE, assessment.findViewById(R.id.right_navigation).getVisibility());
    }

    @Test
    public void arrowWithoutNeighbourClosesLater_arrowWithOneOpensIt() {
        CourseTocActivity course = openCourseFromGrid();
        String last = course.getProductIdList().get(course.getProductIdList().size() - 1);
        // Starts at the last item of the course's list, so the right arrow has nothing to open.
        AssignmentActivity assessment = startAssessment(new Intent(course, AssignmentActivity.class).putExtra("indexHash", last));
        assertEquals(View.INVISIBLE, assessment.findViewById(R.id.right_navigation).getVisibility());
        assessment.findViewById(R.id.right_navigation).performClick();
        // Clicking the hidden right arrow closes the screen after a delay: not yet at 400 ms, but
        // done by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(assessment.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(assessment.isFinishing());

        AssignmentActivity previous = startAssessment(new Intent(course, AssignmentActivity.class).putExtra("indexHash", last));
        // The left arrow opens the neighbouring item through the course screen's download dialog,
        // and the assessment screen finishes once that item is handed to the home screen.
        previous.findViewById(R.id.left_navigation).performClick();
        assertTrue(course.isShowingDownloadDialog());
        waitFor(previous::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * Returns the first request that ends with the given path and query, or throws. The order
     * checks therefore also prove that each request was sent.
     */
    private static int indexOf(List<String> requests, String request) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).endsWith(request)) {
                return i;
            }
        }
        throw new AssertionError("not asked: " + request);
    }

    private CourseTocActivity openCourseFromGrid() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The grid lists the products in AppConstants.viewIds order, so course 1015's position
        // there is the adapter position of its card.
        waitFor(() -> AppConstants.viewIds.contains("1015"));
        RecyclerView grid = home.findViewById(R.id.library_recycler_view);
        // Lays the grid out 4000 px tall so the course card has a bound view holder.
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        layOut(grid, 4000);
        tap(((LibraryRecyclerViewHolders) grid.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf("1015"))).rootLayout);
        // The course screen is built from the Intent the card tap started, just as a user's tap
        // would open it.
        CourseTocActivity course = Robolectric.buildActivity(CourseTocActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> row(course, "Unit 1: Stories") != null);
        return course;
    }

    /** The course screen started with the course product alone, as the grid starts it. */
    private CourseTocActivity openCourse() {
        // Only the fields the course screen needs to find course 501 are set.
        BookData bd = new BookData();
        bd.bookID = "1015";
        bd.bookName = "Year 3 Reading Course";
        bd.courseId = "501";
        CourseTocActivity course = Robolectric.buildActivity(CourseTocActivity.class,
                new Intent(context, CourseTocActivity.class).putExtra("bd", bd)).setup().get();
        // Runs what the screen posted during startup, such as the offline dialog or the request
        // for the course.
        shadowOf(Looper.getMainLooper()).idle();
        return course;
    }

    private AssignmentActivity startAssessment(Intent intent) {
        AssignmentActivity assessment = Robolectric.buildActivity(AssignmentActivity.class, intent).setup().get();
        // Layout is needed before the tests can read the bottom bar's height and the player's
        // margin.
        layOut(assessment.getWindow().getDecorView(), 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return assessment;
    }


    private static class Row {
        View view;
        String title;
        String state;
    }

    /** The shown row whose title is title, or null. */
    private static Row row(CourseTocActivity course, String title) {
        // Lays out the course window again before each search, so rows revealed or changed by
        // earlier taps are bound and measured.
        layOut(course.getWindow().getDecorView(), 4000);
        return find(course.findViewById(R.id.course_toc_list), title);
    }

    private static Row find(View view, String title) {
        // A hidden view prunes its whole subtree, so rows under a collapsed branch are never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A row matches only when it has the row id and its title equals the given text exactly.
        if (view.getId() == R.id.course_toc_row
                && ((TextView) view.findViewById(R.id.course_toc_title)).getText().toString().equals(title)) {
            Row row = new Row();
            row.view = view;
            row.title = title;
            row.state = ((TextView) view.findViewById(R.id.course_toc_state)).getText().toString();
            return row;
        }
        // The loop guard also checks for ViewGroup, so views that have no children end the search
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Row row = find(((ViewGroup) view).getChildAt(i), title);
            if (row != null) {
                return row;
            }
        }
        return null;
    }




    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setOnline(boolean isOnline) {
        // Setting the active network info to null is how the shadow reports that the device is
        // offline.
        shadowOf(connectivity()).setActiveNetworkInfo(isOnline ? online : null);
    }
}
