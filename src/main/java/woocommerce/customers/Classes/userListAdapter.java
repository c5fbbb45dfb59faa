/*
 * Shows a page of WordPress users in a RecyclerView, each row with a display name, an email and a
 * profile image loaded by Picasso. Rows are tagged with the user ID. Taps pass the adapter
 * position to the listener registered through setOnItemClickListner, and the caller maps that
 * position back to its Users list.
 */
package woocommerce.customers.Classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import woocommerce.customers.R;

public class userListAdapter extends RecyclerView.Adapter<userListAdapter.UserViewHolder> {
    private Context mContext;
    private List<Users> mUsersList;
    private OnItemClickListner mListner;

    public interface OnItemClickListner{
        void onItemclick(int position);
    }

    public void setOnItemClickListner(OnItemClickListner Listner){
         // Holders that already exist keep the listener they were created with, so set this before
         // the list is laid out.
         mListner = Listner;
    }

    //define how it is connected
    public  userListAdapter(Context context, List<Users> usersList){
        mContext = context;
        mUsersList = usersList;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //return item inflate if any
        View view = LayoutInflater.from(mContext).inflate(R.layout.settings_user,parent,false);
        return new UserViewHolder(view, mListner);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        //define what to do with it
        Users users = mUsersList.get(position);
        String name = users.getDisplay_name();
        String email = users.getUser_email();
        String image = users.getProfile_image();
        int id = users.getID();
        holder.userName.setText(name);
        holder.userEmail.setText(email);
        // Picasso loads the image asynchronously and cancels any earlier request on the same
        // ImageView, so a recycled row does not end up showing a previous user's image.
        Picasso.get().load(image).into(holder.userImage);
        // The tag carries the boxed user ID for callers that read it from the view.
        holder.itemView.setTag(id);
    }

    @Override
    public int getItemCount() {
        //get how many items you have
       return mUsersList.size();
    }

    public void swapList(List<Users> usersList){
        // Only the reference changes; getItemCount and onBindViewHolder use the new list on their
        // next call.
        this.mUsersList = usersList;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public ImageView userImage;
        public TextView userEmail;

        public UserViewHolder(@NonNull View itemView, final OnItemClickListner listner) {
            super(itemView);
            userName = itemView.findViewById(R.id.userName);
            userEmail = itemView.findViewById(R.id.userEmail);
            // Each view is looked up once per holder and reused across binds.
            userImage = itemView.findViewById(R.id.userImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listner!=null){
                        int position = getAdapterPosition();
                        // Clicks that arrive while the position is unknown (NO_POSITION) are
                        // ignored.
                        if(position!= RecyclerView.NO_POSITION){
                            listner.onItemclick(position);
                        }
                    }
                }
            });
        }
    }
}
