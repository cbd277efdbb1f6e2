/*
 * Runs MainActivity under Robolectric and uses the log screen as a user would. Cars are handled
 * through menus and dialogs; fill-ups and trips through detail screens reached from list rows. The
 * tests also cover the CSV mail export, the on-screen number keys, and backup and restore through
 * StubServer. Detail screens are separate activities built from the intent the log screen starts;
 * press closes one, then pauses and resumes the host so the log screen shows the change. Checks
 * read either the views or the database through rows. Some tests change the default locale, and
 * stop sets it back after each test.
 */
package app.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsalix.fuelfinder.MainActivity;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.log.ConsumptionDetailActivity;
import com.jalsalix.fuelfinder.UI.log.DriverLogDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.core.CsvFileExporter;
import app.core.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LogbookTest {
    private ActivityController<MainActivity> host;
    private Activity activity;

    /** Starts the app and opens the log screen through the bottom navigation. */
    @Before
    public void start() {
        // the shared tab fragments outlive a test's app; a new process starts them without a helper
        ConsumptionFragment.instance.databaseHelper = null;
        DriverLogFragment.INSTANCE.dbHelper = null;
        // setup runs create, start and resume, so the log tab can be reached right away.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        activity = host.get();
        // the start asks for the manifest's permissions; that dialog stays unanswered
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Idling after the click applies the navigation's fragment change before the test looks
        // for the log views.
        activity.findViewById(R.id.navigation_log).performClick();
        idle();
    }

    @After
    public void stop() {
        host.pause().stop().destroy();
        // Resetting the default locale keeps later tests' number and date formats from following a
        // locale set here.
        Locale.setDefault(Locale.US);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void menu(int id) {
        // clickMenuItem returns false for an item the menu lacks, so a missing entry fails here
        // instead of doing nothing.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    static AlertDialog dialog() {
        idle();
        // Idling first lets the dialog a click just asked for appear; only the newest dialog is
        // returned.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void set(Object screen, int id, String value) {
        // Looks the field up on either an activity or a dialog, because both kinds of screen are
        // filled in.
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((AlertDialog) screen).findViewById(id);
        ((EditText) v).setText(value);
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds a car through the menu's car dialog, as a user does. */
    void addCar(String name) {
        menu(R.id.submenu_new_car);
        AlertDialog d = dialog();
        set(d, R.id.editTextCarName, name);
        set(d, R.id.editTextCarYear, "2018");
        ok(d);
    }

    /** Adds a fill-up through the detail screen the list's header opens. */
    void addFillUp(String date, String litres, String price, String km) {
        // Row 0 of the consumption list is its header; a tap there opens an empty fill-up screen.
        ConsumptionDetailActivity fill = open(R.id.listConsumption, 0, ConsumptionDetailActivity.class);
        set(fill, R.id.textViewCDlgDate, date);
        set(fill, R.id.editTextCDlgUnit, litres);
        set(fill, R.id.editTextCDlgPrice, price);
        set(fill, R.id.editTextCDlgMileage, km);
        press(fill, R.id.btnNew);
    }

    /** Clicks a row of a list (0 is the header) and opens the detail screen it starts. */
    <T extends Activity> T open(int listId, int position, Class<T> screen) {
        ListView list = activity.findViewById(listId);
        // The click passes no row view, only the position and the id the adapter reports for it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return started(screen);
    }

    <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric does not run the started intent. Building the screen from that intent gives
        // it the extras the app sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a button of a detail screen, which closes it, and comes back to the log screen. */
    void press(Activity screen, int button) {
        assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
        screen.findViewById(button).performClick();
        // Each of these buttons ends the screen only when its input is accepted, so refused input
        // fails here.
        assertTrue(screen.isFinishing());
        // Pausing and resuming the host runs the log screen's resume path, as returning from the
        // detail screen would; the tests then find the change in the lists.
        host.pause().resume();
        idle();
    }

    /** Long-presses a list row and picks an entry of the context menu that opens. */
    void contextMenu(int listId, int position, int entry) {
        ListView list = activity.findViewById(listId);
        // the row may lie below the list's fold on a small screen
        list.setSelection(position);
        idle();
        // getChildAt counts from the first visible row, so the position is made relative to it
        // after scrolling.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog d = dialog();
        // Under Robolectric the context menu shows as an alert dialog; entry is the index of the
        // item clicked.
        shadowOf(d).clickOnItem(entry);
        idle();
    }

    String[] rows(String sql) {
        try (SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase(); Cursor c = db.rawQuery(sql, null)) {
            String[] out = new String[c.getCount()];
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                // Columns are joined with a bar. A null column would print as the word null, so an
                // empty pair of bars means an empty string was stored.
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "|" : "").append(c.getString(i));
                // getPosition is the row's index after moveToNext, so out is filled in cursor
                // order.
                out[c.getPosition()] = b.toString();
            }
            return out;
        }
    }

    @Test
    public void carsAreAddedChosenChangedAndDeleted() {
        // Each new car becomes the chosen one, as the header text shows after each add.
        addCar("Family");
        assertEquals("Family", text(R.id.textViewComsumptionCar));
        addCar("Van");
        assertEquals("Van", text(R.id.textViewComsumptionCar));
        // car_id values are read from the database because the car submenu's item ids are built
        // from them.
        String familyId = rows("select car_id from car where Name = 'Family'")[0];

        // Rebuilding the options menu makes the car submenu list both cars.
        activity.invalidateOptionsMenu();
        idle();
        // the action bar's menu: MainActivity builds it without the framework's default
        android.view.Menu shown = ((androidx.appcompat.widget.Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        android.view.SubMenu cars = shown.findItem(R.id.action_car).getSubMenu();
        // A car's item in the submenu has id 100 plus its car_id; menu() picks Family by that id
        // below.
        assertEquals("Family", cars.findItem(100 + Integer.parseInt(familyId)).getTitle().toString());
        // Two cars and one more entry.
        assertEquals(3, cars.size());
        menu(100 + Integer.parseInt(familyId));
        assertEquals("Family", text(R.id.textViewComsumptionCar));

        menu(R.id.submenu_change_car);
        AlertDialog d = dialog();
        assertEquals("Family", ((EditText) d.findViewById(R.id.editTextCarName)).getText().toString());
        set(d, R.id.editTextCarModel, "Octavia");
        ok(d);
        // Brand and license plate were never typed, so they come back as empty strings; the year
        // keeps the value given when the car was added.
        assertEquals("Family||Octavia||2018", rows("select Name, Brand, Model, License_plate, Year_of_production from car where car_id = " + familyId)[0]);

        menu(R.id.submenu_delete_car);
        d = dialog();
        // The delete dialog shows the car locked against edits before OK removes it.
        assertFalse(d.findViewById(R.id.editTextCarName).isEnabled());
        ok(d);
        // Deleting the chosen car leaves no car chosen, although Van still exists.
        assertEquals(activity.getString(R.string.txt_consumption_no_car), text(R.id.textViewComsumptionCar));
        assertEquals(0, rows("select * from car where car_id = " + familyId).length);
        assertEquals(1, rows("select * from car").length);
    }

    @Test
    public void fillUpsAreAddedChangedAndDeletedAndTheSummaryFollows() {
        addCar("Family");
        ConsumptionDetailActivity fill = open(R.id.listConsumption, 0, ConsumptionDetailActivity.class);
        // Opened from the header, the screen is for a new entry, so its change button is hidden.
        assertEquals(View.GONE, fill.findViewById(R.id.btnChange).getVisibility());
        // The date field starts filled with the current time in day-month-year hour:minute form.
        assertTrue(((EditText) fill.findViewById(R.id.textViewCDlgDate)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        fill.findViewById(R.id.imageViewCalender).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        fill.findViewById(R.id.imageViewClock).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 20);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("05-03-2024 10:20", ((EditText) fill.findViewById(R.id.textViewCDlgDate)).getText().toString());
        set(fill, R.id.editTextCDlgUnit, "40");
        set(fill, R.id.editTextCDlgPrice, "13,50");
        set(fill, R.id.editTextCDlgMileage, "1000");
        press(fill, R.id.btnNew);

        // a tap on the placeholder-free list's header adds another one
        addFillUp("20-03-2024 08:05", "40", "13.5", "2000");
        // 1080 is 40 litres at 13.5 twice, so the comma price 13,50 was read as 13.5.
        assertEquals(1080, Double.parseDouble(text(R.id.textViewComsumptionTotalCost)), 0.001);
        // Distance is the odometer difference, 2000 − 1000.
        assertEquals("1000", text(R.id.textViewComsumptionTotalDistance));
        // 12.50 is 1000 km over the 80 litres of both fill-ups.
        assertEquals("12.50", text(R.id.textViewComsumptionAverage));
        ListView list = activity.findViewById(R.id.listConsumption);
        // The header plus two fill-ups.
        assertEquals(3, list.getCount());
        // Row 1, just below the header, holds the newer fill-up, shown in a short date form.
        assertEquals("20/03-24", ((TextView) list.getChildAt(1).findViewById(R.id.textViewDate)).getText().toString());

        // a tap on the newest row changes it
        fill = open(R.id.listConsumption, 1, ConsumptionDetailActivity.class);
        // Opening a row fills the screen with that entry, the date in the form it was typed.
        assertEquals("20-03-2024 08:05", ((EditText) fill.findViewById(R.id.textViewCDlgDate)).getText().toString());
        set(fill, R.id.editTextCDlgUnit, "60");
        press(fill, R.id.btnChange);
        // Changing 40 to 60 litres gives 540 + 810 = 1350, and 1000 km over 100 litres gives the
        // 10.00 below.
        assertEquals(1350, Double.parseDouble(text(R.id.textViewComsumptionTotalCost)), 0.001);
        assertEquals("10.00", text(R.id.textViewComsumptionAverage));

        // Swedish and Norwegian users see litres per 10 km
        Locale.setDefault(new Locale("sv", "SE"));
        host.pause().resume();
        idle();
        // The same data in the other unit: 100 litres over 1000 km is 1.00 per 10 km, written with
        // the Swedish decimal comma.
        assertEquals("1,00", text(R.id.textViewComsumptionAverage));

        // the context menu's delete shows the entry locked and removes it, also where digits are not Latin ones
        Locale.setDefault(new Locale("ar", "EG"));
        // Row 2 is the older fill-up; context entry 2 opens it on the detail screen for deletion.
        contextMenu(R.id.listConsumption, 2, 2);
        fill = started(ConsumptionDetailActivity.class);
        assertFalse(fill.findViewById(R.id.editTextCDlgUnit).isEnabled());
        press(fill, R.id.btnDelete);
        // Only the newer fill-up remains, with its changed litres. Dates are stored year first,
        // with seconds.
        assertEquals("2024-03-20 08:05:00|60|13.5|2000",
                rows("select Date, Unit, Price, Km from consumption")[0]);
        assertEquals(1, rows("select * from consumption").length);
    }

    @Test
    public void tripsAreAddedChangedAndDeletedKeepingTheirKind() {
        addCar("Family");
        DriverLogDetailActivity trip = open(R.id.listLogbook, 0, DriverLogDetailActivity.class);
        // A new trip starts as private.
        assertTrue(((RadioButton) trip.findViewById(R.id.radioButtonPrivate)).isChecked());
        set(trip, R.id.editTextDDlgDate, "05-03-2024 10:20");
        set(trip, R.id.editTextDDlgFrom, "Home");
        set(trip, R.id.editTextDDlgTo, "Office");
        set(trip, R.id.editTextDDlgPurpose, "Meeting");
        // no distance yet: not saved
        trip.findViewById(R.id.btnNew).performClick();
        // Without a distance the save is refused and the screen stays open.
        assertFalse(trip.isFinishing());
        set(trip, R.id.editTextDDlgDistance, "12,5");
        ((RadioButton) trip.findViewById(R.id.radioButtonBusiness)).setChecked(true);
        press(trip, R.id.btnNew);
        // The comma distance is stored as 12.5 and the business kind as 1.
        assertEquals("2024-03-05 10:20:00|Home|Office|12.5|1|Meeting",
                rows("select Date, Source, Destination, Distance, IsPrivateOrBusiness, Description from logbook")[0]);
        ListView list = activity.findViewById(R.id.listLogbook);
        assertEquals(activity.getString(R.string.txt_logbook_kind_business),
                ((TextView) list.getChildAt(1).findViewById(R.id.textViewLogbookKind)).getText().toString());

        // saving it unchanged keeps it a business trip
        trip = open(R.id.listLogbook, 1, DriverLogDetailActivity.class);
        assertTrue(((RadioButton) trip.findViewById(R.id.radioButtonBusiness)).isChecked());
        press(trip, R.id.btnChange);
        // An unchanged save keeps the stored 1 instead of falling back to private.
        assertEquals("1", rows("select IsPrivateOrBusiness from logbook")[0]);

        trip = open(R.id.listLogbook, 1, DriverLogDetailActivity.class);
        ((RadioButton) trip.findViewById(R.id.radioButtonPrivate)).setChecked(true);
        set(trip, R.id.editTextDDlgTo, "Shop");
        press(trip, R.id.btnChange);
        // Private is stored as 0, and the list row shows the private label.
        assertEquals("Shop|0", rows("select Destination, IsPrivateOrBusiness from logbook")[0]);
        assertEquals(activity.getString(R.string.txt_logbook_kind_private),
                ((TextView) list.getChildAt(1).findViewById(R.id.textViewLogbookKind)).getText().toString());

        // a long press on the driving log reaches its own context menu, not the consumption tab's
        contextMenu(R.id.listLogbook, 1, 2);
        // Entry 2 of the logbook list's context menu opens the trip for deletion with its current
        // destination.
        trip = started(DriverLogDetailActivity.class);
        assertEquals("Shop", ((EditText) trip.findViewById(R.id.editTextDDlgTo)).getText().toString());
        press(trip, R.id.btnDelete);
        assertEquals(0, rows("select * from logbook").length);
    }

    /** Fills in and sends the CSV dialog; returns the e-mail the chooser offers. */
    Intent mailCsv(int tab) {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.log_pager)).setCurrentItem(tab);
        idle();
        // Which log is exported follows the log pager's current page, set just above.
        menu(R.id.submenu_export_textfile);
        AlertDialog d = dialog();
        set(d, R.id.emailAddressCSV, "me@example.com");
        ok(d);
        // The mail comes wrapped in a chooser, and the dialog's address is the first EXTRA_EMAIL
        // entry.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail;
    }

    String attachment(Intent mail) throws Exception {
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The attachment is a content URI with a read grant, so the receiving app can open it.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI's last segment is the file name inside the exporter's directory, so the test
        // reads the file straight from disk.
        File file = new File(CsvFileExporter.singleton.directory, uri.getLastPathSegment());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void bothLogsAreMailedAsCsvFiles() throws Exception {
        addCar("Family");
        addFillUp("05-03-2024 10:20", "40,5", "13.5", "1000");
        DriverLogDetailActivity trip = open(R.id.listLogbook, 0, DriverLogDetailActivity.class);
        set(trip, R.id.editTextDDlgDate, "06-03-2024 07:00");
        set(trip, R.id.editTextDDlgFrom, "Home");
        set(trip, R.id.editTextDDlgTo, "Office");
        set(trip, R.id.editTextDDlgDistance, "12");
        press(trip, R.id.btnNew);

        Intent mail = mailCsv(0);
        assertEquals(activity.getString(R.string.txt_mail_consumption_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The file is semicolon-separated with a header line; the litres typed as 40,5 are written
        // as 40.5, and the date year first.
        assertEquals("Date;Litres;Price per litre;Odometer (km)\n2024-03-05 10:20:00;40.5;13.5;1000\n", attachment(mail));

        mail = mailCsv(1);
        assertEquals(activity.getString(R.string.txt_mail_driverbook_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The distance is written as 12.0, the kind as 0 for private, and the empty purpose leaves
        // a trailing semicolon; only the last line is checked.
        assertTrue(attachment(mail).endsWith("\n2024-03-06 07:00:00;Home;Office;12.0;0;\n"));
    }

    @Test
    @Config(qualifiers = "da-rDK")   // a decimal comma
    public void fillUpNumberKeysTypeIntoTheNumberFields() throws Exception {
        addCar("Family");
        ConsumptionDetailActivity fill = open(R.id.listConsumption, 0, ConsumptionDetailActivity.class);
        KeyboardView keys = fill.findViewById(R.id.keyboardViewConsumption);
        EditText litres = fill.findViewById(R.id.editTextCDlgUnit);
        // The number keys stay hidden until a number field takes focus.
        assertEquals(View.GONE, keys.getVisibility());
        litres.requestFocus();
        assertEquals(View.VISIBLE, keys.getVisibility());
        // The listener's getter is not public, so reflection reaches it.
        java.lang.reflect.Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);   // the keys a touch on the view reports
        KeyboardView.OnKeyboardActionListener press = (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
        // Each code goes straight to the listener, one after another, as if typed.
        for (int code : new int[] {9, 8, 55, 12, 55, 67, 12}) press.onKey(code, null);
        assertEquals("21,5", litres.getText().toString());   // the second comma is refused
        press.onKey(55005, null);
        // After key 55005 the price field has focus.
        assertTrue(fill.findViewById(R.id.editTextCDlgPrice).hasFocus());
        press.onKey(7, null);
        press.onKey(55006, null);
        // Key 55006 leaves the price field empty again after the 7 typed into it.
        assertEquals("", ((EditText) fill.findViewById(R.id.editTextCDlgPrice)).getText().toString());
        press.onKey(-3, null);
        // Key -3 hides the keys.
        assertEquals(View.GONE, keys.getVisibility());
    }

    @Test
    public void missingCarAndEmptyFieldsAreHandled() {
        // no car yet: the list says so and taps on it open nothing
        ListView list = activity.findViewById(R.id.listConsumption);
        // While no car exists, row 1 shows a help text instead of fill-ups.
        assertEquals(activity.getString(R.string.txt_consumption_help),
                ((TextView) list.getChildAt(1).findViewById(R.id.textViewDate)).getText().toString());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // Tapping the help row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // an empty car name is saved as "no name", a year that is no number as 0
        menu(R.id.submenu_new_car);
        AlertDialog d = dialog();
        set(d, R.id.editTextCarYear, "");
        ok(d);
        // The name was left empty and the year blanked, which gives "no name" and 0.
        assertEquals("no name|0", rows("select Name, Year_of_production from car")[0]);
        assertEquals("no name", text(R.id.textViewComsumptionCar));

        // a fill-up with an empty field is not saved: the screen stays open and says why
        ConsumptionDetailActivity fill = open(R.id.listConsumption, 0, ConsumptionDetailActivity.class);
        set(fill, R.id.editTextCDlgUnit, "30");
        set(fill, R.id.editTextCDlgPrice, "12");
        fill.findViewById(R.id.btnNew).performClick();
        // Mileage was left empty, so the save is refused with a toast and nothing is written.
        assertFalse(fill.isFinishing());
        assertEquals(activity.getString(R.string.txt_invalid_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("select * from consumption").length);
    }

    /** Sends the backup or restore dialog for the given address; returns the toast it shows. */
    String transfer(int item, String email) throws InterruptedException {
        menu(item);
        AlertDialog d = dialog();
        set(d, R.id.emailAddressSQL, email);
        // Clearing toasts first lets the loop below wait only for the toast this transfer shows.
        ShadowToast.reset();
        ok(d);
        // Waits up to 100 rounds of 50 ms, about five seconds, idling so the background result can
        // post its toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);   // the restore runs in the background
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void allRowsAreBackedUpAndRestoredFromTheServer() throws Exception {
        // Backup and restore go to the stub server; the finally below stops it even when an
        // assertion fails.
        StubServer.start();
        try {
            addCar("Family");
            String carId = rows("select car_id from car")[0];
            addFillUp("05-03-2024 10:20", "40,5", "13.5", "1000");
            // an empty table (no trips yet) is backed up as such
            String status = transfer(R.id.submenu_export_datafile, "me@example.com");
            // The first backup reports the car and the fill-up, one row each.
            assertTrue(status, status.endsWith("car: 1 rows\nconsumption: 1 rows"));

            DriverLogDetailActivity trip = open(R.id.listLogbook, 0, DriverLogDetailActivity.class);
            set(trip, R.id.editTextDDlgDate, "06-03-2024 07:00");
            set(trip, R.id.editTextDDlgFrom, "Home St. 1");
            set(trip, R.id.editTextDDlgTo, "Office");
            set(trip, R.id.editTextDDlgPurpose, "Client \"A\"");
            set(trip, R.id.editTextDDlgDistance, "12,5");
            ((RadioButton) trip.findViewById(R.id.radioButtonBusiness)).setChecked(true);
            press(trip, R.id.btnNew);
            // The second backup also reports the trip.
            assertTrue(transfer(R.id.submenu_export_datafile, "me@example.com").endsWith("logbook: 1 rows"));
            // With one row in each table, the join gives a single row holding car, fill-up and
            // trip, compared whole after the restore.
            String[] before = rows("select * from car, consumption, logbook");

            menu(R.id.submenu_delete_car);
            ok(dialog());
            // Deleting the car also removes its fill-ups.
            assertEquals(0, rows("select * from consumption").length);

            // A restore for an address with no backup is refused and leaves the tables empty.
            assertTrue(transfer(R.id.submenu_import_datafile, "nobody@example.com").endsWith("Unknown user"));
            assertEquals(0, rows("select * from car").length);

            status = transfer(R.id.submenu_import_datafile, "me@example.com");
            assertTrue(status, status.startsWith(activity.getString(R.string.txt_status_import_rows)) && status.contains("Logbook: 1 rows"));
            // The restored row equals the one backed up, quoted purpose and all.
            assertEquals(before[0], rows("select * from car, consumption, logbook")[0]);
            assertTrue(before[0].endsWith("|Home St. 1|Office|12.5|1|Client \"A\""));
            // The car keeps its car_id through the restore, so its menu id is still 100 plus that
            // id.
            menu(100 + Integer.parseInt(carId));
            assertEquals("Family", text(R.id.textViewComsumptionCar));
            // 546.75 is 40.5 litres at 13.5, so the restored fill-up kept the litres typed as
            // 40,5.
            assertEquals(546.75, Double.parseDouble(text(R.id.textViewComsumptionTotalCost)), 0.001);
        } finally {
            StubServer.stop();
        }
    }
}
