/*
 * Feeds a list of ConsumptionBean items to a list view, one row per item, and recycles row views
 * through a ViewHolder kept in the view's tag. getView picks what a row shows from the bean's
 * code. Data rows get date, unit, price and mileage. The two special codes put a help text in the
 * date column and blank the other columns.
 */
package app.logbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsalix.fuelfinder.R;

import java.util.List;
import java.util.Locale;

import app.fuel.ConsumptionBean;

/**
 * Rows are told apart by their code: above 0 is data, 0 is the empty first entry and -1 is help.
 */
public class ConsumptionListAdapter extends BaseAdapter {

  public Context context;
  public List<ConsumptionBean> items;

  public ConsumptionListAdapter(Context context, List<ConsumptionBean> itemList) {
    this.context = context;
    this.items = itemList;
  }

  /**
   * Caches the four text views of an inflated row, so recycled rows skip findViewById.
   */
  private class ViewHolder {
    TextView dateView;
    TextView unitView;
    TextView priceView;
    TextView mileageView;
  }

  @Override
  public int getCount () {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Returns the index of the first item equal to the one at position. With [a, b, a2] where a2
    // equals a, position 2 gives 0. A position at or past the end gives -1.
    long itemId = -1;
    if (position < getCount()) {
      itemId =  items.indexOf(items.get(position));
    }
    return itemId;
  }

  @SuppressLint("DefaultLocale")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View cell = convertView;
    ViewHolder holder;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // A new row is inflated only when no recycled view came in and the inflater service is
    // available. Otherwise the holder is read back from the recycled view's tag.
    if (cell == null && inflater != null) {
      cell = inflater.inflate(R.layout.list_consumption_item, parent, false);
      holder = new ViewHolder();
      holder.dateView = cell.findViewById(R.id.textViewDate);
      holder.unitView = cell.findViewById(R.id.textViewUnit);
      holder.priceView = cell.findViewById(R.id.textViewPrice);
      holder.mileageView = cell.findViewById(R.id.textViewMileage);
      cell.setTag(holder);
    } else {
      holder = (ViewHolder) cell.getTag();
    }

    ConsumptionBean consumptionBean = items.get(position);
    if (consumptionBean.code > 0) { // -> data row
      holder.dateView.setText(consumptionBean.formatShortDate());
      // Numbers use the device locale, so 3.5 shows as 3.50 in English and 3,50 in German.
      holder.unitView.setText(String.format(Locale.getDefault(), "%.2f", consumptionBean.unit));
      holder.priceView.setText(String.format(Locale.getDefault(), "%.2f", consumptionBean.price));
      holder.mileageView.setText(String.format(Locale.getDefault(), "%d", consumptionBean.mileage));
    } else if (consumptionBean.code == 0) {   // -> 1. entry empty row
      holder.dateView.setText(context.getResources().
              getString(R.string.txt_consumption_entry_help));
      holder.unitView.setText("");
      holder.priceView.setText("");
      holder.mileageView.setText("");
    }
    // Codes below -1 update no field, so a recycled view keeps its old text.
    if (consumptionBean.code == -1) {   // -> help row
      holder.dateView.setText(context.getResources().getText(R.string.txt_consumption_help));
      holder.unitView.setText("");
      holder.priceView.setText("");
      holder.mileageView.setText("");
    }

    return cell;

  }

}
