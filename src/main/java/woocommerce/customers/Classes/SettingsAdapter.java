/*
 * Shows the saved settings as a RecyclerView list, one row per Authentication showing its name.
 * Each row view is tagged with its settings id. A click reports the row's adapter position to the
 * listener set with setOnItemClickListner, and the caller maps that position back through its own
 * list.
 */
package woocommerce.customers.Classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import woocommerce.customers.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {
    private Context mContext;
    private List<Authentication> mauthenticationList ;
    private OnItemClickListner mListner;
    public interface OnItemClickListner{
        void onItemclick(int position);
    }

    /**
     * Only holders created after this call get the new listener, because each holder captures it
     * in onCreateViewHolder.
     */
    public void setOnItemClickListner(OnItemClickListner Listner){
         mListner = Listner;
    }

    //define how it is connected
    public  SettingsAdapter(Context context,  List<Authentication> authenticationList){
        mContext = context;
        mauthenticationList = authenticationList;
    }

    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //return item inflate if any
        View view = LayoutInflater.from(mContext).inflate(R.layout.settings_item,parent,false);
        // If the listener is null at this moment, clicks on this holder do nothing for its whole
        // life.
        return new SettingsViewHolder(view, mListner);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsViewHolder holder, int position) {
        //define what to do with it
        Authentication authentication = mauthenticationList.get(position);
        String name = authentication.getSettings_name();
        int id = authentication.getSettings_id();
        holder.settingsName.setText(name);
        // The tag holds the boxed settings id, so callers can read the id from the view alone.
        holder.itemView.setTag(id);
    }

    @Override
    public int getItemCount() {
        //get how many items you have
       return mauthenticationList.size();
    }

    public void swapList(List<Authentication> authenticationList){
        // Replaces the list that getItemCount and onBindViewHolder read; nothing is notified here,
        // so the caller triggers the refresh.
        this.mauthenticationList = authenticationList;
    }

    public class SettingsViewHolder extends RecyclerView.ViewHolder {
        public TextView settingsName;
        public TextView settingsUrl;
        public TextView settingsId;
        public SettingsViewHolder(@NonNull View itemView, final OnItemClickListner listner) {
            super(itemView);
            settingsName = itemView.findViewById(R.id.settingsName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listner!=null){
                        // getAdapterPosition gives NO_POSITION while an item is being removed or
                        // the layout is stale, and such clicks are dropped.
                        int position = getAdapterPosition();
                        if(position!= RecyclerView.NO_POSITION){
                            listner.onItemclick(position);
                        }
                    }
                }
            });
        }
    }
}
