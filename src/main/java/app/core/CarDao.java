/*
 * Builds and runs SQL for the car, consumption, logbook and fuel_card tables on a SQLiteDatabase
 * passed into each call, so the DAO holds no connection of its own. Text values go through
 * DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles any quote inside,
 * so the templates use a bare %s. Numbers are formatted with Locale.US so decimals always use a
 * dot. Deletes that touch several tables run in one transaction, and migrateFuelCards copies the
 * fuel_card table from a second database file into the target.
 */
package app.core;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.fuel.ConsumptionBean;
import app.fuel.DriverLog;
import app.fuel.FuelCard;

import java.util.Locale;

public class CarDao {
    /**
     * Shared instance, created lazily by getInstance; the method is synchronized so two threads
     * calling it at once cannot each create one.
     */
    public static CarDao instance;

    public static synchronized CarDao getInstance() {
        if (instance == null) {
            instance = new CarDao(0);
        }
        return instance;
    }

    /**
     * The argument is ignored; the object has no state, so every instance behaves the same.
     */
    public CarDao(int unused) {}

    /**
     * The row is chosen by car_id; escaping turns a name like O'Neil into 'O''Neil', so the quote
     * cannot end the SQL string early.
     */
    public void updateCar(SQLiteDatabase database, int carId, String name, String brand, String model, String licensePlate, int yearOfProduction) {
        database.execSQL(String.format(Locale.US, "update car set " + "Name = %s, " + "Brand = %s, " + "Model = %s, " + "License_plate = %s, " + "Year_of_production = %d " + "where car_id = %d", DatabaseUtils.sqlEscapeString(name), DatabaseUtils.sqlEscapeString(brand), DatabaseUtils.sqlEscapeString(model), DatabaseUtils.sqlEscapeString(licensePlate), yearOfProduction, carId));
    }

    public void insertCar(SQLiteDatabase database, String name, String brand, String model, String licensePlate, int yearOfProduction) {
        database.execSQL(String.format(Locale.US, "insert into car (Name, Brand, Model, License_plate, Year_of_production) values (%s, %s, %s, %s, %d);", DatabaseUtils.sqlEscapeString(name), DatabaseUtils.sqlEscapeString(brand), DatabaseUtils.sqlEscapeString(model), DatabaseUtils.sqlEscapeString(licensePlate), yearOfProduction));
    }

