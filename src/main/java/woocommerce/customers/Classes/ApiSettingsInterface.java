/*
 * Declares the Retrofit form-posted calls: one trades a QR hash for an Authentication, and the
 * other fetches a page of WordPress users using the login key that authentication returned.
 */
package woocommerce.customers.Classes;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiSettingsInterface {

    @FormUrlEncoded
    @POST("authentication")
    Call<Authentication> getAuthentication(@Field("qr_hash") String qr_hash ,
                                           @Field("android_app")  String android_app);
    /**
     * The number, paged and offset values go to the server unchanged as form fields.
     */
    @FormUrlEncoded
    @POST("get_wordpress_users_by_page")
    Call<UsersData> getWordpressUsers(
            @Field("login_key") String login_key,
            @Field("number") int number ,
            @Field("paged") int paged ,
            @Field("offset") int offset,
            @Field("search") String search,
            @Field("role") String role,
            @Field("android_app") String android_app);
}
