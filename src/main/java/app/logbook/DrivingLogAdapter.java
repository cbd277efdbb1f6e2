/*
 * Feeds a list view with DriverLog rows: getCount, getItem and getView all read the list the
 * caller passed in, kept by reference, so changes to it show after notifyDataSetChanged. getView
 * inflates a row only when no recycled view is given, caching its six TextViews in a ViewHolder
 * stored as the view's tag, then fills them according to the entry's code.
 */
package app.logbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalix.fuelfinder.R;

import app.fuel.DriverLog;

import java.util.List;
import java.util.Locale;

/**
 * A custom view adapter which displays Driving Log records
 */
public class DrivingLogAdapter extends BaseAdapter {
    /**
     * Used for the layout inflater, resources and strings in getView.
     */
    public Context context;
    // The set of data in the calling activity
    public List<DriverLog> entries;

    public DrivingLogAdapter (Context context, List<DriverLog> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so with entries [a, b, a] position 2 gives id
        // 0; a position at or past the end gives -1.
        return (position < getCount()) ? entries.indexOf(entries.get(position)) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrivingLogAdapter.ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated against parent but not attached, since the list attaches the
        // returned view itself.
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.list_driving_log_item, parent, false);
            viewHolder = new DrivingLogAdapter.ViewHolder();
            viewHolder.dateText = convertView.findViewById(R.id.textViewLogbookDate);
            viewHolder.startText = convertView.findViewById(R.id.textViewLogbookStart);
            viewHolder.endText = convertView.findViewById(R.id.textViewLogbookEnd);
            viewHolder.totalText = convertView.findViewById(R.id.textViewLogbookTotal);
            viewHolder.purposeText = convertView.findViewById(R.id.textViewLogbookPurpose);
            viewHolder.kindText = convertView.findViewById(R.id.textViewLogbookKind);
            convertView.setTag(viewHolder);
        } else {
            // Get the view from the tag associated with the recycled view
            viewHolder = (DrivingLogAdapter.ViewHolder)convertView.getTag();
        }

        DriverLog drivingLogItem = entries.get(position);
        // "code" is used in a non-conventional way:
        // positive values are regular records, 0 and -1 show help texts
        switch (drivingLogItem.code) {
            // Help rows clear every other field because a recycled view may still hold a record's
            // text.
            case -1:
                viewHolder.dateText.setText(context.getResources().getText(R.string.txt_consumption_help));
                viewHolder.startText.setText("");
                viewHolder.endText.setText("");
                viewHolder.totalText.setText("");
                viewHolder.purposeText.setText("");
                viewHolder.kindText.setText("");
                break;
            case 0:
                viewHolder.dateText.setText(context.getResources().getText(R.string.txt_consumption_entry_help));
                viewHolder.startText.setText("");
                viewHolder.endText.setText("");
                viewHolder.totalText.setText("");
                viewHolder.purposeText.setText("");
                viewHolder.kindText.setText("");
                break;
            default:
                if (drivingLogItem.code > 0) {
                    viewHolder.dateText.setText(drivingLogItem.formatShortDate());
                    viewHolder.startText.setText(drivingLogItem.source);
                    viewHolder.endText.setText(drivingLogItem.destination);
                    // Two decimals in the default locale, so 12.5 shows as 12.50, or 12,50 where a
                    // comma is the decimal mark.
                    viewHolder.totalText.setText(String.format(Locale.getDefault(), "%.2f", drivingLogItem.distance));
                    viewHolder.purposeText.setText(drivingLogItem.purpose);
                    if (drivingLogItem.kind) {
                        viewHolder.kindText.setText(context.getString(R.string.txt_logbook_kind_business));
                    } else {
                        viewHolder.kindText.setText(context.getString(R.string.txt_logbook_kind_private));
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Held in the row view's tag so findViewById runs only when a row is first inflated, not on
     * each recycle.
     */
    public class ViewHolder {
        public TextView dateText;
        public TextView startText;
        public TextView endText;
        public TextView totalText;
        public TextView purposeText;
        public TextView kindText;
    }
}