    /**
     * Logbook and consumption rows go first, then the car row, and all three run in one
     * transaction; endTransaction commits only because setTransactionSuccessful was called before
     * it, otherwise the deletes are rolled back.
     */
    public void deleteCarData(SQLiteDatabase database, int carId) {
        database.beginTransaction();
        database.execSQL(String.format(Locale.US, "delete from logbook where car_id = %d;", carId));
        database.execSQL(String.format(Locale.US, "delete from consumption where car_id = %d;", carId));
        database.execSQL(String.format(Locale.US, "delete from car where car_id = %d;", carId));
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * The values string is placed into the statement exactly as given, so the caller must pass a
     * parenthesised list with a value for every column of car, in table order; the same holds for
     * the two methods below.
     */
    public void insertCarRow(SQLiteDatabase database, String values) {
        database.execSQL(String.format(Locale.getDefault(), "INSERT INTO car VALUES %s;", values));
    }

    public void insertConsumptionRow(SQLiteDatabase database, String values) {
        database.execSQL(String.format(Locale.getDefault(), "INSERT INTO consumption VALUES %s;", values));
    }

    public void insertLogbookRow(SQLiteDatabase database, String values) {
        database.execSQL(String.format(Locale.getDefault(), "INSERT INTO logbook VALUES %s;", values));
    }

    /**
     * Returns one row: car name, total cost rounded to 2 decimals, driven distance and distance
     * per unit. %1$d reuses carId in both places. With no consumption rows the aggregate still
     * yields one row with null consumption.car_id, so ifnull falls back to looking the name up by
     * carId. Example: KM readings 1000 and 1600 with Units 30 and 20 give distance 600 and 600/50
     * = 12.
     */
    public Cursor getCarSummary(SQLiteDatabase database, int carId) {
        return database.rawQuery(String.format(Locale.US, "select ifnull((select car.Name from car where consumption.car_id = car.car_id), (select Name from car where car_id = %1$d)), round(sum(Unit*Price),2), max(KM)-min(KM), round((max(KM)-min(KM))/sum(Unit),2) from consumption where car_id = %1$d;", carId), null);
    }

    /**
     * Sorted by the Date column descending, so the newest entry comes first; callers read the
     * columns by position in this order.
     */
    public Cursor getConsumptions(SQLiteDatabase database, int carId) {
        return database.rawQuery(String.format(Locale.US, "select consumption_id, Date, Unit, Price, KM from consumption where car_id = %d order by Date desc;", carId), null);
    }


    /**
     * The row is picked by consumptionBean.code as consumption_id; %f writes six decimals, so a
     * unit of 1.5 is stored from the text 1.500000.
     */
    public void updateConsumption(SQLiteDatabase database, ConsumptionBean consumptionBean) {
        database.execSQL(String.format(Locale.US, "update consumption set Date = %s, Unit = %f, Price = %f, Km = %d where consumption_id = %d;", DatabaseUtils.sqlEscapeString(consumptionBean.date), consumptionBean.unit, consumptionBean.price, consumptionBean.mileage, consumptionBean.code));
    }

    /**
     * carId ties the new row to its car; consumption_id is not listed, so no id is given in the
     * insert.
     */
    public void insertConsumption(SQLiteDatabase database, int carId, ConsumptionBean consumptionBean) {
        database.execSQL(String.format(Locale.US, "insert into consumption (car_id, Date, Unit, Price, Km) values (%d, %s, %f, %f, %d);", carId, DatabaseUtils.sqlEscapeString(consumptionBean.date), consumptionBean.unit, consumptionBean.price, consumptionBean.mileage));
    }

    public Cursor getQueryCarName(SQLiteDatabase database) {
        return database.rawQuery("select car_id, Name from car;", null);
    }

    /**
     * Newest first by Date; the column order here is what callers read by index.
     */
    public Cursor getLogbookEntries(SQLiteDatabase database, int carId) {
        return database.rawQuery(String.format(Locale.US, "Select logbook_id, Date, Source, Destination, Distance, IsPrivateOrBusiness, Description from logbook where car_id = %d order by Date desc;", carId), null);
    }

    /**
     * The boolean kind is stored as 1 or 0, and distance is written with two decimals, so 12.5
     * becomes 12.50.
     */
    public void insertLogbook(SQLiteDatabase database, int carId, DriverLog log) {
        int kindInt = log.kind ? 1 : 0;
        database.execSQL(String.format(Locale.US, "insert into logbook (car_id, Date, Source, Destination, Distance, IsPrivateorBusiness, Description) values (%d, %s, %s, %s, %.2f, %d, %s);", carId, DatabaseUtils.sqlEscapeString(log.date), DatabaseUtils.sqlEscapeString(log.source), DatabaseUtils.sqlEscapeString(log.destination), log.distance, kindInt, DatabaseUtils.sqlEscapeString(log.purpose)));
    }

    /**
     * Same mapping as insertLogbook, but the row is chosen by log.code as logbook_id.
     */
    public void updateLogbook(SQLiteDatabase database, DriverLog log) {
        int kindInt = log.kind ? 1 : 0;
        database.execSQL(String.format(Locale.US, "update logbook set Date = %s, Source = %s, Destination = %s, Distance = %.2f, IsPrivateorBusiness = %d, Description = %s where logbook_id = %d;", DatabaseUtils.sqlEscapeString(log.date), DatabaseUtils.sqlEscapeString(log.source), DatabaseUtils.sqlEscapeString(log.destination), log.distance, kindInt, DatabaseUtils.sqlEscapeString(log.purpose), log.code));
    }

    /**
     * Both booleans are written as 1 or 0; the discounts are stored as quoted text, and manned is
     * written as the integer it holds.
     */
    public void insertFuelCard(SQLiteDatabase database, FuelCard fuelCard) {
        database.execSQL(String.format(Locale.US, "INSERT INTO fuel_card (card_name, company_id, discount_gasoline, discount_diesel, credit_card, manned, active, comment) VALUES (%s, %d, %s, %s, %d, %d, %d, %s);", DatabaseUtils.sqlEscapeString(fuelCard.cardName), fuelCard.companyId, DatabaseUtils.sqlEscapeString(fuelCard.gasolineDiscount), DatabaseUtils.sqlEscapeString(fuelCard.dieselDiscount), fuelCard.creditCard ? 1 : 0, fuelCard.manned, fuelCard.active ? 1 : 0, DatabaseUtils.sqlEscapeString(fuelCard.comment)));
    }

    /**
     * Same column mapping as insertFuelCard, with the row chosen by fuelCard.fuelCardId.
     */
    public void updateFuelCard(SQLiteDatabase database, FuelCard fuelCard) {
        database.execSQL(String.format(Locale.US, "UPDATE fuel_card SET card_name = %s, company_id = %d, discount_gasoline = %s, discount_diesel = %s, credit_card = %d, manned = %d, active = %d, comment = %s " + "WHERE fuel_card_id = %d;", DatabaseUtils.sqlEscapeString(fuelCard.cardName), fuelCard.companyId, DatabaseUtils.sqlEscapeString(fuelCard.gasolineDiscount), DatabaseUtils.sqlEscapeString(fuelCard.dieselDiscount), fuelCard.creditCard ? 1 : 0, fuelCard.manned, fuelCard.active ? 1 : 0, DatabaseUtils.sqlEscapeString(fuelCard.comment), fuelCard.fuelCardId));
    }

    /**
     * Returns a single column ac that merges zip codes, city names and company aliases for one
     * country, which suits a lookup list. UNION drops duplicates, and ORDER BY sorts the merged
     * list. Any country other than Norway or Sweden uses the zip_code table and state 208.
     */
    public Cursor getZipCodesForCountry(SQLiteDatabase database, String country) {
        String sql;
        switch (country) {
            case "Norway":
                sql = "SELECT zip_code_id AS ac FROM zip_code_no " + "UNION SELECT DISTINCT(City) AS ac FROM zip_code_no " + "UNION SELECT DISTINCT(Alias) AS ac FROM Company WHERE state_id = 578 " + "ORDER BY ac";
                break;
            case "Sweden":
                sql = "SELECT zip_code_id AS ac FROM zip_code_se " + "UNION SELECT DISTINCT(City) AS ac FROM zip_code_se " + "UNION SELECT DISTINCT(Alias) AS ac FROM Company WHERE state_id = 752 " + "ORDER BY ac";
                break;
            default:
                sql = "SELECT zip_code_id AS ac FROM zip_code " + "UNION SELECT DISTINCT(City) AS ac FROM zip_code " + "UNION SELECT DISTINCT(Alias) AS ac FROM Company WHERE state_id = 208 " + "ORDER BY ac";
                break;
        }
        return database.rawQuery(sql, null);
    }

    /**
     * Clears cars, consumption and logbook together in one transaction; fuel_card and the zip code
     * tables are left as they are.
     */
    public void deleteAllData(SQLiteDatabase database) {
        database.beginTransaction();
        database.execSQL("DELETE FROM consumption;");
        database.execSQL("DELETE FROM logbook;");
        database.execSQL("DELETE FROM car;");
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void migrateFuelCards(SQLiteDatabase targetDatabase, SQLiteDatabase backupDatabase) {
        // The copy is attached, and the file vacuumed, outside the transaction, as SQLite requires;
        // the target is the main database itself, as a second attach of its file would be locked.
        targetDatabase.execSQL("attach database ? as from_DB;", new Object[]{backupDatabase.getPath()});
        // Reads the CREATE statement that defines fuel_card in the copy; the loop keeps the text
        // of the last row it finds.
        String createTableSql = "select sql from sqlite_master where type = 'table' and name = 'fuel_card'";
        Cursor cursor = backupDatabase.rawQuery(createTableSql, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    createTableSql = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } finally {
            // Read before the transaction, whose lock on the attached copy would block this cursor.
            cursor.close();
        }

        targetDatabase.beginTransaction();
        try {
            // Creating the table from the copy's own statement gives it the same columns in the
            // same order, which the select * below relies on. If this or any later statement
            // throws, the finally block ends the transaction without success and everything is
            // rolled back.
            targetDatabase.execSQL(createTableSql);
            // The main. and from_DB. prefixes choose between the target database and the attached
            // copy.
            targetDatabase.execSQL("insert into main.fuel_card select * from from_DB.fuel_card");
            // These drops share the transaction with the copy, so they roll back together with it.
            targetDatabase.execSQL("drop table if exists poi_gasstation;");
            targetDatabase.execSQL("drop table if exists poi_gasstation_se;");
            targetDatabase.execSQL("drop table if exists poi_gasstation_no;");
            targetDatabase.execSQL("drop table if exists update_apps_db;");
            targetDatabase.setTransactionSuccessful();
        } finally {
            targetDatabase.endTransaction();
        }
        // Rebuilds the file so the space freed by the dropped tables is reclaimed.
        targetDatabase.execSQL("VACUUM;");

        // Detaching frees the from_DB alias, so a later call can attach under that name again.
        targetDatabase.execSQL("detach from_DB;");
    }
}
