/*
 * Shows the details of one user, passed from UserProfile as JSON under the "current_user" extra
 * and turned back into Users with Gson. The shipping and billing sections are made visible only
 * when their flag is the string "available". Each address is built as one line per non-empty part,
 * in a fixed order. The profile image is loaded with Picasso, the plain fields are copied into
 * their TextViews and the roles are joined with commas.
 */
package woocommerce.customers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

import woocommerce.customers.Classes.Billing;
import woocommerce.customers.Classes.Shipping;
import woocommerce.customers.Classes.Users;

public class SingleUser extends AppCompatActivity 
{
    Intent intent;
    Bundle bundle;
    ImageView singleUserImage;
    ConstraintLayout shippingContainer, billingContainer;
    TextView singleDisplayName, singleEmail, singleNiceName, singleUrl, singleRegistered;
    TextView singleFirstName, singleLastName, singleDescription, singleBilling, singleShipping, singleRoles;
    /**
     * Flags from the user JSON; only the exact value "available" shows the matching section, and
     * neither may be null because equals is called on them.
     */
    String is_shipping, is_billing;
    Gson gson = new Gson();
    Users current_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_user);
        // Initialising all views
        shippingContainer = findViewById(R.id.shippingContainer);
        billingContainer = findViewById(R.id.billingContainer);
        singleUserImage = findViewById(R.id.singleUserImage);
        singleDisplayName = findViewById(R.id.singleDisplayName);
        singleEmail = findViewById(R.id.singleEmail);
        singleUrl = findViewById(R.id.singleUrl);
        singleNiceName = findViewById(R.id.singleNicename);
        singleFirstName = findViewById(R.id.singleFirstName);
        singleLastName = findViewById(R.id.singleLastName);
        singleDescription = findViewById(R.id.singleDescription);
        singleBilling = findViewById(R.id.singleBilling);
        singleShipping = findViewById(R.id.singleShipping);
        singleRoles = findViewById(R.id.singleRoles);
        singleRegistered = findViewById(R.id.singleRegistered);

        // Get json data
        intent = this.getIntent();
        bundle = intent.getExtras();
        // The extras must hold a "current_user" string; getExtras returns null when the intent
        // carries no extras.
        String current_user_json = bundle.getString("current_user");
        // Convert json to Users class
        current_user = gson.fromJson(current_user_json, Users.class);
        List<String> userRoles = current_user.getRoles();
        is_billing = current_user.getIs_billing();
        is_shipping = current_user.getIs_shipping();
    // The containers are only ever made visible here; otherwise they keep whatever visibility the
    // layout gives them.
    if (is_shipping.equals("available")) 
    {
        Shipping shipping = current_user.getShipping();
        shippingContainer.setVisibility(View.VISIBLE);
        String shipping_address = "";
        // The first part assigns instead of appending, so the address starts fresh. Each later
        // non-empty part is appended with a newline, except the country, which ends it. Example:
        // first name "Ann", last name "", city "Oslo", country "NO" gives "Ann\nOslo\nNO". An
        // empty country leaves a trailing newline. Every getter here must return non-null, since
        // isEmpty is called on each value.
        shipping_address = shipping.getFirst_name().isEmpty() ? shipping_address : shipping.getFirst_name() + "\n";
        shipping_address = shipping.getLast_name().isEmpty() ? shipping_address : shipping_address + shipping.getLast_name() +"\n";
        shipping_address = shipping.getCompany().isEmpty() ? shipping_address : shipping_address + shipping.getCompany() +"\n";
        shipping_address = shipping.getAddress_1().isEmpty() ? shipping_address : shipping_address + shipping.getAddress_1() +"\n";
        shipping_address = shipping.getAddress_2().isEmpty() ? shipping_address : shipping_address + shipping.getAddress_2() +"\n";
        shipping_address = shipping.getCity().isEmpty() ? shipping_address : shipping_address + shipping.getCity() +"\n";
        shipping_address = shipping.getState().isEmpty() ? shipping_address : shipping_address + shipping.getState() +"\n";
        shipping_address = shipping.getPostcode().isEmpty() ? shipping_address : shipping_address + shipping.getPostcode() +"\n";
        shipping_address = shipping.getCountry().isEmpty() ? shipping_address : shipping_address + shipping.getCountry();
        // Assign values to views
        singleShipping.setText(shipping_address);
    }
    if (is_billing.equals("available")) 
    {
        Billing billing = current_user.getBilling();
        billingContainer.setVisibility(View.VISIBLE);
        String billing_address = "";
        // Built by the same rules as the shipping address: empty parts are skipped, each kept part
        // is followed by a newline except the country.
        billing_address = billing.getFirst_name().isEmpty() ? billing_address : billing.getFirst_name() + "\n";
        billing_address = billing.getLast_name().isEmpty() ? billing_address : billing_address + billing.getLast_name() +"\n";
        billing_address = billing.getCompany().isEmpty() ? billing_address : billing_address + billing.getCompany() +"\n";
        billing_address = billing.getAddress_1().isEmpty() ? billing_address : billing_address + billing.getAddress_1() +"\n";
        billing_address = billing.getAddress_2().isEmpty() ? billing_address : billing_address + billing.getAddress_2() +"\n";
        billing_address = billing.getCity().isEmpty() ? billing_address : billing_address + billing.getCity() +"\n";
        billing_address = billing.getState().isEmpty() ? billing_address : billing_address + billing.getState() +"\n";
        billing_address = billing.getPostcode().isEmpty() ? billing_address : billing_address + billing.getPostcode() +"\n";
        billing_address = billing.getCountry().isEmpty() ? billing_address : billing_address + billing.getCountry();
        // Assign values to views
        singleBilling.setText(billing_address);
    }

        // Picasso loads the image asynchronously, so the text fields below are filled before the
        // picture appears.
        Picasso.get().load(current_user.getProfile_image()).into(singleUserImage);
        singleDisplayName.setText(current_user.getDisplay_name());
        singleEmail.setText(current_user.getUser_email());
        singleNiceName.setText(current_user.getUser_nicename());
        singleUrl.setText(current_user.getUser_url());
        singleRegistered.setText(current_user.getUser_registered());
        singleFirstName.setText(current_user.getFirst_name());
        singleLastName.setText(current_user.getLast_name());
        singleDescription.setText(current_user.getDescription());
        String roles = "";
         for(String role: userRoles)
        {
            // Example: ["customer", "subscriber"] becomes "customer, subscriber"; an empty roles
            // list leaves the label empty.
            roles = roles.isEmpty() ? role : roles + ", " + role;
        }
        singleRoles.setText(roles);        
    }
}
