/*
 * Holds one customer from a page of users. Gson fills the private fields by matching JSON keys to
 * field names, so each name, with its odd capitals and underscores, must stay equal to its key.
 * The nested billing and shipping objects become Billing and Shipping, and roles becomes a list of
 * strings. Keys absent from a reply leave a field null, or 0 for ID.
 */
package woocommerce.customers.Classes;

import java.util.List;

//data retrieve from server: one user of the store
public class Users {
    /**
     * The capital ID must match the reply's key as written; any other spelling would leave it 0
     * for every user.
     */
    private int ID;
    private String display_name;
    private String user_email;
    private String user_nicename;
    private String user_url;
    private String user_registered;
    private String first_name;
    private String last_name;
    private String description;
    private String profile_image;
    private List<String> roles;
    private String is_billing;
    private String is_shipping;
    private Billing billing;
    private Shipping shipping;

    public int getID() {
        return ID;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_nicename() {
        return user_nicename;
    }

    public String getUser_url() {
        return user_url;
    }

    public String getUser_registered() {
        return user_registered;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDescription() {
        return description;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getIs_billing() {
        return is_billing;
    }

    public String getIs_shipping() {
        return is_shipping;
    }

    public Billing getBilling() {
        return billing;
    }

    public Shipping getShipping() {
        return shipping;
    }
}
