/*
 * Shows the consumption list and totals of the car stored in shared preferences, and routes
 * options menu, list and dialog events to car, import, export and detail screens. onResume is the
 * common refresh: it reads the car id, loads the summary and entries through CarDao into the
 * shared consumptions list and sets a fresh adapter. Car selection and the car dialog store the
 * chosen id first. They and the import callback then call onResume and refreshChildFragments. Car
 * menu items use the car id plus 100, and list clicks read index 0 of consumptions to tell real
 * entries, an empty car and no car apart.
 */
package app.logbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.CarDao;
import app.core.DatabaseHelper;
import app.fuel.ConsumptionBean;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.log.ConsumptionDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click and context-menu listener for its own list and as the callback target of the
 * car dialog and the import/export dialog.
 */
public class ConsumptionFragment extends Fragment implements AdapterView.OnItemClickListener, CarDialogFragment.CarDialogListener, DriverDataSqlDialog.DriverDataSqlListener
{
    /**
     * Created once when the class loads; it is a separate object from any instance the framework
     * creates through the public constructor.
     */
    public static final ConsumptionFragment instance;

    /**
     * After onResume runs with an activity it holds at least one entry, since a placeholder is
     * added when nothing was loaded; index 0 drives onItemClick.
     */
    public List<ConsumptionBean> consumptions;

    /**
     * Starts at 1, is replaced from preferences in each onResume, and is set to -1 when the stored
     * car has no name in the summary.
     */
    public int selectedCarId;
    /**
     * Created on first use by onPrepareOptionsMenu or onResume and then reused; each use opens and
     * closes it again.
     */
    public DatabaseHelper databaseHelper;

    static
    {
        instance = new ConsumptionFragment();
    }

    public ConsumptionFragment()
    {
        consumptions = new ArrayList<>();
        selectedCarId = 1;
        databaseHelper = null;
    }

