/*
 * Lists the users of one stored store. The settingsId from MainActivity selects the row in
 * DatabaseHelper that gives the url, login key and name. One getWordpressUsers request is then
 * sent with fixed query values. A successful reply with getTotalUsers other than -1 fills the
 * RecyclerView and hides the progress bar; tapping a user turns it into JSON and opens SingleUser.
 * A total of -1 or a failed request shows a toast and returns to MainActivity, and a missing
 * settings row does so before any request.
 */
package woocommerce.customers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import woocommerce.customers.Classes.ApiSettings;
import woocommerce.customers.Classes.ApiSettingsInterface;
import woocommerce.customers.Classes.DatabaseHelper;
import woocommerce.customers.Classes.Users;
import woocommerce.customers.Classes.UsersData;
import woocommerce.customers.Classes.userListAdapter;

// Displays User's list
public class UserProfile extends AppCompatActivity 
{
    private ApiSettingsInterface apiSettingsInterface;
    private DatabaseHelper databaseHelper;
    // Api params
    private String loginKey, android_app, settingsUrl, settingsName;
    /**
     * Sent unchanged with the single request: number -1, page 1, offset 0, an empty search and the
     * role "customer"; nothing in this class changes them.
     */
    private int number = -1, paged = 1, offset = 0;
    private String search = "", role = "customer";
    private List<Users> usersList;
    private Gson gson;
    private RecyclerView userRecyclerview; 
    private userListAdapter userAdapter;
    private ProgressBar progressBar;
    private Intent intent;
    private Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        gson = new Gson();
        // Receive the settingsId from the MainActivity.java
        intent = this.getIntent();
        bundle = intent.getExtras();
        // Bundle.getInt gives 0 when the key is absent, and that id would then find no row.
        int settingsId = bundle.getInt("settingsId");

        // Get the settingsUrl and loginKey of user by settingsId
        databaseHelper = new DatabaseHelper(UserProfile.this);
        Cursor cursor = databaseHelper.get_settings_by_id(settingsId);
        userRecyclerview = findViewById(R.id.usersListView);
        userRecyclerview.setLayoutManager(new LinearLayoutManager(UserProfile.this));
        progressBar = findViewById(R.id.progressBar);
    // moveToFirst is false when no row has this id, which leads to the error branch.
    if (cursor.moveToFirst()) 
    {
    // Save the settingsUrl and loginKey into variables.
    settingsUrl = cursor.getString(cursor.getColumnIndex("settingsUrl"));
    loginKey = cursor.getString(cursor.getColumnIndex("settingsLoginKey"));
    settingsName = cursor.getString(cursor.getColumnIndex("settingsName"));
    // The app's package name is sent as android_app, as Scanner also does.
    android_app = this.getPackageName();
    cursor.close();
    }
    else
    {
        cursor.close();
        Toast.makeText(getApplicationContext(), "Settings Url Not Found", Toast.LENGTH_LONG).show();
        // Display MainActivity.java
        UserProfile.this.startActivity(new Intent(UserProfile.this, MainActivity.class));
        // Returning here keeps the request from being built with a null url; this activity is not
        // finished and stays in the back stack.
        return;
    }

    // APi Request
    apiSettingsInterface = ApiSettings.getApiClient(settingsUrl).create(ApiSettingsInterface.class);
    apiSettingsInterface.getWordpressUsers(loginKey, number, paged, offset, search, role, android_app).enqueue(new Callback<UsersData>() 
    {
        @Override
        public void onResponse(Call<UsersData> call, Response<UsersData> response)
        {
            // A refused request only shows its status code; the progress bar stays visible and the
            // user stays on this screen.
            if(!response.isSuccessful())
            {
                // display status code
                Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_LONG).show();
                return;
            }
            else
            {
                // A total of -1 is treated as a disconnected session, so the stored key is no
                // longer usable until a new scan.
                if (response.body().getTotalUsers() != -1) 
                {
                   usersList = response.body().getUsers();
                   userAdapter = new userListAdapter(getApplicationContext(), usersList);
                   userRecyclerview.setHasFixedSize(true);
                   userRecyclerview.setAdapter(userAdapter);
                   // GONE hides the progress bar and frees its space once the list is set.
                   progressBar.setVisibility(View.GONE);
                   userAdapter.setOnItemClickListner(new userListAdapter.OnItemClickListner() {
                        @Override
                        public void onItemclick(int position) 
                        {
                            // position indexes usersList, the same list the adapter shows.
                            Users user = usersList.get(position);
                            // Sending selected user to SingleUser class
                            String user_selected = gson.toJson(user);
                            Intent intent = new Intent(UserProfile.this, SingleUser.class);
                            intent.putExtra("current_user", user_selected);
                            UserProfile.this.startActivity(intent);
                        }
                    });
                }
                else
                {
                    Toast.makeText(UserProfile.this.getApplicationContext(), "Session Disconnected! Please scan QR code again to proceed.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(UserProfile.this, MainActivity.class);
                    // Finishing first removes this screen from the back stack, so Back from
                    // MainActivity does not return to it.
                    UserProfile.this.finish();
                    UserProfile.this.startActivity(intent);
                }
            }
        }

        @Override
        public void onFailure(Call<UsersData> call, Throwable t) 
        {
           
           // Retrofit calls onFailure when no HTTP response is received, such as a network error,
           // or when processing the response throws.
           Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
           Intent intent = new Intent(UserProfile.this, MainActivity.class);
           UserProfile.this.finish();
           UserProfile.this.startActivity(intent);
        }
     }); 

    }
}
