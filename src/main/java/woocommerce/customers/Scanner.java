/*
 * Reads a QR code with the camera and turns it into a stored settings row. onCreate asks for the
 * camera permission; onResume registers this activity as result handler and starts the camera, and
 * onPause stops it. handleResult parses the code's JSON into QrCode. With a url and hash it calls
 * getAuthentication on a Retrofit client built for that url, and when the status is "active" it
 * replaces any matching stored settings with the response, then a success dialog leads back to
 * MainActivity. Errors, a rejected code or a failed request show a toast and start MainActivity;
 * other cases resume the preview for another scan.
 */
package woocommerce.customers;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import woocommerce.customers.Classes.ApiSettings;
import woocommerce.customers.Classes.ApiSettingsInterface;
import woocommerce.customers.Classes.Authentication;
import woocommerce.customers.Classes.DatabaseHelper;
import woocommerce.customers.Classes.QrCode;

// For reading and scanning QR Code
public class Scanner extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
    ZXingScannerView scannerView;
    private ApiSettingsInterface apiSettingsInterface;
    private Authentication authentication;
    private DatabaseHelper settingDb;
    private Gson gson;
    private QrCode qrCode;
    /**
     * Set anew on each scan. BaseUrl is read again inside the asynchronous callback, where it is
     * attached to the saved Authentication.
     */
    private String qr_hash, android_app, BaseUrl;
    // Request code of the camera permission request, answered in onRequestPermissionsResult
    private static final int PERMISSION_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(Scanner.this);
        setContentView(scannerView);
        // Each Scanner instance opens its own DatabaseHelper, separate from the one in
        // MainActivity.
        settingDb = new DatabaseHelper(Scanner.this);
        // After Permission is granted, then onRequestPermisionResult() function is called
        ActivityCompat.requestPermissions(Scanner.this,new String[] {Manifest.permission.CAMERA}, PERMISSION_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        switch (requestCode)
        {
            case PERMISSION_CODE:
                // An interrupted permission request delivers empty arrays, so the length check
                // treats that case as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                // Now Camera can be accessed by the app
                {}
                else
                {
                    Toast.makeText(Scanner.this, "Camera Premission Denied!!!", Toast.LENGTH_LONG).show();
                    // display the MainActivity.java
                    Scanner.this.onBackPressed();
                }
        }
    }


    @Override
    public void handleResult(Result result)
    {
        // Each path below either leaves for MainActivity, shows a dialog that does, or calls
        // resumeCameraPreview, so after any result the user is never left on a frozen preview.
        String qr_text = result.getText();
        // Parse the Json data of the QR Code
        gson = new Gson();
        // The QR text must be JSON that maps onto QrCode, giving a url and a qr_hash. Empty or
        // other text gives a QrCode with neither.
        try
        {
            qrCode = gson.fromJson(qr_text, QrCode.class);
        }
        catch (JsonSyntaxException e)
        {
            qrCode = null;
        }
        // A parse error or empty text leaves qrCode null; an empty QrCode takes its place, so the
        // getters below need no null check and return no url or hash.
        if (qrCode == null) qrCode = new QrCode();
        BaseUrl = qrCode.getUrl();
        qr_hash = qrCode.getQr_hash();
        // The app's package name is sent with the hash as the android_app parameter.
        android_app = getPackageName();
        // Both the url and the hash must be non-empty. Otherwise the scan is ignored, no message is
        // shown and the camera preview resumes for the next scan.
        if (BaseUrl != null && qr_hash != null && !BaseUrl.isEmpty() && !qr_hash.isEmpty()) 
        {
            // A new client is built on each accepted scan because the server's base url comes from
            // the code itself.
            apiSettingsInterface = ApiSettings.getApiClient(BaseUrl).create(ApiSettingsInterface.class);
            apiSettingsInterface.getAuthentication(qr_hash, android_app).enqueue(new Callback<Authentication>() 
            {
                @Override
                public void onResponse(Call<Authentication> call, Response<Authentication> response) 
                {
                    if(!response.isSuccessful())
                    {
                        // The HTTP status code is the only detail shown for a refused request.
                        Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_LONG).show();
                        // Display MainActivity.java
                        Scanner.this.startActivity(new Intent(Scanner.this, MainActivity.class));
                        return;
                    }
                    else
                    {
                        authentication = response.body();
                        // The url from the QR code is attached to the response so that it is
                        // stored together with the settings.
                        authentication.setSettings_url(BaseUrl);
                        boolean result;
                        // Only "active" and "rejected" are handled. Any other status resumes the
                        // camera preview for the next scan.
                        switch (authentication.getRequest_status())
                        {
                            case "active":
                                // check if settings already exist in db, and delete if found
                                Cursor existing_settings = settingDb.get_existing_settings(authentication);
                                // A matching row is deleted before the insert, so scanning the
                                // same store again replaces its settings instead of adding a
                                // duplicate row.
                                if (existing_settings.moveToFirst()) 
                                {  
                                    int settings_id = existing_settings.getInt(existing_settings.getColumnIndex("settingsId"));
                                    settingDb.delete_settings(settings_id);
                                    // insert new settings
                                    result = settingDb.insert_data(authentication);
                                }
                                else
                                {                        
                                    // insert new settings
                                    result = settingDb.insert_data(authentication);
                                }
                                // The cursor is closed after either branch, once its id has been
                                // read.
                                existing_settings.close();
                                if(result)
                                { 
                                    // display alert dialog
                                    showMessage("Success!","You have successfully saved an online session."); 
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "Failed to update settings!", Toast.LENGTH_LONG).show();
                                    // display the MainActivity.java
                                    Scanner.this.startActivity(new Intent(Scanner.this, MainActivity.class));
                                }
                                break;
                            case "rejected":
                                // The server refused this code; the user is sent back and has to
                                // start a new scan.
                                Toast.makeText(getApplicationContext(), "Invalid QR Code! Try to Scan QR Code Again", Toast.LENGTH_LONG).show();
                                // Display MainActivity
                                Scanner.this.startActivity(new Intent(Scanner.this, MainActivity.class)); 
                                break;
                            default:
                                // Any other status sends the user back to scanning without a
                                // message.
                                scannerView.resumeCameraPreview(Scanner.this);
                        } // Switch ends here
                    } // Else block for response
                }

                @Override
                public void onFailure(Call<Authentication> call, Throwable t) 
                {
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                    // Display the MainActivity.java
                    Scanner.this.startActivity(new Intent(Scanner.this, MainActivity.class)); 
                }
            });

        }
        else
        {
            scannerView.resumeCameraPreview(Scanner.this);
        }
    }


    @Override
    protected void onResume() 
    {
        super.onResume();
        // The handler is set again before the camera starts on each resume; onPause stops the
        // camera so it is released while another screen is in front.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }


    @Override
    protected void onPause() 
    {
        super.onPause();
        scannerView.stopCamera();
    }



    public void showMessage(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to press OK, and OK is what opens MainActivity.
        builder.setCancelable(false);
        builder.setTitle(title); 
        builder.setMessage(message)
               .setPositiveButton("OK",dialogClickListener);
        builder.show();
    }


    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
            switch (which) 
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // Only a positive button exists in showMessage, so this is the only case that
                    // arrives here.
                    Scanner.this.startActivity(new Intent(Scanner.this, MainActivity.class));
            }
        }
    };


}
