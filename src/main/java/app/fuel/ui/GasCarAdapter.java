/*
 * Binds gas-car stations to list rows the same way as the EV adapter and also fills a CNG and an
 * LPG price column. For each fuel a station sells, getView prefers the station's actual price,
 * coloured by how many hours old it is, then the standard price PriceTree holds for the station's
 * country and name, and otherwise shows the unknown-price text. Columns for fuels the station does
 * not sell are made invisible rather than removed.
 */
package app.fuel.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.fuelfinder.R;

import java.util.List;
import java.util.Locale;

import app.fuel.BasePriceBean;
import app.fuel.Country;
import app.fuel.GasStation;
import app.fuel.PriceBean;
import app.fuel.PriceTree;

public class GasCarAdapter extends BaseAdapter {

    public final Context context;
    public final List<GasStation> stations;

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    /**
     * indexOf gives the first equal element's index, so distinct stations get their position as
     * id; positions at or past the end give -1.
     */
    @Override
    public long getItemId(int position) {
        if (position < getCount()) {
            return stations.indexOf(stations.get(position));
        }
        return -1;
    }

    public GasCarAdapter(Context context, List<GasStation> stations) {
        this.context = context;
        this.stations = stations;
    }

    @Override
    public int getCount() {
        // Return the amount of stations in the local list
        return stations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GasCarViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // New rows look up all seven child views once; recycled rows reuse the holder from their
        // tag.
        if(convertView == null && inflater != null){

            convertView = inflater.inflate(R.layout.list_gascar_item, parent, false);
            holder = new GasCarViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.imageCompany);
            holder.company = (TextView) convertView.findViewById(R.id.textViewCompany);
            holder.stationName = (TextView) convertView.findViewById(R.id.textViewStationName);
            holder.address = (TextView) convertView.findViewById(R.id.textViewAddress);
            holder.distance = (TextView) convertView.findViewById(R.id.textViewDistance);
            holder.cng = (TextView) convertView.findViewById(R.id.textViewCNG);
            holder.lpg = (TextView) convertView.findViewById(R.id.textViewLPG);

            convertView.setTag(holder);
        } else {

            holder = (GasCarViewHolder) convertView.getTag();
        }

        GasStation station = stations.get(position);
        holder.logo.setImageResource(StationFragment.INSTANCE.getBrandIcon(station.name));
        holder.company.setText(station.name);
        holder.stationName.setText(station.address);
        holder.address.setText(station.city + String.format(Locale.getDefault(), ", %d ", station.zipCode) + station.region);

        holder.distance.setText(String.format(Locale.getDefault(), "%.1f km", station.distance));

        // Only show CNG/LPG prices for stations that sell CNG/LPG; use the actual price, else the standard price, else unknown
        String gasCngPrice = "";
        String gasLpgPrice = "";
        // Fetched once per bind and used for whichever column has no price.
        String unknownPrice = context.getResources().getString(R.string.txt_detail_unknown_price);
        // Zero stands for "no price", so a value of 0 or less from both sources ends as the
        // unknown text.
        double cngPrice = 0;
        double lpgPrice = 0;

        // ISO 3166 numeric country codes: 208 Denmark, 578 Norway, 752 Sweden
        BasePriceBean actPrice;
        PriceBean stdPrice;
        // Only these three countries get price sources; any other code leaves both null, so each
        // fuel the station sells shows the unknown text in black.
        if (station.countryCode == 208){
            actPrice = station.actualPrice;
            stdPrice = PriceTree.getInstance().findBean(Country.Denmark, station.name);
        }
        else if (station.countryCode == 578){
            actPrice = station.actualPrice;
            stdPrice = PriceTree.getInstance().findBean(Country.Norway, station.name);
        }
        else if (station.countryCode == 752){
            actPrice = station.actualPrice;
            stdPrice = PriceTree.getInstance().findBean(Country.Sweden, station.name);
        }
        else {
            actPrice = null;
            stdPrice = null;
        }

        // An actual price counts only when above zero; a zero actual CNG price falls through to
        // the standard price.
        boolean hasCngPrice = actPrice != null && actPrice.getCngPrice() > 0;
        boolean hasLpgPrice = actPrice != null && actPrice.getLpgPrice() > 0;
        if (station.hasCng())
        {
            holder.cng.setVisibility(View.VISIBLE);
            // Typeface and colour are reset on each bind because the row may be recycled from a
            // station whose price was coloured.
            holder.cng.setTypeface(null, Typeface.NORMAL);
            holder.cng.setTextColor(Color.BLACK);
            if (hasCngPrice)
            {
                // Color the actual price by its age
                holder.cng.setTextColor(actPrice.colorForLevel(actPrice.hoursSince(actPrice.getCngTime())));
                cngPrice = actPrice.getCngPrice();
            }
            else if (stdPrice != null)
            {
                // Example: no actual CNG price and a standard CNG price of 1.234 gives "1.23" in
                // black; with neither, the text is the unknown string.
                cngPrice = stdPrice.getCng();
            }
            if (cngPrice > 0) {
                gasCngPrice = String.format(Locale.getDefault(), "%.2f", cngPrice);
            }
            else{
                gasCngPrice = unknownPrice;
            }
        }
        else{
            // INVISIBLE keeps the column's space, so the remaining columns stay aligned across
            // rows.
            holder.cng.setVisibility(View.INVISIBLE);
        }
        // Set even when hidden, so an empty string replaces any text left from a recycled row.
        holder.cng.setText(gasCngPrice);

        if (station.hasLpg())
        {
            holder.lpg.setVisibility(View.VISIBLE);
            holder.lpg.setTypeface(null, Typeface.NORMAL);
            holder.lpg.setTextColor(Color.BLACK);
            // LPG follows the same order as CNG: actual price with age colour, then standard
            // price, then unknown.
            if (hasLpgPrice)
            {
                // Color the actual price by its age
                holder.lpg.setTextColor(actPrice.colorForLevel(actPrice.hoursSince(actPrice.getLpgTime())));
                lpgPrice = actPrice.getLpgPrice();
            }
            else if (stdPrice != null)
            {
                lpgPrice = stdPrice.getLpg();
            }
            if (lpgPrice > 0) {
                gasLpgPrice = String.format(Locale.getDefault(), "%.2f", lpgPrice);
            }
            else{
                gasLpgPrice = unknownPrice;
            }
        }
        else{
            holder.lpg.setVisibility(View.INVISIBLE);
        }
        holder.lpg.setText(gasLpgPrice);

        return convertView;
    }

    /**
     * Holds a row's child views, including the two price columns.
     */
    public class GasCarViewHolder {

        public ImageView logo;
        public TextView company;
        public TextView stationName;
        public TextView address;
        public TextView distance;
        public TextView cng;
        public TextView lpg;
    }
}
