/*
 * Binds a list of stations to list rows and reuses each row's views through a ViewHolder kept in
 * the row's tag. For each row it makes sure the fuel-card repository has loaded its cards, then
 * looks up a card by station name and country code. An active card puts a card icon and bold
 * italic text on the name line; otherwise both are reset. The logo comes from StationFragment's
 * brand lookup, and the list is kept by reference, so later changes to it show on the next redraw.
 */
package app.fuel.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.fuel.FuelCard;
import app.fuel.FuelCardRepository;
import app.fuel.GasStation;

import com.jalsalix.fuelfinder.R;

import java.util.ArrayList;
import java.util.Locale;

public class StationAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<GasStation> stations;

    public StationAdapter(final Context context, final ArrayList<GasStation> stations) {
        this.context = context;
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int i) {
        return stations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns -1 when i is at or past the end; otherwise indexOf gives the first equal
        // element's index. So if rows 2 and 5 hold equal stations, getItemId(5) returns 2, and a
        // negative i throws from get.
        long id = -1L;

        if (i < getCount()) {
            id = stations.indexOf(stations.get(i));
        }

        return id;
    }

    public class ViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView addressView;
        public TextView distanceView;
    }

    @Override
    public View getView(final int i, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        if (convertView == null) {
            // The view is not attached to the parent here because the ListView attaches returned
            // rows itself.
            convertView = inflater.inflate(R.layout.list_truck_item, parent, false);
            holder = new ViewHolder();
            holder.logoView = convertView.findViewById(R.id.imageLogo);
            holder.nameView = convertView.findViewById(R.id.textViewStationName);
            holder.addressView = convertView.findViewById(R.id.textViewAddress);
            holder.distanceView = convertView.findViewById(R.id.textViewDistance);
            // Storing the holder lets recycled rows skip the four findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GasStation station = stations.get(i);
        final FuelCardRepository repository = FuelCardRepository.instance;

        // Cards are loaded lazily, on a row binding where some country's card list is empty,
        // before the lookup below needs them.
        if (repository.isAnyCountryEmpty()) {
            repository.loadCards(context);
        }

        final FuelCard paymentCard = repository.findCard(station.name, station.countryCode);
        holder.logoView.setImageResource(StationFragment.INSTANCE.getBrandIcon(station.name));
        // The name line shows the station's address field, not its name.
        holder.nameView.setText(station.address);

        if (paymentCard != null && paymentCard.active) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_credit_card_24, 0);
            holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);
        } else {
            // Recycled rows may still carry the previous row's card icon and italic style, so both
            // are reset explicitly.
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
            holder.nameView.setTypeface(null, Typeface.BOLD);
        }

        // For city "Springfield", zip 1234 and region "North", this gives "Springfield, 1234
        // North".
        String address = String.format("%s, ", station.city) +
                String.format(Locale.getDefault(), "%d ", station.zipCode);
        address += station.region;
        holder.addressView.setText(address);

        // One decimal in the default locale, so 3.46 becomes "3.5 km", or "3,5 km" where a comma
        // is the decimal mark.
        final String distStr = String.format(Locale.getDefault(), "%.1f km", station.distance);
        holder.distanceView.setText(distStr);
        return convertView;
    }
}
