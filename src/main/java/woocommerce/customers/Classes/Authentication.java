/*
 * Holds one saved connection, as returned by the authentication call and as stored in
 * DatabaseHelper rows: a request status, a login key, a settings name and URL, and a numeric id.
 */
package woocommerce.customers.Classes;

//data retrieve from server 
public class Authentication {
    private String request_status;
    private String login_key;
    private String settings_name ;
    private String settings_url;
    /**
     * DatabaseHelper's insert and update leave this out because the table generates settingsId,
     * and SettingsAdapter tags each row view with it.
     */
    private int settings_id;

    public int getSettings_id() {
        return settings_id;
    }

    public void setSettings_id(int settings_id) {
        this.settings_id = settings_id;
    }


    public String getSettings_url() {

        return settings_url;
    }

    public String getRequest_status() {

        return request_status;
    }

    public String getLogin_key() {
        return login_key;
    }

    public String getSettings_name() {
        return settings_name;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public void setLogin_key(String login_key) {
        this.login_key = login_key;
    }

    public void setSettings_name(String settings_name) {
        this.settings_name = settings_name;
    }

    public void setSettings_url(String settings_url) {
        this.settings_url = settings_url;
    }
}
