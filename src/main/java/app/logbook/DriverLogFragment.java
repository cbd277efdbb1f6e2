/*
 * Shows the driving logbook for the car whose id is stored in shared preferences, and lets the
 * user pick, add, change or delete cars, import or export data, and open log entries in a detail
 * activity. The car choice is stored as a string under a preference key. Each change writes that
 * key, calls onResume to reload the entries list from the database, and resumes any
 * ConsumptionFragment sibling under the parent fragment so both tabs follow the same car. The list
 * shows entries below one header row, so a tapped position is one more than its index in entries.
 * The car submenu gets one item per car, with menu id car id plus 100.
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
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.CarDao;
import app.core.DatabaseHelper;
import app.fuel.DriverLog;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.log.DriverLogDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DriverLogFragment extends Fragment implements AdapterView.OnItemClickListener, CarDialogFragment.CarDialogListener, DriverDataSqlDialog.DriverDataSqlListener{
    /**
     * Rows shown in the list, cleared and refilled by onResume. After onResume runs with an
     * attached activity it always holds at least one item, because a placeholder is added when the
     * query returns none; onItemClick reads index 0.
     */
    public List<DriverLog> entries = new ArrayList<>();
    /**
     * Created lazily by onResume or onPrepareOptionsMenu and then reused; each use opens it and
     * closes it again.
     */
    public DatabaseHelper dbHelper = null;        //database handle
    /**
     * Id of the shown car, read from preferences in onResume and set to -1 there when the stored
     * id has no car record.
     */
    public int selectedCar = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Car choices are added to the menu with id carId + 100, so ids between 101 and 199
            // pick a car. Car id 100 or higher would fall outside this range and not be handled
            // here.
            if ((item.getItemId() > 100 ) && (item.getItemId() < 200)) {
                SharedPreferences sp = activity.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Example: menu id 103 stores "3", which onResume later reads back with
                // Integer.parseInt as car 3.
                editor.putString(getString(R.string.pref_key_car), String.format(Locale.getDefault(),"%d", item.getItemId()-100));
                editor.apply();
                // Reload this list for the new car first, then the consumption tab.
                onResume();
                refreshConsumptionFragments();
                return true;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            AlertDialog.Builder dlg;
            switch (item.getItemId()) {
                case R.id.submenu_new_car:
                    // The second argument is 1 for a new car, 2 for change and 3 for delete. This
                    // fragment is passed as the CarDialogListener, whose onSaved and onCancelled
                    // it implements.
                    CarDialogFragment.newInstance(this, 1, selectedCar).show(fm, "CarDialogFragment");
                    break;
                case R.id.submenu_change_car:
                    // use the magic of dialog fragments
                    CarDialogFragment.newInstance(this, 2, selectedCar).show(fm, "CarDialogFragment");
                    break;
                case R.id.submenu_delete_car:
                    // use the magic of dialog fragments
                    CarDialogFragment.newInstance(this, 3, selectedCar).show(fm, "CarDialogFragment");
                    break;
                case R.id.submenu1:
                    // placeholder for choosable cars
                    break;
                case R.id.submenu_import_datafile:
                    // import data file
                    dlg = new DriverDataSqlDialog(getActivity(), this, 6);
                    dlg.show();
                    break;
                case R.id.submenu_export_datafile:
                    // export data file
                    dlg = new DriverDataSqlDialog(getActivity(), this, 7);
                    dlg.show();
                    break;
                // export to text file
                case R.id.submenu_export_textfile:
                    LogbookCsvDialog csvdlg = new LogbookCsvDialog(getActivity());
                    // The text export is handed the id of the car currently shown.
                    csvdlg.carId = selectedCar;
                    csvdlg.show();
                    break;
                default:
                    // Unknown ids return false, so the activity or other fragments can still
                    // handle them.
                    return false;
            }

        }
        // Also reached when no activity is attached, reporting the item as handled without acting
        // on it.
        return true;  //handled
    }

    /**
     * Only ConsumptionFragment children that are added get resumed. With no parent fragment,
     * nothing happens.
     */
    private void refreshConsumptionFragments() {
        final Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            for (Fragment childFragment : parentFragment.getChildFragmentManager().getFragments()) {
                // Check if the fragment is the ConsumptionFragment before reloading it
                if (childFragment instanceof ConsumptionFragment && childFragment.isAdded()) {
                    childFragment.onResume();   //reload consumption for new car choice
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        MenuItem carmenu =  menu.findItem(R.id.action_car);
        SubMenu submenu = carmenu.getSubMenu();
        // Size 1 is taken to mean the cars are not added yet. Once any car is added the size is
        // larger and later calls skip the query. With no cars in the database the size stays 1, so
        // the query runs again on each preparation.
        if (submenu.size() == 1) {    //only add this once
            int GroupId = menu.findItem(R.id.submenu1).getGroupId();
            if (dbHelper == null) dbHelper = new DatabaseHelper(getContext());
            try {
                dbHelper.openDatabase();
                SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
                Cursor cursor = CarDao.getInstance().getQueryCarName(sqldb);
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is the car id and column 1 its name. Car 5 gets menu id 105 in
                        // the same group as submenu1, and onOptionsItemSelected maps it back to
                        // car 5.
                        submenu.add(GroupId, cursor.getInt(0) + 100, 0, cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                sqldb.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Runs outside the try block, so the helper is closed after an SQLException as well.
            dbHelper.close();
            submenu.setHeaderIcon(R.mipmap.ic_fuelfinder);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options menu callbacks of this fragment are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.logbook_menu, menu);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Lets the activity add its own context entries first; the logbook entries are then
        // inflated under a header.
        super.requireActivity().onCreateContextMenu(menu, v, menuInfo);
        Activity activity = getActivity();
        if (activity != null) {
            String title = activity.getString(R.string.txt_logbook_context_header);
            menu.setHeaderTitle(title);
            menu.setHeaderIcon(R.mipmap.ic_fuelfinder);
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.driverlog_context, menu);
        }
    }

    /**
     * Shared instance that LogFragment adds to its tab adapter. The public empty constructor lets
     * the framework recreate the fragment.
     */
    public static final DriverLogFragment INSTANCE = new DriverLogFragment();
    public DriverLogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_log, container,false);
    }

    /**
     * Takes the saved car id from the dialog class's static carId, not from the dialog argument,
     * and stores it as the current car. The options menu is then rebuilt, and both tabs reload.
     * onResume and the consumption refresh run even without an activity, but onResume then does
     * nothing.
     */
    public void onSaved(@NonNull CarDialogFragment dialog) {
        Activity activity = getActivity();
        if (activity != null) {
            selectedCar = CarDialogFragment.carId;
            SharedPreferences sp = activity.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.pref_key_car), String.format(Locale.getDefault(), "%d", CarDialogFragment.carId));
            editor.apply();
            // Recreating the menu inflates a fresh car submenu, so onPrepareOptionsMenu adds the
            // cars again, new or renamed ones included.
            activity.invalidateOptionsMenu();   // force option menu recreation
        }
        onResume();    //refresh the logbook fragment (only entries for selected car are shown)
        refreshConsumptionFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            if (dbHelper == null) dbHelper = new DatabaseHelper(activity);
            SharedPreferences sp = activity.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
            // With no stored value, car 1 is assumed.
            selectedCar = Integer.parseInt(sp.getString(getString(R.string.pref_key_car), "1"));
            entries.clear();
            try {
                dbHelper.openDatabase();
                SQLiteDatabase db = dbHelper.getReadableDatabase();    //open a connection to the database dbHelper
                // first check if the car identifier gives a valid car - if not, scratch idx
                Cursor car = CarDao.getInstance().getCarSummary(db, selectedCar);
                // A row whose first column is null means the id matched no car. Switching to -1
                // makes the placeholder below carry -1, so taps are ignored.
                if (car.moveToFirst() && (car.getString(0) == null)) {
                    selectedCar = -1;
                }         //car selected, but does not exist on DB
                car.close();
                //try to retrieve carID from db
                car = CarDao.getInstance().getLogbookEntries(db, selectedCar);
                //use cursor to fill list (activity.entries)
                if (car.moveToFirst()) {
                    do {
                        // Columns are read in the order of the DriverLog constructor: an int,
                        // three strings, a double, an int and a string.
                        entries.add(new DriverLog(car.getInt(0), car.getString(1), car.getString(2), car.getString(3), car.getDouble(4), car.getInt(5), car.getString(6)));
                    } while (car.moveToNext());
                }
                car.close();
                db.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            dbHelper.close();
            if (entries.isEmpty()) {       //placeholder entry; a negative id marks "no car"
                if (selectedCar > 0) {
                    // A valid car with no rows gets a code-0 placeholder, so a tap opens a new
                    // entry instead of being ignored.
                    entries.add(new DriverLog(0, "2001-01-01 00:00:00", "", "", 0.0, 0, ""));
                } else {
                    entries.add(new DriverLog(selectedCar, "2001-01-01 00:00:00", "", "", 0.0, 0, ""));
                }
            }
            ListView logbook = activity.findViewById(R.id.listLogbook);
            if (logbook != null) {
                // The header shifts adapter positions by one, which onItemClick undoes with
                // position-1.
                if (logbook.getHeaderViewsCount() == 0)
                    logbook.addHeaderView(activity.getLayoutInflater().inflate(R.layout.list_driving_log_header, null));           //first add (and only once!) the header
                // A new adapter is built on each resume over the same entries list object.
                BaseAdapter log = new DrivingLogAdapter(activity, entries);
                log.notifyDataSetChanged();
                logbook.setAdapter(log);
                // Taps and long-press menus on the list are routed back to this fragment.
                logbook.setOnItemClickListener(this);
                logbook.setOnCreateContextMenuListener(this);
            }
        }
    }

    public void onCancelled(CarDialogFragment fragment) {
        // nothing to do on cancel
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first entry's code tells the list state: negative means no car (taps ignored), 0
        // means only the placeholder (a tap opens a new entry), positive means real entries.
        if (entries.get(0).code > -1) {
            Intent intentDLDetail = new Intent(getContext(), DriverLogDetailActivity.class);
            DriverLog d;
            // Position 0 is the header and always opens a new entry (Type 1). With real entries,
            // position 1 edits entries.get(0) as Type 4. With only the code-0 placeholder, every
            // tap opens a new entry.
            if ((position > 0)) {
                if (entries.get(0).code > 0) {
                    intentDLDetail.putExtra("Type", 4);
                    d = entries.get(position-1);
                }   else {
                    intentDLDetail.putExtra("Type", 1);
                    d = new DriverLog();
                }

            } else {
                intentDLDetail.putExtra("Type", 1);
                d = new DriverLog();
            }
            intentDLDetail.putExtra("driverLogObject", d);
            startActivity(intentDLDetail);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getGroupId() != R.id.driverlogMenuGroup) return false;   // an item of the consumption list
        Intent intentDLDetail = new Intent(getContext(), DriverLogDetailActivity.class);
        DriverLog d = null;
        // For change and delete, info.id is used directly as an index into entries. A negative id
        // opens a new entry.
        if ((info.id) > -1) {
            switch (item.getItemId()) {
                case R.id.driverlogMenuNew:
                    // add a new item after this one
                    intentDLDetail.putExtra("Type", 1);
                    d = new DriverLog();
                    break;
                case R.id.driverlogMenuChange:
                    // change attributes of selected item
                    intentDLDetail.putExtra("Type", 2);
                    d = entries.get((int) info.id);
                    break;
                case R.id.driverlogMenuDelete:
                    // delete item
                    intentDLDetail.putExtra("Type", 3);
                    d = entries.get((int) info.id);
                    break;
            }
        } else {
            intentDLDetail.putExtra("Type", 1);
            d = new DriverLog();
        }

        // d is null only when the item id matched none of the three cases; the activity then
        // starts with no log object and no Type.
        if (d != null) intentDLDetail.putExtra("driverLogObject", d);
        startActivity(intentDLDetail);
        return true;
    }

    @Override
    public void onImportFinished(DriverDataSqlDialog dialog){
        Activity activity = getActivity();
        if (activity!=null) {
            activity.invalidateOptionsMenu();   // force option menu recreation
        }
        onResume();    //refresh the logbook fragment (only entries for selected car are shown)
        refreshConsumptionFragments();
    }

}
