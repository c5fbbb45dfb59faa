package woocommerce.customers.Classes;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Builds the client for the store's API on the url read from the QR code
public class ApiSettings {

    /**
     * Gson maps the replies onto the classes by their field names. Callbacks run on the main
     * thread, where the callers show toasts and change views.
     */
    public static Retrofit getApiClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