    /**
     * Reloads every DriverLogFragment that sits beside this fragment under the same parent and
     * passes the isAdded() check. Without a parent nothing happens.
     */
    public final void refreshChildFragments()
    {
        Fragment parent = getParentFragment();

        if (parent != null)
        {
            for (Fragment child : parent.getChildFragmentManager().getFragments())
            {
                if ((child instanceof DriverLogFragment) && child.isAdded())
                {
                    // onResume is called directly as the reload entry point; no lifecycle
                    // transition takes place.
                    child.onResume();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflates; the views are looked up on the activity in onResume.
        return inflater.inflate(R.layout.fragment_consumption, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.logbook_menu, menu);
    }


    // Fills the car submenu with the stored cars once
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem carSelector = menu.findItem(R.id.action_car);

        SubMenu subMenu = carSelector.getSubMenu();

        // A size of 1 means only the inflated entry is present, so cars are added once. With no
        // cars in the table the size stays 1 and the query runs again on each prepare.
        if (subMenu.size() == 1)
        {
            MenuItem item = menu.findItem(R.id.submenu1);

            // Car items join the group of that inflated entry.
            int menuId = item.getGroupId();

            if (databaseHelper == null)
            {
                // Created lazily with getContext(), because the fragment has no context when it is
                // constructed.
                databaseHelper = new DatabaseHelper(getContext());
            }

            try
            {
                databaseHelper.openDatabase();
                SQLiteDatabase db = databaseHelper.getReadableDatabase();

                CarDao.getInstance();
                String query = "select car_id, Name from car;";
                // Column 0 is car_id and column 1 is the name shown as the item title.
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // Menu ids are car_id plus 100, so car 5 gets id 105. onOptionsItemSelected
                        // subtracts 100 to get the car back. Only ids up to 199 are treated as cars
                        // there.
                        subMenu.add(menuId, 100 + cursor.getInt(0), 0, cursor.getString(1));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                db.close();

            }
            catch (SQLException sqe)
            {
                sqe.printStackTrace();
            }

            // Closed after an SQLException too, since only that exception is caught.
            databaseHelper.close();

            subMenu.setHeaderIcon(R.mipmap.ic_fuelfinder);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        FragmentActivity root = getActivity();

        // Without an activity nothing is done, yet the item is still reported as handled.
        if (root != null)
        {
            String key;
            SharedPreferences.Editor editor;

            // A car has been selected - Therefore id value is greater than 100
            if ((item.getItemId() > 100) && (item.getItemId() < 200))
            {
                // Menu id 100, which car 0 would get, and ids of 200 and above fall through to the
                // switch; id 103 stores "3".
                editor = root.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE).edit();

                key = getString(R.string.pref_key_car);

                // Saved as a string, because onResume reads it back with getString and parseInt.
                editor.putString(key, String.format(Locale.getDefault(), "%d", item.getItemId() - 100));
                editor.apply();

                // Update Consumption view & Log view
                onResume();
                // This fragment reloads first, then the log fragments under the same parent.
                refreshChildFragments();

                return true;
            }

            FragmentManager fmgr = root.getSupportFragmentManager();
            CarDialogFragment dlg;
            int mode;

            // Valid selection of menu options
            switch (item.getItemId())
            {
                // The car selector entry itself needs no action.
                case R.id.submenu1:
                    break;

                case R.id.submenu_new_car:
                    // Modes 1, 2 and 3 open the same car dialog to add, change or delete, each
                    // given the current car id.
                    mode = 1;

                    dlg = CarDialogFragment.newInstance(this, mode, selectedCarId);
                    dlg.show(fmgr, "CarDialogFragment");
                    break;

                case R.id.submenu_change_car:
                    mode = 2;
                    dlg = CarDialogFragment.newInstance(this, mode, selectedCarId);
                    dlg.show(fmgr, "CarDialogFragment");
                    break;

                case R.id.submenu_delete_car:
                    mode = 3;
                    dlg = CarDialogFragment.newInstance(this, mode, selectedCarId);
                    dlg.show(fmgr, "CarDialogFragment");
                    break;

                case R.id.submenu_export_datafile:
                    // The codes 7 and 6 are the action values that ImportExportClickListener
                    // treats as upload and import.
                    AlertDialog.Builder export = new DriverDataSqlDialog(getActivity(), this, 7);
                    export.show();
                    break;

                case R.id.submenu_export_textfile:
                    ConsumptionCsvDialog csvDialog = new ConsumptionCsvDialog(getActivity());
                    // Set before show so that the OK handler exports the currently selected car.
                    csvDialog.carId = selectedCarId;
                    csvDialog.show();
                    break;

                case R.id.submenu_import_datafile:
                    AlertDialog.Builder import_ = new DriverDataSqlDialog(getActivity(), this, 6);
                    import_.show();
                    break;

                // Returning false lets other handlers process ids this menu does not know.
                default:
                    // Unsupported selection
                    return false;
            }
        }

        // Successful selection if valid
        return true;
    }


    // Car Dialog listeners

    @Override
    public void onCancelled(CarDialogFragment dialog)
    {
        // Perform no action

    }

    @Override
    public void onSaved(CarDialogFragment dialog)
    {
        Activity root = getActivity();

        if (root != null)
        {
            // The new id is taken from a static field of CarDialogFragment and stored as the
            // selected car, in the same string form that onResume parses.
            selectedCarId = CarDialogFragment.carId;

            SharedPreferences config = root.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = config.edit();

            String key = getString(R.string.pref_key_car);

            editor.putString(key, String.format(Locale.getDefault(), "%d", CarDialogFragment.carId));
            editor.apply();

            // Asks for the options menu to be created again so the car submenu can pick up the
            // change.
            root.invalidateOptionsMenu();
        }

        // Update views
        onResume();
        refreshChildFragments();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SQLiteDatabase db;
        // With no activity the whole refresh is skipped and the list keeps its old entries.
        Activity host = getActivity();

        if (host != null)
        {
            if (this.databaseHelper == null)
            {
                this.databaseHelper = new DatabaseHelper(host);
            }

            // Load entries for view
            SharedPreferences configuration = host.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
            String key = getString(R.string.pref_key_car);

            // Falls back to car 1 when no car has been stored yet.
            selectedCarId = Integer.parseInt(configuration.getString(key, "1"));

            // Reset all entries
            consumptions.clear();

            try
            {
                databaseHelper.openDatabase();

                db = databaseHelper.getReadableDatabase();

                // Summary columns: 0 is the name, 1 the total cost, 2 the total distance and 3 the
                // average used below; cost and distance are shown as stored text.
                Cursor carSummary = CarDao.getInstance().getCarSummary(db, selectedCarId);

                // With no summary row the views keep their text and selectedCarId stays as read,
                // so entries are still loaded for it.
                if (carSummary.moveToFirst())
                {

                    String carName = carSummary.getString(0);

                    if (carName != null)
                    {
                        TextView averageText;
                        TextView priceText;
                        TextView mileageText;

                        ((TextView) host.findViewById(R.id.textViewComsumptionCar)).setText(carSummary.getString(0));
                        priceText = host.findViewById(R.id.textViewComsumptionTotalCost);
                        priceText.setText(carSummary.getString(1));
                        mileageText = host.findViewById(R.id.textViewComsumptionTotalDistance);
                        mileageText.setText(carSummary.getString(2));

                        double consumption = carSummary.getDouble(3);

                        // In some countries average consumptions are not presented in 100 kilometers.
                        switch (Locale.getDefault().getLanguage())
                        {
                            case "sv":
                            case "no":
                            case "nn":
                            case "nb":
                                // Consumption for 10 km rather than 100 km is used in Sweden, Norway
                                averageText = host.findViewById(R.id.textViewComsumptionAverage);
                                // The summary gives km per litre; these languages show litres per
                                // 10 km, so 12.5 becomes "0.80".
                                averageText.setText(String.format(Locale.getDefault(), "%.2f", consumption > 0 ? 10.0D / consumption : 0));

                                break;

                            // Other languages show the summary value unchanged with two decimals.
                            default:
                                averageText = host.findViewById(R.id.textViewComsumptionAverage);
                                averageText.setText(String.format(Locale.getDefault(), "%.2f", consumption));
                                break;
                        }

                    }
                    else
                    {
                        // -1 marks that no car was found; it skips the entry query and becomes the
                        // placeholder code below.
                        selectedCarId = -1;
                        ((TextView) host.findViewById(R.id.textViewComsumptionCar)).setText(getResources().getText(R.string.txt_consumption_no_car));
                    }
                }

                carSummary.close();

                // Only ids above 0 load entries; a stored 0 or negative id goes straight to the
                // placeholder.
                if (selectedCarId > 0)
                {
                    // Retrieve consumptions from selected car
                    Cursor entries = CarDao.getInstance().getConsumptions(db, selectedCarId);

                    if (entries.moveToFirst())
                    {
                        do
                        {
                            // Column 0 becomes the bean's code, which onItemClick checks; the
                            // other columns are the date, two doubles and an int.
                            consumptions.add(new ConsumptionBean(
                                    entries.getInt(0),
                                    entries.getString(1),
                                    entries.getDouble(2),
                                    entries.getDouble(3),
                                    entries.getInt(4)));
                        }
                        while (entries.moveToNext());
                    }

                    entries.close();
                }

                db.close();
            }
            catch (SQLException sqe)
            {
                sqe.printStackTrace();
            }

            databaseHelper.close();

            // The placeholder code decides what a click does. It is 0 when the car is valid but
            // has no entries; otherwise it is the id itself, so -1 when no car was found.
            if (consumptions.isEmpty())
            {
                if (selectedCarId > 0)
                {
                    consumptions.add(new ConsumptionBean(0, "2001-01-01 00:00:00", 0, 0, 0));
                }
                else
                {
                    consumptions.add(new ConsumptionBean(selectedCarId, "2001-01-01 00:00:00", 0, 0, 0));
                }
            }

            //Creation of the ListView adapter
            ListView logList = host.findViewById(R.id.listConsumption);

            // Create fake header list view
            if (logList.getHeaderViewsCount() == 0)
            {
                // Added only once, because onResume runs many times on the same ListView. The
                // header sits at position 0, so list positions are one ahead of consumptions
                // indices.
                LayoutInflater inflater = host.getLayoutInflater();
                View listHeaderView = inflater.inflate(R.layout.list_consumption_header, null);
                logList.addHeaderView(listHeaderView);
            }

            // A new adapter is made on each refresh over the same list object.
            ConsumptionListAdapter adapter = new ConsumptionListAdapter(host, consumptions);
            adapter.notifyDataSetChanged();
            logList.setAdapter(adapter);
            logList.setOnItemClickListener(this);
            // Long presses then reach this fragment's onCreateContextMenu.
            logList.setOnCreateContextMenuListener(this);

        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The activity adds its own items first; this fragment then sets the header and appends
        // the consumption items.
        requireActivity().onCreateContextMenu(contextMenu, view, menuInfo);
        Activity root = getActivity();
        if (root != null)
        {
            contextMenu.setHeaderTitle(root.getString(R.string.txt_logbook_context_header));
            contextMenu.setHeaderIcon(R.mipmap.ic_fuelfinder);
            //noinspection ConstantConditions
            root.getMenuInflater().inflate(R.menu.consumption_context, contextMenu);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        ConsumptionBean bean;

        // Clicks are ignored when the first entry's code is -1 or lower, as with the no-car
        // placeholder.
        if (consumptions.get(0).code > -1)
        {
            Intent intent = new Intent(getContext(), ConsumptionDetailActivity.class);

            // Position 0 is the header and opens a new entry. With real entries, position 3 edits
            // consumptions.get(2), while a code-0 placeholder turns every row into a new entry.
            if (i > 0)
            {
                // Retrieve daily consumption from list view
                if (consumptions.get(0).code > 0)
                {
                    // Change daily consumption - Active list
                    intent.putExtra("Type", 4);
                    bean = consumptions.get(i - 1);
                }
                else
                {
                    // Add new daily consumption as no valid selected car was found
                    intent.putExtra("Type", 1);
                    bean = new ConsumptionBean();
                }

            }
            else
            {
                // Add new daily consumption - Header entry
                intent.putExtra("Type", 1);
                bean = new ConsumptionBean();
            }

            intent.putExtra("consumptionObject", bean);

            startActivity(intent);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Every added fragment is asked in turn, so items of the logbook list are left to it.
        if (item.getGroupId() != R.id.consumptionMenuGroup) return false;
        ConsumptionBean bean;

        // info.id is used directly as the index into consumptions; a header row reports -1, which
        // takes the add branch below.
        Intent intent = new Intent(getContext(), ConsumptionDetailActivity.class);

        // Retrieve daily consumption from list view
        if (info.id > -1)
        {

            // Valid selection of context options
            switch (item.getItemId())
            {
                // Type values passed on are 1 to add, 2 to change and 3 to delete here, and 4 for
                // a change started by a row click.
                case R.id.consumptionMenuNew:
                    // Add new daily consumption
                    intent.putExtra("Type", 1);

                    bean = new ConsumptionBean();
                    break;

                case R.id.consumptionMenuChange:
                    // Change daily consumption
                    intent.putExtra("Type", 2);

                    // Change selected consumption
                    bean = consumptions.get((int) info.id);
                    break;

                case R.id.consumptionMenuDelete:
                    // Delete daily consumption
                    intent.putExtra("Type", 3);

                    bean = consumptions.get((int) info.id);
                    break;

                default:
                    // No other valid options
                    bean = null;
                    // For other items of this group the activity still starts, with no Type and no
                    // object.
                    break;
            }
        }
        else
        {
            // Add new daily consumption
            intent.putExtra("Type", 1);
            bean = new ConsumptionBean();
        }

        // No object is passed for unsupported options
        if (bean != null)
        {
            intent.putExtra("consumptionObject", bean);
        }

        startActivity(intent);

        // True stops the event from reaching other fragments.
        return true;
    }

    @Override
    public void onImportFinished(DriverDataSqlDialog dialog)
    {
        // Invalidate options
        Activity parent = getActivity();

        // Handled like a saved car: the menu is rebuilt and both views reload.
        if (parent != null)
        {
            parent.invalidateOptionsMenu();
        }

        // Update Consumption view & Log view
        onResume();
        refreshChildFragments();

    }
}
