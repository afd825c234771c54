/*
 * Turns a list of Country objects into rows of the bottom_lib_item layout, each showing the name,
 * a flag picked by country code and a star. A tapped row passes its country to the onCountrySelect
 * callback. The adapter keeps the list it was given by reference, so updateListCountry refills
 * that same list and redraws every row.
 */
package lorredor.vpn.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ath.easyvpn.R;
import com.renveto.easyvpnfree.model.Country;

import java.util.ArrayList;

public class ListCountryAdapter extends RecyclerView.Adapter<ListCountryAdapter.ListCountryViewHolder> {
    public interface OnCountrySelect {
        void onCountrySelect(Country country);
    }

    public ArrayList<Country> listCountry;
    public OnCountrySelect onCountrySelect;

    public ListCountryAdapter(ArrayList<Country> listCountry) {
        this.listCountry = listCountry;
    }

    @Override
    public ListCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_lib_item, parent, false);
        return new ListCountryViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ListCountryViewHolder holder, int position) {
        holder.setData(listCountry.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        if (listCountry != null) return listCountry.size();

        return 0;
    }

    class ListCountryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCountryName;
        ImageView ivFlag;
        View ivStar;

        public ListCountryViewHolder(View view) {
            super(view);
            tvCountryName = view.findViewById(R.id.item);
            ivFlag = view.findViewById(R.id.iv_flag);
            ivStar = view.findViewById(R.id.iv_star);
        }

        /**
         * Runs on every bind because holders are recycled, and the click listener is replaced each
         * time so it carries the country now shown.
         */
        public void setData(final Country country) {
            tvCountryName.setText(country.getCountryName());


            // "do" is a Java keyword, so the Dominican Republic flag drawable is named "dom"
            String flagName = country.getCountryCode().toLowerCase();
            if (flagName.equals("do")){
                flagName = "dom";
            }

            // Resolves the drawable by name at run time: code "US" becomes "us" and loads the
            // drawable named us, while getIdentifier returns 0 when no drawable has that name.
            ivFlag.setImageResource(ivFlag.getContext().getResources().getIdentifier(flagName, "drawable", ivFlag.getContext().getPackageName()));

            // The star shows only for a score of exactly -54; every other score hides it, which
            // also resets a recycled row.
            if (country.getScore() == -54){
                ivStar.setVisibility(View.VISIBLE);

            }else{
                ivStar.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCountrySelect != null){
                        onCountrySelect.onCountrySelect(country);
                    }
                }
            });
        }
    }

    public void updateListCountry(ArrayList<Country> newList){
        // Clears and refills the held list rather than swapping the reference, so the caller's
        // list and this adapter's list stay the same object.
        listCountry.clear();
        listCountry.addAll(newList);
        notifyDataSetChanged();
    }
}
