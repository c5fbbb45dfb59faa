/*
 * Robolectric tests of MainActivity's list of saved sessions and of DatabaseHelper's update. Each
 * test seeds the SQLite table through DatabaseHelper before it builds the activity, then reads the
 * rows through the RecyclerView's view holders. The swipe tests feed raw touch events into the
 * list to bring up the delete dialog, then check both the adapter and the table after the answer.
 * The last test calls the helper alone to show that update_data and get_existing_settings match a
 * session by name and url together.
 */
package woocommerce.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static woocommerce.customers.StoreTestSupport.session;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import woocommerce.customers.Classes.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity startWithSessions(String... names) {
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String name : names) {
            databaseHelper.insert_data(session(name, "http://" + name + ".example/", "key-" + name));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main thread, such as layout; before layout,
        // findViewHolderForAdapterPosition returns null and rowText would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the settingsName text of the row at that position. Only rows that are laid out have a
     * view holder, so a row off screen gives a NullPointerException.
     */
    private static String rowText(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.usersListView);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.settingsName)).getText().toString();
    }

    @Test
    public void listsTheSavedSessions() {
        MainActivity activity = startWithSessions("Alpha", "Beta");
        RecyclerView list = activity.findViewById(R.id.usersListView);
        // Rows come out in the order they were inserted, Alpha before Beta.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", rowText(activity, 0));
        assertEquals("Beta", rowText(activity, 1));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsLabel).getVisibility());
    }

    @Test
    public void noSavedSessionHidesTheListDividerAndLabel() {
        // With no names the table is empty. The list, divider and label become INVISIBLE, not
        // GONE, so they still take their space.
        MainActivity activity = startWithSessions();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.usersListView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.settingsDivider).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.settingsLabel).getVisibility());
    }

    /** Drags the first row to the right with a finger's touch events, through the RecyclerView. */
    private static AlertDialog swipeFirstRow(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.usersListView);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Touches the vertical middle of the first row, so the whole drag stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        float x = 10;
        // Ten moves 16 ms apart, each a tenth of the list's width further on. With a width of 320,
        // x runs 42, 74, and so on to 330, past the right edge, so the list sees a gradual drag
        // rather than one jump.
        for (int step = 1; step <= 10; step++) {
            x = 10 + step * list.getWidth() / 10f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 16 ms after the last move, which was at 160 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the looper's clock by 2 s so the swipe animation ends and the dialog it leads
        // to is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Returns the most recent dialog Robolectric recorded, cast to AlertDialog. It is null if
        // the swipe brought up no dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipeAnsweredYesDeletesTheSession() {
        MainActivity activity = startWithSessions("Alpha", "Beta");
        AlertDialog dialog = swipeFirstRow(activity);
        assertEquals("Do you want to delete this online session?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the yes answer. Idling then runs what the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.usersListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Beta", rowText(activity, 0));
        // Reads the table through a new helper to show the delete reached the database and not
        // only the adapter.
        Cursor rows = new DatabaseHelper(activity).getAllData();
        assertEquals(1, rows.getCount());
        // The success message is a second dialog, so getLatestDialog now returns it rather than
        // the confirmation.
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have successfully deleted an online session.",
                ((TextView) success.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void swipeAnsweredNoPutsTheRowBack() {
        MainActivity activity = startWithSessions("Alpha", "Beta");
        // Keeps the helper the activity held before the swipe, to compare with it after the
        // answer.
        DatabaseHelper databaseHelper = activity.databaseHelper;
        AlertDialog dialog = swipeFirstRow(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a no, the activity must keep the same DatabaseHelper instance and must have closed
        // its all_settings cursor.
        assertSame(databaseHelper, activity.databaseHelper);
        assertTrue(activity.all_settings.isClosed());

        RecyclerView list = activity.findViewById(R.id.usersListView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", rowText(activity, 0));
        // The swiped row must be drawn back in place: visible and with no horizontal offset, not
        // merely still counted by the adapter.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.getVisibility());
        assertEquals(0f, list.findViewHolderForAdapterPosition(0).itemView.getTranslationX(), 0f);
        assertEquals(2, new DatabaseHelper(activity).getAllData().getCount());
    }

    @Test
    public void updateDataChangesTheLoginKeyOfTheMatchingSession() {
        // Uses the helper without an activity. Two rows share the name Alpha and differ only in
        // url.
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        databaseHelper.insert_data(session("Alpha", "http://alpha.example/", "old"));
        databaseHelper.insert_data(session("Alpha", "http://other.example/", "other"));

        // update_data returns true when a row matched. Only the row whose name and url both match
        // gets "new"; the other row keeps "other".
        assertTrue(databaseHelper.update_data(session("Alpha", "http://alpha.example/", "new")));
        // A null login key still finds the row, so this lookup does not need the key.
        Cursor row = databaseHelper.get_existing_settings(session("Alpha", "http://alpha.example/", null));
        assertTrue(row.moveToFirst());
        assertEquals("new", row.getString(row.getColumnIndex("settingsLoginKey")));
        Cursor other = databaseHelper.get_existing_settings(session("Alpha", "http://other.example/", null));
        assertTrue(other.moveToFirst());
        assertEquals("other", other.getString(other.getColumnIndex("settingsLoginKey")));

        // No row is named Gamma, so update_data returns false even though the url belongs to an
        // existing row. The name is part of the match.
        assertFalse(databaseHelper.update_data(session("Gamma", "http://alpha.example/", "new")));
    }
}
