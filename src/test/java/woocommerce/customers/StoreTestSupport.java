package woocommerce.customers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import store.StoreServer;
import woocommerce.customers.Classes.Authentication;

/** Starts the stand-in store, scans its QR code as the scanner library does and waits as a user would. */
final class StoreTestSupport {
    private StoreTestSupport() {
    }

    /** A session as the store's authentication reply gives it, with the QR code's url. */
    static Authentication session(String name, String url, String loginKey) {
        Authentication authentication = new Authentication();
        authentication.setSettings_name(name);
        authentication.setSettings_url(url);
        authentication.setLogin_key(loginKey);
        return authentication;
    }

    static StoreServer startStore() throws IOException {
        return new StoreServer(0, Paths.get("stubs"));
    }

    /** Runs the main looper until done holds; replies from the store arrive on it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens Scanner with the camera granted and hands it the QR text, as ZXingScannerView would. */
    static Scanner scan(String qrText) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().get();
        scanner.handleResult(new Result(qrText, null, null, BarcodeFormat.QR_CODE));
        return scanner;
    }

    /** Scans the store's QR code and waits for the "Success!" dialog. */
    static void saveSession(StoreServer store) throws InterruptedException {
        ShadowDialog.reset();
        scan(store.qrText());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }
}
