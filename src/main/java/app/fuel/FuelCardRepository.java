/*
 * Keeps fuel cards in three per-country lists and looks up an active card by company and country
 * code. loadCards runs one SQLite join of fuel_card and company, and appends each row's card to
 * the list picked by an int country code in the row. It then puts the three lists into
 * cardsByCountry under localized names, in an order set by the device language, and adds a "Create
 * new card" placeholder to any list left empty. removeArrays clears everything so the next
 * loadCards starts from nothing, and isAnyCountryEmpty lets callers test for that state. One
 * shared object is exposed through the static field instance.
 */
package app.fuel;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalsalix.fuelfinder.R;

import app.core.CarDao;
import app.core.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Repository of the fuel cards per country, loaded from the database.
 */
public class FuelCardRepository {
    public static final FuelCardRepository instance = new FuelCardRepository();

    /**
     * Returns the first card in that country's list whose company equals the argument and that is
     * active. It returns null when nothing matches, including for any code other than 208, 752 or
     * 578. A null company argument finds no match.
     */
    public FuelCard findCard(String company, int countryCode) {
        switch (countryCode) {
            case 208: // denmark
                for (int i = 0; i < denmarkCards.size(); i++) {
                    if (denmarkCards.get(i).company.equals(company)
                            && denmarkCards.get(i).active)
                        return denmarkCards.get(i);
                }
                return null;
            case 752: // Sweden
                for (int i = 0; i < swedenCards.size(); i++) {
                    if (swedenCards.get(i).company.equals(company)
                            && swedenCards.get(i).active)
                        return swedenCards.get(i);
                }
                return null;
            case 578: // norway
                for (int i = 0; i < norwayCards.size(); i++) {
                    if (norwayCards.get(i).company.equals(company)
                            && norwayCards.get(i).active)
                        return norwayCards.get(i);
                }
                return null;

        }
        return null;
    }

    // Card lists keyed by localized country name, in the order loadCards puts them
    public HashMap<String, ArrayList<FuelCard>> cardsByCountry = new LinkedHashMap<String, ArrayList<FuelCard>>();

    /**
     * These are the same list objects that cardsByCountry holds as values, so anything added to or
     * cleared from them also shows through the map.
     */
    public ArrayList<FuelCard> denmarkCards = new ArrayList<FuelCard>();
    public ArrayList<FuelCard> swedenCards = new ArrayList<FuelCard>();
    public ArrayList<FuelCard> norwayCards = new ArrayList<FuelCard>();

    public DatabaseHelper dbHelper = null;

    /**
     * Cards are appended on every call, so callers load only while a country is empty, as after
     * removeArrays.
     */
    public void loadCards(Context context) {
        // The helper is created on the first load and reused after that. Only the first Context
        // passed in is used to build it.
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(context);

        try {
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            CarDao.getInstance();
            String sql = "SELECT f.*, Alias, state_id FROM fuel_card AS f, company AS c WHERE f.company_id = c.company_id;";
            Cursor cursor = db.rawQuery(sql, null);
            // For an empty result, moveToFirst returns false and no cards are added, so every list
            // later receives only the placeholder.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The cursor indexes are fixed positions in the SELECT list, which is f.*
                    // followed by Alias and state_id. Adding or reordering selected columns shifts
                    // every index.
                    FuelCard card = new FuelCard(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(9), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8));
                    // Cards go into the shared instance, not into this, and these are the same
                    // object only when loadCards is called on instance.
                    FuelCardRepository.instance.addCard(card, cursor.getInt(10));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (SQLException pE) {
            // SQL and null-pointer failures are rethrown as Error, which catch (Exception) blocks
            // do not catch.
            throw new Error("Unable to query: getFuelCards. Database: fuelfinder-dk.db");
        } catch (NullPointerException pE) {
            throw new Error("NullPointerException: " + pE + " getFuelCards. Database: fuelfinder-dk.db");
        }
        dbHelper.close();

        // Only the insertion order changes per language; the LinkedHashMap keeps that order.
        String lang = Locale.getDefault().getLanguage().toLowerCase();

        // For example, a Swedish device lists Sweden, Norway, then Denmark. Any language not
        // matched here, Danish and English included, gets Denmark, Sweden, Norway.
        switch (lang) {
            case "sv":
                cardsByCountry.put(context.getString(R.string.txt_country_se), swedenCards);
                cardsByCountry.put(context.getString(R.string.txt_country_no), norwayCards);
                cardsByCountry.put(context.getString(R.string.txt_country_dk), denmarkCards);
                break;
            case "no":
            case "nb":
            case "nn":
                cardsByCountry.put(context.getString(R.string.txt_country_no), norwayCards);
                cardsByCountry.put(context.getString(R.string.txt_country_dk), denmarkCards);
                cardsByCountry.put(context.getString(R.string.txt_country_se), swedenCards);
                break;
            default:
                cardsByCountry.put(context.getString(R.string.txt_country_dk), denmarkCards);
                cardsByCountry.put(context.getString(R.string.txt_country_se), swedenCards);
                cardsByCountry.put(context.getString(R.string.txt_country_no), norwayCards);
        }

        // A single placeholder object with id -1 is created. If two or more countries are empty,
        // that same FuelCard sits in each of their lists, so changing it through one list changes
        // it in all of them.
        FuelCard newCard = new FuelCard(-1, "Create new card", -1, "", "0", "0", 0, 0, 0, "");
        // This runs after the map is filled. Because the map holds the same list objects, the
        // placeholder still appears under each country name.
        if (denmarkCards.size() == 0)
            addCard(newCard, 208);
        if (swedenCards.size() == 0)
            addCard(newCard, 752);
        if (norwayCards.size() == 0)
            addCard(newCard, 578);
    }


    /**
     * Add a card to the repository
     *
     * @param card the card to add
     */
    public final void addCard(FuelCard card, int countryCode) {
        // The code must be 208, 752 or 578. Any other value drops the card without an error.
        switch (countryCode) {
            case 208:
                denmarkCards.add(card);
                break;
            case 752:
                swedenCards.add(card);
                break;
            case 578:
                norwayCards.add(card);
                break;
            default:
                return;
        }
    }

    /**
     * Empties the card lists after a card is written, so that the next caller loads them again.
     */
    public void removeArrays() {
        denmarkCards.clear();
        swedenCards.clear();
        norwayCards.clear();
        // The map is cleared as well, so cardsByCountry has no keys until loadCards runs again.
        cardsByCountry.clear();
    }

    public boolean isAnyCountryEmpty() {
        // This is true right after removeArrays. It cannot be true straight after loadCards,
        // because loadCards fills each empty list with the placeholder.
        return denmarkCards.isEmpty() || swedenCards.isEmpty() || norwayCards.isEmpty();
    }
}
