/*
 * Edits one fuel card for one of three countries on a form screen. onCreate reads the card and a
 * 1-based action type from the intent extras, decides which of the New, Change and Delete buttons
 * are shown, fills the company spinner with aliases for the country named in the header text, and
 * copies the card into the form. onClick reads the form back into the same fuelCard field, looks
 * up the company id for the chosen alias, then inserts, updates or deletes the card row through
 * DatabaseHelper and CarDao. The country passes from onCreate to onClick only through the header
 * text's first letter. After a button is handled, the shared card lists in FuelCardRepository are
 * cleared and the screen closes, while the inner CompanyAdapter draws each spinner row as an alias
 * with its logo.
 */
package com.jalsalix.fuelfinder.UI.fuelcard;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsalix.fuelfinder.Data.ActionType;
import com.jalsalix.fuelfinder.R;

import base.BaseActivity;
import app.core.BannerAdController;
import app.core.CarDao;
import app.core.DatabaseHelper;
import app.fuel.FuelCardRepository;
import app.fuel.FuelCard;
import app.fuel.LocationState;
import app.ui.attrs.NumberParser;

import java.util.ArrayList;
import java.util.Locale;

/**
 * onCreate attaches this listener only to the buttons it makes visible, and only to btnNew,
 * btnChange and btnDelete, so onClick handles just those three ids.
 */
