/*
 * Robolectric tests of the QR scan flow against a local HTTP store server, started fresh for each
 * test and stopped after it. The tests hand Scanner.handleResult a zxing Result directly instead
 * of a camera decode. The happy path goes from MainActivity's button to Scanner, through the
 * authentication request, to the saved row and its place in the list. The other tests cover a
 * rejected hash, an HTTP error, malformed codes and a refused camera, each checking the message
 * shown and the return to MainActivity.
 */
package woocommerce.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static woocommerce.customers.StoreTestSupport.saveSession;
import static woocommerce.customers.StoreTestSupport.scan;
import static woocommerce.customers.StoreTestSupport.waitFor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import store.StoreServer;
import woocommerce.customers.Classes.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * A new server for each test gives each test its own port, url, QR hash and set of login keys.
     */
    private StoreServer store;

    @Before
    public void startStore() throws Exception {
        store = StoreTestSupport.startStore();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /**
     * Reads the table through a new helper on each call, so it sees what Scanner wrote.
     */
    private static Cursor savedSessions() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllData();
    }

    @Test
    public void scanningTheStoresCodeSavesItsSessionAndListsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the intent started by the button but does not run it, so the test
        // builds Scanner from that intent itself.
        main.findViewById(R.id.scannQrCodebtn).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Scanner.class.getName(), opened.getComponent().getClassName());

        // The permission is granted before setup, so Scanner starts the camera instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Scanner> controller = Robolectric.buildActivity(Scanner.class, opened).setup();
        Scanner scanner = controller.get();
        // The scanner view gains child views once its camera preview is set up; the result is
        // handed over only after that.
        waitFor(() -> scanner.scannerView.getChildCount() > 0);
        scanner.handleResult(new Result(store.qrText(), null, null, BarcodeFormat.QR_CODE));
        // The reply is handled on the main looper, so waitFor idles the looper until the success
        // dialog exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have successfully saved an online session.",
                ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing must release the camera. The check reads BarcodeScannerView's private
        // mCameraWrapper field by reflection, so it depends on that field name in the library.
        controller.pause();
        Field camera = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        camera.setAccessible(true);
        assertNull(camera.get(scanner.scannerView));

        // Pressing OK leads back to MainActivity. That intent is then used to build the list.
        Intent back = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity list = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sessions = list.findViewById(R.id.usersListView);
        assertEquals(1, sessions.getAdapter().getItemCount());
        // The listed name is the settings_name from the authentication reply, which the server
        // takes from store_name in its data.
        assertEquals("Greenleaf Garden Supplies", ((TextView) sessions.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.settingsName)).getText().toString());
        Cursor row = savedSessions();
        assertTrue(row.moveToFirst());
        // The saved url is the QR code's url, trailing slash included.
        assertEquals(store.url(), row.getString(row.getColumnIndex("settingsUrl")));
    }

    @Test
    public void scanningTheSameStoreAgainReplacesItsSession() throws Exception {
        // Each scan authenticates again, and the server gives a new login key each time.
        saveSession(store);
        Cursor first = savedSessions();
        first.moveToFirst();
        String firstKey = first.getString(first.getColumnIndex("settingsLoginKey"));
        saveSession(store);

        Cursor rows = savedSessions();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // One row with a changed key shows that the second scan replaced the row rather than
        // adding one.
        assertTrue(!firstKey.equals(rows.getString(rows.getColumnIndex("settingsLoginKey"))));
    }

    @Test
    public void aRejectedHashOrAnHttpErrorSaysSoAndGoesBack() throws Exception {
        // The url is right but the hash is not. The server answers 200 with request_status
        // "rejected", and the app shows the invalid-code toast and goes back.
        Scanner rejected = scan("{\"url\": \"" + store.url() + "\", \"qr_hash\": \"not-the-stores\"}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid QR Code! Try to Scan QR Code Again", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(rejected).getNextStartedActivity().getComponent().getClassName());

        // Clears the first toast so the next wait cannot end on it.
        ShadowToast.reset();
        // Appending "missing/" moves the request off the server's authentication path, so the
        // server answers 404. The app shows the status code as the toast text.
        Scanner missing = scan("{\"url\": \"" + store.url() + "missing/\", \"qr_hash\": \"any\"}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("404", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
        // Neither failure may leave a saved session.
        assertEquals(0, savedSessions().getCount());
    }

    @Test
    public void aCodeWithoutUrlAndHashIsIgnored() throws Exception {
        // Covers an empty hash, an empty url, no hash at all, text that is not JSON, and empty
        // text. None of them may lead to a toast, a dialog or a saved row.
        scan("{\"url\": \"" + store.url() + "\", \"qr_hash\": \"\"}");
        scan("{\"url\": \"\", \"qr_hash\": \"any\"}");
        scan("{\"url\": \"" + store.url() + "\"}");
        scan("https://example.com/not-json");
        scan("");
        // A request would be answered on another thread, so the test waits and then idles before
        // asserting that nothing appeared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, savedSessions().getCount());
    }

    @Test
    public void aRefusedCameraSaysSoAndGoesBack() {
        // No permission is granted here, so Scanner asks for the camera at setup, as the next
        // assertion checks.
        Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1.
        scanner.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The text must match the app's toast exactly, misspelling included.
        assertEquals("Camera Premission Denied!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }
}
