/*
 * Installs the app database on a Robolectric context, then runs CarDao's writes and queries
 * against it: a car, two fuel fills, the car summary, the search words for one country and a full
 * delete. The expected numbers follow from the two fills, which share one reused ConsumptionBean.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.fuel.ConsumptionBean;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void assetDatabaseInstallsAndCarDaoQueriesRun() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.prepareDatabase();
        // prepareDatabase must leave the database file at this name before the helper opens it.
        assertTrue(context.getDatabasePath("fuelfinder-dk.db").exists());

        SQLiteDatabase db = helper.getWritableDatabase();
        CarDao dao = CarDao.getInstance();
        // The car id is read back from the table because insertCar does not return it.
        dao.insertCar(db, "Family", "Skoda", "Octavia", "AB12345", 2018);
        int carId;
        try (Cursor c = db.rawQuery("select car_id from car", null)) {
            assertTrue(c.moveToFirst());
            carId = c.getInt(0);
        }
        ConsumptionBean fill = new ConsumptionBean();
        fill.date = "2024-03-05 10:20:30";
        fill.unit = 40;
        fill.price = 13.5;
        fill.mileage = 1000;
        dao.insertConsumption(db, carId, fill);
        // The same bean is inserted again with only the date and mileage changed, so both fills
        // have 40 units at 13.5.
        fill.date = "2024-03-20 10:20:30";
        fill.mileage = 1800;
        dao.insertConsumption(db, carId, fill);
        try (Cursor c = dao.getCarSummary(db, carId)) {
            assertTrue(c.moveToFirst());
            assertEquals("Family", c.getString(0));
            // 1080 = 2 fills × 40 units × 13.5.
            assertEquals(1080.0, c.getDouble(1), 0.001);
            // 800 = 1800 − 1000, the mileage between the first and last fill.
            assertEquals(800, c.getInt(2));
            // 10.0 matches 800 of distance against 80 units in total.
            assertEquals(10.0, c.getDouble(3), 0.001);
        }
        // zip codes and the country's companies suggest search words; Sweden lists only its own
        List<String> words = new ArrayList<>();
        try (Cursor c = dao.getZipCodesForCountry(db, "Sweden")) {
            while (c.moveToNext()) words.add(c.getString(0));
        }
        assertTrue(words.contains("Malmö"));
        assertTrue(words.contains("OKQ8"));
        assertTrue(!words.contains("Valby") && !words.contains("Esso"));
        // After the full delete the consumptions of the same car id come back empty.
        dao.deleteAllData(db);
        try (Cursor c = dao.getConsumptions(db, carId)) {
            assertEquals(0, c.getCount());
        }
        helper.close();
    }
}
