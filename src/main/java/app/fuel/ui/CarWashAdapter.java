package app.fuel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalix.fuelfinder.R;

import app.fuel.GasStation;
import app.fuel.Station;

import java.util.List;
import java.util.Locale;

public class CarWashAdapter extends BaseAdapter {

    public final List<GasStation> stations;
    public Context context;

    public class ViewHolder {
        public ImageView logo;
        public TextView company;
        public TextView stationName;
        public TextView address;
        public TextView distance;

    }

    /**
     * Use the list field passed in to create a view.
     * @param stationList list of stations sorted and filtered before arriving here.
     */
    public CarWashAdapter(Context mContext, List<GasStation> stationList) {
        this.context = mContext;
        this.stations = stationList;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {

        if (position < getCount()) {
            // This returns the index of the first equal element, so duplicate stations share an
            // id.
            return stations.indexOf(stations.get(position));
        }

        return -1;
    }

    /**
     * Match the elements of the ViewHolder with the list_carwash_item layout views
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A new view is created only on first use; recycled views reuse the holder stored in their
        // tag. If the inflater is null and convertView is null, getTag() is called on null.
        if (convertView == null && inflater != null) {

            convertView = inflater.inflate(R.layout.list_carwash_item, parent, false);
            holder = new ViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.imageLogo);

            holder.company = (TextView) convertView.findViewById(R.id.textViewCompany);
            holder.stationName = (TextView) convertView.findViewById(R.id.textViewStationName);
            holder.address = (TextView) convertView.findViewById(R.id.textViewAddress);
            holder.distance = (TextView) convertView.findViewById(R.id.textViewDistance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Station station = stations.get(position);

        // Label stations by brand, not by type as done in the data fields for fuel types.
        int resId = StationFragment.getInstance().getBrandIcon(station.getName());
        holder.logo.setImageResource(resId);
        holder.company.setText(station.getName());
        holder.stationName.setText(station.getAddress());
        // The zip code is placed between the city and the region, for example "Town, 3 Region".
        String searchText = String.format(Locale.getDefault(), ", %d ", station.getZipCode());
        holder.address.setText(station.getCity() + searchText + station.getRegion());
        // The distance is shown to one decimal place using the device locale's decimal separator.
        holder.distance.setText(String.format(Locale.getDefault(), "%.1f km", station.distance));

        return convertView;
    }
}
