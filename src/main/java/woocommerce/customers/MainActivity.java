/*
 * Shows every stored settings row (name and id from DatabaseHelper.getAllData) as a list. Tapping
 * a row opens UserProfile with that settings id, swiping a row asks whether to delete it, and the
 * button opens Scanner. setRecyclerView rebuilds the whole screen from the database. It runs from
 * onCreate, from every onResume (so rows that Scanner saved appear on return) and after each
 * answer in the delete dialog. The swipe handler stores the row's id in delete_settings_tag, and
 * the shared dialogClickListener reads it when Yes is pressed; the helper is closed in onDestroy.
 */
package woocommerce.customers;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import woocommerce.customers.Classes.Authentication;
import woocommerce.customers.Classes.DatabaseHelper;
import woocommerce.customers.Classes.SettingsAdapter;

public class MainActivity extends AppCompatActivity 
{
    Button scannQrCode;
    RecyclerView recyclerView;
    SettingsAdapter settingsAdapter;
    List<Authentication> authenticationList;
    DatabaseHelper databaseHelper;
    /**
     * Settings id waiting for confirmation. onSwiped sets it, the Yes branch deletes that row and
     * then resets it to -1 to mark that nothing is pending.
     */
    int delete_settings_tag;
    boolean delete_status;
    /**
     * Only held during setRecyclerView; it is closed as soon as its rows are copied into
     * authenticationList, so no cursor stays open between rebuilds.
     */
    Cursor all_settings;
    View settingsDivider;
    TextView settingsLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRecyclerView();    
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // onCreate always runs setRecyclerView, which creates databaseHelper, so it is non-null by
        // the time the activity is destroyed.
        databaseHelper.close();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-inflating the layout replaces every view, so setRecyclerView must follow to find them
        // again and re-attach the adapter and listeners. On first start onResume runs right after
        // onCreate, so the screen is built twice.
        setContentView(R.layout.activity_main);
        setRecyclerView();
    }


  // This function sets up the views
    public void setRecyclerView()
    {   
        // The first call creates the DatabaseHelper, later calls reuse it. Each call reloads every
        // row and attaches a fresh adapter, click listener and swipe helper.
        scannQrCode = findViewById(R.id.scannQrCodebtn);
        if (databaseHelper == null) databaseHelper = new DatabaseHelper(MainActivity.this);
        recyclerView = findViewById(R.id.usersListView);
        settingsDivider = findViewById(R.id.settingsDivider);
        settingsLabel = findViewById(R.id.settingsLabel);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));  
        all_settings = databaseHelper.getAllData();
        authenticationList = get_authentication_list(all_settings);
        // Safe to close here because get_authentication_list has already copied the name and id of
        // each row into plain objects.
        all_settings.close();
    // With no stored settings the list, divider and label are hidden; INVISIBLE keeps the space
    // they take in the layout.
    if (authenticationList.size() > 0) 
    {
        recyclerView.setVisibility(View.VISIBLE);
        settingsDivider.setVisibility(View.VISIBLE);
        settingsLabel.setVisibility(View.VISIBLE);
    }
    else
    {
        recyclerView.setVisibility(View.INVISIBLE);
        settingsDivider.setVisibility(View.INVISIBLE);
        settingsLabel.setVisibility(View.INVISIBLE);
    }
        settingsAdapter = new SettingsAdapter(MainActivity.this, authenticationList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(settingsAdapter);
        settingsAdapter.setOnItemClickListner(new SettingsAdapter.OnItemClickListner() 
        {
            @Override
            public void onItemclick(int position) 
            {
                // position indexes authenticationList, the same list the adapter was built from,
                // so it picks the tapped row's id.
                int settingsId = authenticationList.get(position).getSettings_id();
                // Display the clicked store's users
                // Pass the settings Id to the UserProfile.java via intent.
                Intent intent = new Intent(MainActivity.this, UserProfile.class);
                // The "settingsId" key must match what UserProfile reads with bundle.getInt.
                intent.putExtra("settingsId", settingsId);
                startActivity(intent);         
            } 
        });   
        // No drag directions (0) and swipes to the left or right, so rows can be swiped but never
        // dragged.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT ) {
           @Override
           public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) 
           {
               // Returning false refuses any move; with drag directions of 0 it is not reached by
               // a drag gesture anyway.
               return false;
           }

           @Override
           public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) 
           {
             // The swiped row stays off screen until the list is rebuilt, which is why both dialog
             // buttons call setRecyclerView.
             // The row view must carry an Integer tag. It is kept as the settings id to delete
             // when Yes is pressed.
             delete_settings_tag = (Integer) viewHolder.itemView.getTag();
             // ask before deleting the settings
             showMessage("Delete", "Do you want to delete this online session?");
           }
       });
       itemTouchHelper.attachToRecyclerView(recyclerView);
       scannQrCode.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, Scanner.class);
            startActivity(intent);
        }
    });
    } 


    // Get and return the authentication list
    public List<Authentication> get_authentication_list(Cursor cursor)
    {
        List<Authentication> authenticationList = new ArrayList<>();
        // moveToNext advances from the cursor's current position, so a fresh cursor placed before
        // the first row yields every row in order; an empty cursor returns an empty list.
        if (cursor.getCount() != 0) 
        {
            while(cursor.moveToNext())
            {
                Authentication authentication = new Authentication();
                // The column names "settingsName" and "settingsId" must match the table;
                // getColumnIndex returns -1 for a missing column.
                authentication.setSettings_name(cursor.getString(cursor.getColumnIndex("settingsName")));
                authentication.setSettings_id(cursor.getInt(cursor.getColumnIndex("settingsId")));
                authenticationList.add(authentication);
            }
        }
        return authenticationList;
    }



    /**
     * Shared by both buttons of the delete dialog; which tells Yes (BUTTON_POSITIVE) from No
     * (BUTTON_NEGATIVE).
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
            switch (which) 
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // The row is deleted first and the list rebuilt after, so the swiped row
                    // disappears for good rather than coming back.
                    databaseHelper.delete_settings(delete_settings_tag);
                    setRecyclerView();
                    delete_settings_tag = -1;
                    showMessageSuccess("Success!","You have successfully deleted an online session.");    
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // No deletes nothing; the rebuild only brings the swiped row back onto the
                    // screen.
                    setRecyclerView();
                    break;
            }
        }
     };


    public void showMessageSuccess(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to press OK to close this confirmation.
        builder.setCancelable(false);
        builder.setTitle(title); 
        builder.setMessage(message)
               .setNegativeButton("OK",null);
        builder.show();
    }


    // Display alert dialog 
    public void showMessage(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so one of the two buttons must be pressed and dialogClickListener always
        // runs, which always rebuilds the list after a swipe.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message)
               .setPositiveButton("Yes",dialogClickListener)
               .setNegativeButton("No",dialogClickListener);
        builder.show();
      }

}
