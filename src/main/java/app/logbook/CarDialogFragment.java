/*
 * Shows one dialog that adds, edits or deletes a car row in the car table. newInstance stores the
 * mode, car id and calling fragment in static fields, so it must run before the dialog is created,
 * and every instance shares that state. onCreateDialog titles the dialog from the mode's index,
 * fills the fields from the stored row and can lock them. The OK listener then inserts, updates or
 * deletes by the same index and calls onSaved, while Cancel only calls onCancelled.
 */
package app.logbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalsalix.fuelfinder.R;

import java.util.Locale;

import app.core.CarDao;
import app.core.DatabaseHelper;
import types.ActionTypeUtils;

public class CarDialogFragment extends DialogFragment {

  /**
   * Raw action value. The title and the save switch use its ActionTypeUtils index, while the load
   * and lock checks in onCreateDialog test the raw number.
   */
  public static int mode;
  /**
   * The row the dialog works on. After OK it holds the new id of an inserted car, or -1 after a
   * delete, and the listener can read it.
   */
  public static int carId;
  /**
   * Set by newInstance from the triggering fragment. Both button listeners call it directly, so
   * newInstance must run first.
   */
  public static CarDialogListener listener;
  public View dialogView;
  // Database helper
  public DatabaseHelper dbHelper = null;

  @Override
  public Dialog onCreateDialog(Bundle savedInstancesState) {
    super.onCreateDialog(savedInstancesState);
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

    builder.setTitle(switch (ActionTypeUtils.toIndex(mode)) {
      case 0 -> R.string.pref_logbook_menu_new_car;
      case 1 -> R.string.pref_logbook_menu_change_car;
      case 2 -> R.string.pref_logbook_menu_delete_car;
      default -> R.string.pref_logbook_handle_car_title;
    });

    builder.setIcon(R.mipmap.ic_fuelfinder);
    dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_car_item, null);
    builder.setView(dialogView);
    builder.setPositiveButton(android.R.string.ok, saveListener);
    builder.setNegativeButton(android.R.string.cancel, cancelListener);
    EditText extCarName = dialogView.findViewById(R.id.editTextCarName);
    EditText extCarBrand = dialogView.findViewById(R.id.editTextCarBrand);
    EditText extCarModel = dialogView.findViewById(R.id.editTextCarModel);
    EditText extCarPlate = dialogView.findViewById(R.id.editTextCarPlate);
    EditText extCarYear = dialogView.findViewById(R.id.editTextCarYear);

    // Every raw mode except 1 loads the stored car, so the dialog starts from the row's current
    // values. The id is formatted with Locale.US so its digits stay ASCII in the SQL.
    if (mode != 1) {
      if (dbHelper == null) dbHelper = new DatabaseHelper(requireActivity());
      try {
        // Open database
        dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = String.format(Locale.US,
                "select * from car where car_id = %d", carId);
        Cursor c = db.rawQuery(query, null);
        // Columns 1 to 5 are read as name, brand, model, plate and year, in table order. If
        // several rows matched, the last row's values stay.
        if (c.moveToFirst()) do {
          extCarName.setText(c.getString(1));
          extCarBrand.setText(c.getString(2));
          extCarModel.setText(c.getString(3));
          extCarPlate.setText(c.getString(4));
          extCarYear.setText(c.getString(5));
        } while (c.moveToNext());
        c.close();
        db.close();
      } catch (SQLException e) {
        // A failed read is only logged. The fields stay empty and the dialog still opens.
        e.printStackTrace();
      }
      dbHelper.close();
    }

    if (mode == 3) {
      extCarName.setEnabled(false);
      extCarBrand.setEnabled(false);
      extCarModel.setEnabled(false);
      extCarPlate.setEnabled(false);
      extCarYear.setEnabled(false);
    }

    return builder.create();
  }

  /**
   * Stores all three arguments in static fields instead of reading them back from the Bundle. A
   * triggerUi that does not implement CarDialogListener fails here with a ClassCastException that
   * names it.
   */
  public static CarDialogFragment newInstance(Fragment triggerUi, int typeMode, int carId) {
    Bundle args = new Bundle();
    args.putInt("val", ActionTypeUtils.toIndex(typeMode));
    mode = typeMode;
    CarDialogFragment.carId = carId;
    try {
      listener = (CarDialogFragment.CarDialogListener) triggerUi;
    } catch (ClassCastException e) {
      throw  new ClassCastException(triggerUi.toString() + " must implement CarDialogListener");
    }

    CarDialogFragment frag = new CarDialogFragment();
    frag.setArguments(args);
    return frag;
  }

  public interface CarDialogListener {
    void onSaved(CarDialogFragment dialogFragment);
    void onCancelled(CarDialogFragment dialogFragment);
  }

  public DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      String name = ((EditText) dialogView.findViewById(R.id.editTextCarName)).
              getText().toString();
      // An empty name is saved as "no name", so every inserted row has a non-empty Name for the
      // lookup below to match.
      if (name.length() == 0) name = "no name";
      String brand = ((EditText) dialogView.findViewById(R.id.editTextCarBrand)).
              getText().toString();
      String model = ((EditText) dialogView.findViewById(R.id.editTextCarModel)).
              getText().toString();
      String plate = ((EditText) dialogView.findViewById(R.id.editTextCarPlate)).
              getText().toString();
      // Empty or non-numeric year text keeps 0. For example, "20a4" is logged and saved as year 0.
      int year = 0;
      try {
        year = Integer.parseInt(((EditText) dialogView.findViewById(R.id.editTextCarYear))
                .getText().toString());
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

      if (dbHelper == null) dbHelper = new DatabaseHelper(requireActivity());

      switch (ActionTypeUtils.toIndex(mode)) {
        case 0:
          try {
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Insert new car record
            CarDao.getInstance().insertCar(db, name, brand, model, plate, year);
            // After the insert, the new id is found by matching the escaped name. If two cars are
            // both named "Van", whichever row the query returns first sets carId. No match leaves
            // carId unchanged.
            String sql = String.format(Locale.getDefault(),
                    "select car_id from car where Name = %s", DatabaseUtils.sqlEscapeString(name));
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) carId = c.getInt(0);
            c.close();
            db.close();
          } catch (SQLException e) {
            e.printStackTrace();
          }
          break;
        case 1:
          try {
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Update car record
            CarDao.getInstance().updateCar(db, carId, name, brand, model, plate, year);
            db.close();
          } catch (SQLException e) {
            e.printStackTrace();
          }
          break;
        case 2:
          try {
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Delete car data
            CarDao.getInstance().deleteCarData(db, carId);
            db.close();
          } catch (SQLException e) {
            e.printStackTrace();
          }
          // Set even if the delete threw, so the listener sees -1 after any delete attempt.
          carId = -1;
          break;
        default:
          Toast.makeText(requireActivity(), "Umulig!!!!", Toast.LENGTH_SHORT).show();
          break;
      }
      // Runs after every branch, including failed ones, so onSaved is called even when the
      // database step threw.
      dbHelper.close();

      // Notify the listener
      listener.onSaved(CarDialogFragment.this);
      // Dismiss the Dialog
      dialog.dismiss();
    }
  };

  public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Notify the listener
      listener.onCancelled(CarDialogFragment.this);
    }
  };

}
