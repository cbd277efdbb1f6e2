package com.jalsalix.fuelfinder.UI.fuelcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import app.fuel.FuelCard;
import app.fuel.FuelCardRepository;
import base.BaseActivity;

/**
 * The user's fuel cards, country by country (FuelCardRepository.cardsByCountry), opened from the
 * settings screen. A card opens FuelCardDetailActivity to change or delete it; a country row or
 * its "Create new card" entry opens it for a new card of that country.
 */
public class FuelCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public ListView listView;
    // One entry per row: the country it belongs to, and its card (null on a country row)
    public final ArrayList<String> countries = new ArrayList<>();
    /**
     * This list stays index-aligned with countries and with the adapter's rows, so one click
     * position indexes all three.
     */
    public final ArrayList<FuelCard> cards = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    /** Reloads the cards the editor cleared, so the list shows its change. */
    @Override
    public void onResume() {
        super.onResume();
        FuelCardRepository repository = FuelCardRepository.instance;
        // Cards are loaded only when some country has none.
        if (repository.isAnyCountryEmpty()) repository.loadCards(this);
        ArrayList<String> rows = new ArrayList<>();
        // Both lists are rebuilt together with the rows, so their positions keep matching the
        // adapter.
        countries.clear();
        cards.clear();
        for (Map.Entry<String, ArrayList<FuelCard>> country : repository.cardsByCountry.entrySet()) {
            rows.add(country.getKey());
            countries.add(country.getKey());
            // null marks a country row; onItemClick opens it as a new card.
            cards.add(null);
            for (FuelCard card : country.getValue()) {
                // fuelCardId -1 marks an entry that shows only its name, and it also opens as a
                // new card.
                rows.add(card.fuelCardId == -1 ? "    " + card.cardName : "    " + card.company + " "
                        + card.cardName + ": " + card.gasolineDiscount + " / " + card.dieselDiscount);
                countries.add(country.getKey());
                cards.add(card);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FuelCard card = cards.get(position);
        Intent intent = new Intent(this, FuelCardDetailActivity.class);
        // Type 1 = new card, 4 = change or delete (ActionType, 1-based)
        intent.putExtra("Type", card == null || card.fuelCardId == -1 ? 1 : 4);
        // card is null on a country row, so the detail screen can receive a null extra.
        intent.putExtra("fuelCardObject", card);
        intent.putExtra("CountryType", countries.get(position));
        startActivity(intent);
    }
}
