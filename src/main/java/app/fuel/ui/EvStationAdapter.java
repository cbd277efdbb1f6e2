/*
 * Binds a list of stations to the rows of a ListView. Each row layout is inflated once, and a view
 * holder kept in the row's tag lets recycled rows skip the findViewById lookups. getView fills the
 * logo, name, street, city line and distance, and the list is held by reference, so rows follow
 * whatever order the caller left it in.
 */
package app.fuel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.fuelfinder.R;

import java.util.List;
import java.util.Locale;

import app.fuel.GasStation;
import app.fuel.Station;

public class EvStationAdapter extends BaseAdapter {

    /**
     * Used for the layout inflater service on each getView call.
     */
    public final Context context;
    /**
     * Held by reference; an index into this list is the row position.
     */
    public final List<GasStation> stations;

    public EvStationAdapter(Context context, List<GasStation> stations) {
        this.context = context;
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    /**
     * indexOf returns the first index of an equal element, so distinct stations get their position
     * as id and two equal stations share the lower index; positions at or past the end give -1.
     */
    @Override
    public long getItemId(int position) {
        if (position < getCount()) {
            return stations.indexOf(stations.get(position));
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CarWashViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A non-null convertView is a recycled row that already carries the holder stored by
        // setTag below.
        if(convertView == null && inflater != null){

            convertView = inflater.inflate(R.layout.list_carwash_item, parent, false);
            holder = new CarWashViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.imageLogo);
            holder.company = (TextView) convertView.findViewById(R.id.textViewCompany);
            holder.stationName = (TextView) convertView.findViewById(R.id.textViewStationName);
            holder.address = (TextView) convertView.findViewById(R.id.textViewAddress);
            holder.distance = (TextView) convertView.findViewById(R.id.textViewDistance);

            convertView.setTag(holder);
        } else {

            holder = (CarWashViewHolder) convertView.getTag();
        }

        Station station = stations.get(position);
        // The brand icon resource comes from StationFragment's getBrandIcon, looked up by station
        // name.
        holder.logo.setImageResource(StationFragment.INSTANCE.getBrandIcon(station.name));
        holder.company.setText(station.name);
        holder.stationName.setText(station.address);
        // The address line reads city, then ", zip code ", then region, so city "Oslo", zip 150,
        // region "Oslo" gives "Oslo, 150 Oslo".
        holder.address.setText(station.city + String.format(Locale.getDefault(), ", %d ", station.zipCode) + station.region);

        // One decimal in the device locale, so 2.46 prints "2.5 km", or "2,5 km" where a comma is
        // the decimal mark.
        holder.distance.setText(String.format(Locale.getDefault(), "%.1f km", station.distance));


        return convertView;
    }

    /**
     * Caches a row's child views; rows are reused, so every field is set again on each bind.
     */
    public class CarWashViewHolder {

        public ImageView logo;
        public TextView company;
        public TextView stationName;
        public TextView address;
        public TextView distance;
    }
}