public class FuelCardDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the parcel from the intent after onCreate, or a new FuelCard built in onClick when no
     * parcel was sent; onClick overwrites its fields from the form before saving.
     */
    public FuelCard fuelCard;
    /**
     * Created lazily by whichever of onCreate or onClick needs the database first; each use opens
     * the database and closes it again afterwards.
     */
    public DatabaseHelper dbHelper = null;

    /**
     * Reads every form field fresh on each click, so it saves what is on screen rather than what
     * onCreate loaded.
     */
    @Override
    public void onClick(View view) {

        Spinner spinner = (Spinner) findViewById(R.id.spinnerFuelCardCompany);
        TextView detailHeader = (TextView) findViewById(R.id.textFuelCardDetailHeader);

        EditText editFuelCardName = (EditText) findViewById(R.id.editTextFuelCardDetailCardName);
        EditText editDiscountGasoline = (EditText) findViewById(R.id.editTextFuelCardDetailDiscountGasoline);
        EditText editDiscountDiesel = (EditText) findViewById(R.id.editTextFuelCardDetailDiscountDiesel);
        CheckBox checkBoxCreditCard = (CheckBox) findViewById(R.id.checkBoxFuelCardDetailCreditCard);

        RadioButton radioBtnManned = (RadioButton) findViewById(R.id.radioButtonManned);
        RadioButton radioBtnUnmanned = (RadioButton) findViewById(R.id.radioButtonUnmanned);
        RadioButton radioBtnAll = (RadioButton) findViewById(R.id.radioButtonBothTypes);

        EditText editComment = (EditText) findViewById(R.id.editTextFuelCardDetailComment);

        // Every path through the header switch below either sets this or throws, so 0 never
        // reaches the query.
        int countryStateId = 0;

        // A null card appears when the intent carried no "fuelCardObject" parcel, and it is
        // replaced so the field writes below have a target.
        if (fuelCard == null) fuelCard = new FuelCard();
        String companyAlias = spinner.getSelectedItem().toString();
        // Recovers the country from the header text set in onCreate, using its first letter in
        // upper case: a header of "Norway" gives 'N' and 578. Unlike onCreate, there is no Denmark
        // fallback here, so any other letter throws before anything is saved, and an empty header
        // fails at charAt(0).
        switch (detailHeader.getText().toString().toUpperCase().charAt(0)) {
            case 'D':
                countryStateId = 208; // only for Denmark
                break;
            case 'N':
                countryStateId = 578; // only for Norway
                break;
            case 'S':
                countryStateId = 752; // only for Sweden
                break;
            default:
                throw new RuntimeException("Unknown state/country");
        }

        if (dbHelper == null) dbHelper = new DatabaseHelper(this);
        // Stays 0 if no company row matches or the query throws SQLException, and that 0 is then
        // stored in the card.
        int companyId = 0;
        try {
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Locale.US keeps the number in ASCII digits, and sqlEscapeString wraps the alias in
            // single quotes and doubles any quote inside it, so an alias with an apostrophe still
            // forms valid SQL.
            String select = String.format(Locale.US,
                    "SELECT company_id FROM company WHERE state_id = %d AND Alias = %s;",
                    countryStateId,
                    DatabaseUtils.sqlEscapeString(companyAlias));

            Cursor cursor = db.rawQuery(select, null);

            // When several rows match, the loop keeps overwriting and leaves the id of the last
            // row returned.
            if (cursor.moveToFirst()) {
                do {
                    companyId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Runs after a failed query too, because the catch only logs.
        dbHelper.close();

        fuelCard.companyId = companyId;
        fuelCard.company = companyAlias;
        fuelCard.cardName = editFuelCardName.getText().toString();
        // Both discounts are stored as the strings NumberParser.formatLimitedDecimal returns for
        // the typed text with the limit 10, and onCreate later puts them back into the fields with
        // setText.
        fuelCard.gasolineDiscount = NumberParser.formatLimitedDecimal(editDiscountGasoline.getText().toString(), 10);
        fuelCard.dieselDiscount = NumberParser.formatLimitedDecimal(editDiscountDiesel.getText().toString(), 10);
        // Codes 0, 1 and 2 mean both types, unmanned and manned, matching the radio switch in
        // onCreate; if no radio is checked, manned keeps the value the card already held.
        if (radioBtnAll.isChecked()) fuelCard.manned = 0;
        else if (radioBtnUnmanned.isChecked()) fuelCard.manned = 1;
        else if (radioBtnManned.isChecked()) fuelCard.manned = 2;
        fuelCard.creditCard = checkBoxCreditCard.isChecked();
        fuelCard.active = ((CheckBox) findViewById(R.id.checkBoxFuelCardDetailActive)).isChecked();
        fuelCard.comment = editComment.getText().toString();

        Log.i(getClass().getSimpleName(), this.getClass().getSimpleName() + fuelCard.toString());

        if (dbHelper == null) dbHelper = new DatabaseHelper(getBaseContext());
        try {
            SQLiteDatabase db;

            // Each case opens the database, writes, and closes only that connection; the shared
            // dbHelper.close below runs for all of them.
            switch (view.getId()) {
                case R.id.btnNew:
                    dbHelper.openDatabase();
                    db = dbHelper.getWritableDatabase();
                    CarDao.getInstance().insertFuelCard(db, fuelCard);
                    db.close();
                    break;
                case R.id.btnChange:
                    dbHelper.openDatabase();
                    db = dbHelper.getWritableDatabase();
                    // A fuelCardId of -1 marks a card with no stored row, so Change inserts it
                    // instead of updating a row that does not exist.
                    if (fuelCard.fuelCardId == -1)
                        CarDao.getInstance().insertFuelCard(db, fuelCard);
                    else
                        CarDao.getInstance().updateFuelCard(db, fuelCard);
                    db.close();
                    break;
                case R.id.btnDelete:
                    dbHelper.openDatabase();
                    db = dbHelper.getWritableDatabase();
                    // The row is deleted by id alone; the form values copied into the card above
                    // play no part in this case.
                    db.execSQL(String.format(Locale.US,
                            "DELETE FROM fuel_card WHERE fuel_card_id =  %d",
                            fuelCard.fuelCardId));
                    db.close();
                    break;
                default:
                    throw new RuntimeException("Unknown button ID");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        dbHelper.close();

        // The shared card lists are cleared before the activity closes, so the next list or
        // adapter reloads them with this change.
        FuelCardRepository.instance.removeArrays();
        // finish is reached even when the database step failed, because SQLException is only
        // logged; a RuntimeException from an unknown header or button id leaves the screen open.
        finish();
    }

    /**
     * The layout must be set before any findViewById, and the company list must be attached to the
     * spinner before setSelection looks up the card's alias.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fuelcard_detail);

        // The action bar shows the home button as an up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LocationState locationState = LocationState.getInstance();
        // The banner is created only when location is neither ready nor active; a
        // NullPointerException thrown while building it is logged and the screen opens without it.
        if (!locationState.locationReady && !locationState.isActive())
            try {
                new BannerAdController(this, R.id.adFuelCardDetailView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        // Keeps the soft keyboard hidden when this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle args;

        Button btnNew = (Button) findViewById(R.id.btnNew);
        Button btnChange = (Button) findViewById(R.id.btnChange);
        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        TextView detailHeader = (TextView) findViewById(R.id.textFuelCardDetailHeader);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerFuelCardCompany);

        EditText editFuelCardName = (EditText) findViewById(R.id.editTextFuelCardDetailCardName);
        EditText editDiscountGasoline = (EditText) findViewById(R.id.editTextFuelCardDetailDiscountGasoline);
        EditText editDiscountDiesel = (EditText) findViewById(R.id.editTextFuelCardDetailDiscountDiesel);
        CheckBox checkBoxCreditCard = (CheckBox) findViewById(R.id.checkBoxFuelCardDetailCreditCard);

        RadioButton radioBtnManned = (RadioButton) findViewById(R.id.radioButtonManned);
        RadioButton radioBtnUnmanned = (RadioButton) findViewById(R.id.radioButtonUnmanned);
        RadioButton radioBtnAll = (RadioButton) findViewById(R.id.radioButtonBothTypes);

        EditText editComment = (EditText) findViewById(R.id.editTextFuelCardDetailComment);
        // The extras must exist and contain "Type" and "CountryType"; fuelCard is null when no
        // "fuelCardObject" parcel was sent.
        args = getIntent().getExtras();
        fuelCard = args.getParcelable("fuelCardObject");

        // "Type" is 1-based: a value of 1 selects ActionType.values()[0], so 0 or a value above
        // the number of constants throws ArrayIndexOutOfBoundsException. Each case shows a set of
        // buttons and attaches this listener only to the shown ones.
        switch (ActionType.values()[args.getInt("Type") - 1]) {
            case ADD:
                btnNew.setVisibility(View.VISIBLE);
                btnNew.setOnClickListener(this);
                btnChange.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                break;
            case EDIT:
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(this);
                btnDelete.setVisibility(View.GONE);
                break;
            case COPY:
                btnNew.setVisibility(View.VISIBLE);
                btnNew.setOnClickListener(this);
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(this);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);
                break;
            case REMOVE:
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(this);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);
                break;
            // Only Delete remains and every input shown here is disabled, so the card can be
            // removed but its fields cannot be edited.
            case TRANSFER_OUT:
                btnNew.setVisibility(View.GONE);
                btnChange.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(this);
                spinner.setEnabled(false);
                editFuelCardName.setEnabled(false);
                editDiscountGasoline.setEnabled(false);
                editDiscountDiesel.setEnabled(false);
                checkBoxCreditCard.setEnabled(false);
                radioBtnManned.setEnabled(false);
                radioBtnUnmanned.setEnabled(false);
                radioBtnAll.setEnabled(false);
                editComment.setEnabled(false);
                break;
        }
        // This header text is read again in onClick, where its first letter decides the country
        // used for the company lookup.
        String detailFuelCardHeader = args.getString("CountryType");
        detailHeader.setText(detailFuelCardHeader);
        int stateId = 0;
        // Same first-letter mapping as onClick, so the flag, the stateId and the later save all
        // refer to the same country.
        switch (detailFuelCardHeader.toUpperCase().charAt(0)) {
            case 'D':
                detailHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_denmark, 0, 0, 0);
                stateId = 208; // only for Denmark
                break;
            case 'N':
                detailHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_norway, 0, 0, 0);
                stateId = 578; // only for Norway
                break;
            case 'S':
                detailHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sweden, 0, 0, 0);
                stateId = 752; // only for Sweden
                break;
            default:
                // unknown countries fall back to Denmark
                detailHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_denmark, 0, 0, 0);
                stateId = 208;
        }

        // Holds distinct aliases for the country in alphabetical order, without the company ids
        // listed in the query, and stays empty if the query fails.
        ArrayList<String> companyList = new ArrayList<>();
        if (dbHelper == null) dbHelper = new DatabaseHelper(this);
        try {
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String select = String.format(Locale.US,
                    "SELECT DISTINCT(Alias) FROM company WHERE state_id = %d AND company_id NOT IN (10, 15, 17, 19, 20, 30, 31, 44, 46, 53, 56, 60) ORDER BY Alias",
                    stateId);

            Cursor cursor = db.rawQuery(select, null);

            if (cursor.moveToFirst())
                do {
                    companyList.add(cursor.getString(0));
                } while (cursor.moveToNext());

            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        dbHelper.close();

        // The adapter keeps this same list object, so indexOf on its items below returns the
        // position the spinner shows.
        CompanyAdapter fuelCardAdapter = new CompanyAdapter(companyList);
        spinner.setAdapter(fuelCardAdapter);

        // Second switch on the same action type: ADD clears the text fields, and every other mode
        // copies the parcelled card into the form, so those modes need a non-null fuelCard.
        switch (ActionType.values()[args.getInt("Type") - 1]) {
            case ADD:
                editFuelCardName.setText("");
                editDiscountGasoline.setText("");
                editDiscountDiesel.setText("");
                editComment.setText("");
                break;
            default:

                // The stored alias must match an entry of the loaded list exactly; an alias that
                // is missing, for example one excluded by the id list, gives an index of -1.
                spinner.setSelection(fuelCardAdapter.items.indexOf(fuelCard.company));
                editFuelCardName.setText(fuelCard.cardName);
                editDiscountGasoline.setText(fuelCard.gasolineDiscount);
                editDiscountDiesel.setText(fuelCard.dieselDiscount);
                checkBoxCreditCard.setChecked(fuelCard.creditCard);
                ((CheckBox) findViewById(R.id.checkBoxFuelCardDetailActive)).setChecked(fuelCard.active);
                // Reverses the mapping in onClick, where 0 means both types, 1 unmanned and 2
                // manned; any other stored value throws here and the screen does not finish
                // opening.
                switch (fuelCard.manned) {
                    case 0:
                        radioBtnAll.setChecked(true);
                        break;
                    case 1:
                        radioBtnUnmanned.setChecked(true);
                        break;
                    case 2:
                        radioBtnManned.setChecked(true);
                        break;
                    default:
                        throw new RuntimeException("Unknown radioButton");
                }
                editComment.setText(fuelCard.comment);
        }
    }

    /**
     * The up arrow enabled in onCreate acts like Back, so it leaves the screen without saving
     * anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Spinner adapter over company aliases, where a position is simply the index in the list.
     */
    public class CompanyAdapter extends BaseAdapter {

        public ArrayList<String> items;

        public CompanyAdapter(ArrayList<String> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        /**
         * Every row reports id 0, so callers must identify the selection by position or by alias,
         * not by id.
         */
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflation depends on the inflater service being available; a recycled row skips it
            // entirely.
            if ((convertView == null) && (inflater != null))
                convertView = inflater.inflate(R.layout.spinner_company_items, parent, false);

            TextView textView = (TextView) convertView
                    .findViewById(R.id.textViewCompanySpin);
            textView.setText(items.get(position));

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageCompany);

            // A switch on a String compares with equals, so the alias must match the spelling and
            // case of the Alias column exactly; several aliases share one drawable.
            switch (items.get(position)) {
                case "Bonus":
                    imageView.setImageResource(R.drawable.ic_bonus);
                    break;
                case "F24":
                    imageView.setImageResource(R.drawable.ic_f24);
                    break;
                case "1-2-3":
                    imageView.setImageResource(R.drawable.ic_123);
                    break;
                case "Uno-X":
                    imageView.setImageResource(R.drawable.ic_uno_x);
                    break;
                case "YX":
                case "YX Truck":
                case "DieselService":
                    imageView.setImageResource(R.drawable.ic_yx);
                    break;
                case "Circle K":
                case "Truckanlæg":
                    imageView.setImageResource(R.drawable.ic_circlek);
                    break;
                case "st1":
                    imageView.setImageResource(R.drawable.ic_st1);
                    break;
                case "Statoil Erhverv":
                    imageView.setImageResource(R.drawable.ic_circlek);
                    break;
                case "Best Oil":
                case "Best Oil Erhverv":
                    imageView.setImageResource(R.drawable.ic_bestoil);
                    break;
                case "Best":
                    imageView.setImageResource(R.drawable.ic_best);
                    break;
                case "Shell":
                case "Shell TruckDiesel (STD)":
                    imageView.setImageResource(R.drawable.ic_shell);
                    break;
                case "Esso":
                    imageView.setImageResource(R.drawable.ic_esso);
                    break;
                case "Gulf":
                    imageView.setImageResource(R.drawable.ic_gulf);
                    break;
                case "OIL! tank & go":
                    imageView.setImageResource(R.drawable.ic_oil_tank_go);
                    break;
                case "OK":
                case "OK Erhverv":
                    imageView.setImageResource(R.drawable.ic_ok);
                    break;
                case "OKQ8":
                    imageView.setImageResource(R.drawable.ic_okq8);
                    break;
                case "Q8":
                    imageView.setImageResource(R.drawable.ic_q8);
                    break;
                case "QStar":
                    imageView.setImageResource(R.drawable.ic_qstar);
                    break;
                case "Tanka":
                    imageView.setImageResource(R.drawable.ic_tanka);
                    break;
                case "Runes":
                    imageView.setImageResource(R.drawable.ic_runes);
                    break;
                case "ingo":
                    imageView.setImageResource(R.drawable.ic_ingo);
                    break;
                case "Dalviks Kvarn":
                    imageView.setImageResource(R.drawable.ic_dalvikskvarn);
                    break;
                case "Tankvärt":
                    imageView.setImageResource(R.drawable.ic_tankvart);
                    break;
                case "din-X":
                    imageView.setImageResource(R.drawable.ic_din_x);
                    break;
                case "Ole's Olie":
                    imageView.setImageResource(R.drawable.ic_olesolie);
                    break;
                case "pump":
                    imageView.setImageResource(R.drawable.ic_pump);
                    break;
                case "preem":
                    imageView.setImageResource(R.drawable.ic_preem);
                    break;
                case "Trønder Oil":
                    imageView.setImageResource(R.drawable.ic_tronder_oil);
                    break;
                case "Såifa":
                    imageView.setImageResource(R.drawable.ic_saaifa);
                    break;
                case "Go'on":
                    imageView.setImageResource(R.drawable.ic_goon);
                    break;
                case "Paroy":
                    imageView.setImageResource(R.drawable.ic_paroy);
                    break;
                case "Bunker":
                case "Bunker Oil":
                    imageView.setImageResource(R.drawable.ic_bunker);
                    break;
                case "Bilisten":
                    imageView.setImageResource(R.drawable.ic_bilisten);
                    break;
                case "Börjes":
                    imageView.setImageResource(R.drawable.ic_borjestan);
                    break;
                case "HK Benzin":
                    imageView.setImageResource(R.drawable.ic_hk);
                    break;
                case "Automat 1":
                    imageView.setImageResource(R.drawable.ic_automat1);
                    break;
                case "IDS":
                    imageView.setImageResource(R.drawable.ic_ids);
                    break;
                case "Oljeshejkerna":
                    imageView.setImageResource(R.drawable.ic_johnson);
                    break;
                // Any alias not listed above, including companies later added to the table, shows
                // the app's own icon.
                default:
                    imageView.setImageResource(R.drawable.ic_prefs_fuelfinder);
            }
            return convertView;
        }
    }

}
