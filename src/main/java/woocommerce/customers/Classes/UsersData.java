package woocommerce.customers.Classes;

import java.util.List;

//data retrieve from server: one page of users
public class UsersData {
    private List<Users> users;
    /**
     * All users that match the request, not only this page. -1 means the login key is unknown.
     */
    private int totalUsers;

    public List<Users> getUsers() {
        return users;
    }

    public int getTotalUsers() {
        return totalUsers;
    }
}
