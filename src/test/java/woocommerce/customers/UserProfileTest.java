/*
 * Robolectric tests of UserProfile's customer list and SingleUser's detail screen against a local
 * HTTP store server. A test saves a session by scanning, taps it in MainActivity, builds
 * UserProfile from the recorded intent, then waits on the main looper for the users page and the
 * profile pictures. openCustomer goes one step further into SingleUser. Two tests cover the
 * failure paths: a login key the server never issued, and a settings id with no row. Each must
 * show a toast and lead back to MainActivity.
 */
package woocommerce.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static woocommerce.customers.StoreTestSupport.saveSession;
import static woocommerce.customers.StoreTestSupport.session;
import static woocommerce.customers.StoreTestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;
import woocommerce.customers.Classes.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * The server keeps its login keys in memory, so a new server knows none of the keys saved
     * before it started.
     */
    private StoreServer store;

    @Before
    public void startStore() throws Exception {
        // The Picasso provider is registered after the server starts so the profile pictures in
        // these tests can load.
        store = StoreTestSupport.startStore();
        // As the platform does at start for the provider that the manifest declares
        Robolectric.setupContentProvider(PicassoProvider.class, "woocommerce.customers.com.squareup.picasso");
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /** Saves the store's session by a scan, then taps its row in MainActivity. */
    private UserProfile openSavedSession() throws Exception {
        // saveSession waits for the success dialog, so the row exists before MainActivity is
        // built.
        saveSession(store);
        return tapFirstSession();
    }

    private static UserProfile tapFirstSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lays out the list so that row 0 has a view holder to click.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sessions = main.findViewById(R.id.usersListView);
        sessions.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfile.class, opened).setup().get();
    }

    /**
     * The adapter is set only once the users reply has arrived, so the method waits for it, then
     * idles so the rows are laid out.
     */
    private static RecyclerView customerList(UserProfile profile) throws Exception {
        RecyclerView customers = profile.findViewById(R.id.usersListView);
        waitFor(() -> customers.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return customers;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the customer row with that name and opens the SingleUser that it starts. */
    private static SingleUser openCustomer(UserProfile profile, String name) throws Exception {
        RecyclerView customers = customerList(profile);
        // Clicks every laid-out row whose name matches. If none matches, no activity is started
        // and getNextStartedActivity returns null, which fails at the next line.
        for (int position = 0; position < customers.getAdapter().getItemCount(); position++) {
            View row = customers.findViewHolderForAdapterPosition(position).itemView;
            if (text(row, R.id.userName).equals(name)) {
                row.performClick();
            }
        }
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(SingleUser.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SingleUser.class, opened).setup().get();
    }

    @Test
    public void aSessionListsItsStoresCustomers() throws Exception {
        UserProfile profile = openSavedSession();
        RecyclerView customers = customerList(profile);
        // All three customers in the store data are listed, in that order.
        assertEquals(3, customers.getAdapter().getItemCount());
        View first = customers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann Larsen", text(first, R.id.userName));
        assertEquals("ann@larsen.example", text(first, R.id.userEmail));
        assertEquals("Bob Okafor", text(customers.findViewHolderForAdapterPosition(1).itemView, R.id.userName));
        assertEquals("Carla Mendes", text(customers.findViewHolderForAdapterPosition(2).itemView, R.id.userName));
        // The progress bar is GONE once the list has loaded.
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());
        ImageView picture = first.findViewById(R.id.userImage);
        // Each pass advances the clock by 200 ms so the image loading work can finish. The picture
        // comes from the profile_image url that the server adds to each user.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable() != null;
        });
    }

    @Test
    public void aCustomerShowsAllDetailsAndBothAddresses() throws Exception {
        SingleUser user = openCustomer(openSavedSession(), "Ann Larsen");
        assertEquals("Ann Larsen", user.singleDisplayName.getText().toString());
        assertEquals("ann@larsen.example", user.singleEmail.getText().toString());
        assertEquals("ann-larsen", user.singleNiceName.getText().toString());
        assertEquals("https://ann.example", user.singleUrl.getText().toString());
        assertEquals("2022-05-14 10:21:03", user.singleRegistered.getText().toString());
        assertEquals("Ann", user.singleFirstName.getText().toString());
        assertEquals("Larsen", user.singleLastName.getText().toString());
        assertEquals("Buys seeds every spring.", user.singleDescription.getText().toString());
        // Roles are joined with a comma and a space.
        assertEquals("customer, subscriber", user.singleRoles.getText().toString());
        assertEquals(View.VISIBLE, user.billingContainer.getVisibility());
        // One field per line in Billing's field order, with no blank line for a field the address
        // lacks.
        assertEquals("Ann\nLarsen\nLarsen Farms\nStorgata 1\nOslo\n0155\nNO", user.singleBilling.getText().toString());
        assertEquals(View.VISIBLE, user.shippingContainer.getVisibility());
        assertEquals("Ann\nLarsen\nHagevegen 7\nBox 3\nDrammen\nViken\n3015\nNO", user.singleShipping.getText().toString());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return user.singleUserImage.getDrawable() != null;
        });
    }

    @Test
    public void aCustomerWithoutAddressesKeepsTheirBlocksGone() throws Exception {
        // Bob has no billing or shipping address, so both blocks stay GONE.
        SingleUser user = openCustomer(openSavedSession(), "Bob Okafor");
        assertEquals("Bob Okafor", user.singleDisplayName.getText().toString());
        assertEquals(View.GONE, user.billingContainer.getVisibility());
        assertEquals(View.GONE, user.shippingContainer.getVisibility());
    }

    @Test
    public void aKeyThatTheStoreNoLongerKnowsEndsTheSession() throws Exception {
        // This key was never issued by the running server, so it answers with totalUsers -1. The
        // app then toasts, finishes and returns to MainActivity.
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .insert_data(session("Greenleaf Garden Supplies", store.url(), "a-key-from-before-a-restart"));
        UserProfile profile = tapFirstSession();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session Disconnected! Please scan QR code again to proceed.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingSessionSaysSoAndGoesBack() {
        // The table is empty in this test, so id 42 matches no row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra("settingsId", 42);
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings Url Not Found", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }
}
