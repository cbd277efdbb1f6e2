/*
 * Binds a list of gas stations to rows showing brand icon, name, address, distance, a favourite
 * heart and up to four prices. For each row, getView reads the shared preferences and finds the
 * station's fuel card. It then takes each fuel's price from the station's actualPrice bean when
 * that price is positive, and otherwise from a per-country default bean in PriceTree. For Denmark
 * it can also use list prices from the template priceSource and add brand markups. Card discounts
 * follow, and every price is formatted in the device locale.
 */
package app.fuel.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalsalix.fuelfinder.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import androidx.core.graphics.drawable.DrawableCompat;
import app.fuel.BasePriceBean;
import app.fuel.Country;
import app.fuel.DanishPriceBean;
import app.fuel.FuelCard;
import app.fuel.FuelCardRepository;
import app.fuel.GasStation;
import app.fuel.NorwegianPriceBean;
import app.fuel.PriceBean;
import app.fuel.PriceBeanDk;
import app.fuel.PriceBeanNo;
import app.fuel.PriceBeanSe;
import app.fuel.PriceTree;
import app.fuel.SwedishPriceBean;

public class CarListAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; getView stores
     * it in the row's tag when it inflates the row and reads it back on reuse.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView company;
        public TextView stationName;
        public ImageView favorite;
        /**
         * Shows the 92 price for Danish stations and the ethanol price for Swedish ones.
         */
        public TextView price92;
        public TextView price95;
        /**
         * Also carries the 98 Plus price for Sweden and the CNG price when no petrol or diesel
         * string was set.
         */
        public TextView price98;
        /**
         * Also carries the LPG price when no petrol or diesel string was set.
         */
        public TextView priceDiesel;
        public TextView address;
        public TextView distance;
    }

    /**
     * Used for the inflater, string resources and the shared preferences that getView reads for
     * every row.
     */
    public final Context context;

    /**
     * Held by reference as passed to the constructor; getCount, getItem and getItemId all read
     * this list directly.
     */
    public final ArrayList<GasStation> cars;
    /**
     * Danish template bean fetched once in the constructor. The Danish branch of getView uses its
     * list prices and its brand checks isShellOrGoon, isUnoXOrBonus and isShellStation.
     */
    public final DanishPriceBean priceSource;

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    /**
     * Returns the index of the first element equal to the item at position. That index equals
     * position unless an equal station sits earlier in the list. A position at or past the end
     * gives -1 instead of throwing.
     */
    @Override
    public long getItemId(int position) {
        if (position < getCount())
            return cars.indexOf(cars.get(position));
        else
            return -1;
    }

    /**
     * Builds one row. Each price string starts empty and is filled only when its fuel is selected
     * in the preferences and the station offers it (for most fuels, a station with no flags also
     * counts). A fuel that is hidden or not offered leaves its text empty.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;

        // Only a new row is inflated and given a fresh holder; a recycled convertView already
        // carries its ViewHolder in the tag.
        if (convertView == null && mInflater != null) {
            rowView = mInflater.inflate(R.layout.list_car_item, parent, false);
            holder = new ViewHolder();
            holder.icon = rowView.findViewById(R.id.imageView1);
            holder.company = rowView.findViewById(R.id.textViewCompany);
            holder.stationName = rowView.findViewById(R.id.textViewStationName);
            holder.favorite = rowView.findViewById(R.id.imageViewFavorite);
            holder.price92 = rowView.findViewById(R.id.textViewBlyfri92);
            holder.price95 = rowView.findViewById(R.id.textViewBlyfri95);
            holder.price98 = rowView.findViewById(R.id.textViewBlyfri98);
            holder.priceDiesel = rowView.findViewById(R.id.textViewDiesel);
            holder.address = rowView.findViewById(R.id.textViewAddress);
            holder.distance = rowView.findViewById(R.id.textViewDistance);
            // Stored so that the else branch can cast it back when this row is recycled.
            rowView.setTag(holder);

        } else {
            // Assumes every convertView came from this adapter, because the tag is cast to
            // ViewHolder without a check.
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the station directly, so position must be valid here, unlike in getItemId.
        GasStation gs = cars.get(position);
        double b92 = 0.0;
        double b95 = 0.0;
        double b98 = 0.0;
        double bDiesel = 0.0;
        double bEthanol = 0.0;
        String rs92 = "";
        String rs95 = "";
        String rs98 = "";
        String rsDiesel = "";
        String rsLpg = "";
        // Shown where a fuel is offered but no positive price could be found.
        String def = context.getResources().getString(R.string.txt_detail_unknown_price);

        // Preference fuel card has to match the station fuel card discount
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
        // Card discounts on prices need this switch on as well as an active card; the card icon
        // next to the company name further down needs only the active card.
        boolean activeCard = sharedPref.getBoolean(context.getString(R.string.pref_fuelcard_key), false);
        Set<String> fuelTypePreference = sharedPref.getStringSet(context.getString(R.string.pref_fuel_type_key), null);
        // With no stored selection every key counts as selected. Key 1 gates the 92 slot, 2 the 95
        // slot, 4 the 98 slot, 8 diesel and 16 the Swedish ethanol price, which reuses the 92
        // slot.
        if (fuelTypePreference == null) {
            fuelTypePreference  = new HashSet<>(Arrays.asList("1","2","4","8","16"));
        }
        FuelCardRepository fuelCardRepository = FuelCardRepository.instance;
        // The repository is a shared singleton; cards are loaded whenever it reports a country
        // with no cards, and this check runs for every row drawn.
        if (fuelCardRepository.isAnyCountryEmpty())
            fuelCardRepository.loadCards(context);
        // Matches on the station's brand name and country code; a null result skips both the
        // discounts and the card icon.
        FuelCard fuelCard = fuelCardRepository.findCard(gs.name, gs.countryCode);

        // Get the fuel prices based on the current country and brand
        // (ISO 3166 numeric codes: 208 Denmark, 578 Norway, 752 Sweden)
        BasePriceBean priceBean = null;
        switch (gs.countryCode) {
            case 208:
                // Each fuel uses a reported value from this bean only when it is positive;
                // otherwise it falls back to the default bean.
                priceBean = gs.actualPrice;
                // Per-brand Danish defaults. If this is null, a fuel without a reported price
                // stays at 0 unless the template fallback further down applies.
                PriceBean defaultPriceBean = PriceTree.getInstance().findBean(Country.Denmark, gs.name);

                // Each flag records whether a positive reported price exists. It also decides
                // later whether a value from the default or list path gets the asterisk prefix.
                boolean ql92 = priceBean != null && ((PriceBeanDk) priceBean).blyfri92Price > 0;
                boolean ql95 = priceBean != null && ((PriceBeanDk) priceBean).blyfri95Price > 0;
                boolean ql98 = priceBean != null && ((PriceBeanDk) priceBean).blyfri98Price > 0;
                boolean qlDiesel = priceBean != null && ((PriceBeanDk) priceBean).dieselPrice > 0;
                boolean shellOrGoon = priceSource.isShellOrGoon(gs.name);
                boolean unoxOrBonus = priceSource.isUnoXOrBonus(gs.name);
                boolean shellStation = priceSource.isShellStation(gs.name, gs.address);
                // Defaults to true when unset. When it is off, template list prices, the template
                // fallback and the asterisk marking are all skipped.
                boolean listPrice = sharedPref.getBoolean(context.getString(R.string.pref_listprice_key), true);

                if (fuelTypePreference.contains("1")) {
                    holder.price92.setVisibility(View.VISIBLE);
                    // Handled when the station offers 92 or has no flags at all; otherwise rs92
                    // stays empty and counts as blank for the CNG and LPG fallback below.
                    if (gs.has92() || gs.flags == 0) {
                        // Resets the style first, because a recycled row may still carry the bold
                        // italic card style or an age colour from another station.
                        holder.price92.setTypeface(null, Typeface.NORMAL);
                        holder.price92.setTextColor(Color.BLACK);
                        b92 = 0;
                        if (ql92) {
                            b92 = ((PriceBeanDk) priceBean).blyfri92Price;
                            // The text colour follows the age of the reported price: hoursSince
                            // turns the stored time into hours, and colorForLevel maps those hours
                            // to a colour.
                            holder.price92.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanDk) priceBean).blyfri92Time)));

                        } else {
                            if (defaultPriceBean != null) {
                                b92 = ((DanishPriceBean)defaultPriceBean).getUnleaded92();
                                // For brands that isShellOrGoon matches, the template list price
                                // replaces the default price, with 0.10 added at stations that
                                // isShellStation matches. For example, a template price of 12.50
                                // becomes 12.60 there.
                                if (shellOrGoon && listPrice) {
                                    b92 = priceSource.getUnleaded92();
                                    if (shellStation) b92 += 0.10;
                                }
                                // Stations with hasFlag19 then get addBrandMarkup added on top,
                                // after any list-price override.
                                if (gs.hasFlag19()) b92 = addBrandMarkup(b92, gs.name, shellStation);
                            }
                        }
                        if (b92 > 0) {
                            // Discount example: a percent card with rate 0.05 turns 12.00 into
                            // 12.00 - 0.05 * 12.00 = 11.40, and a fixed card with value 0.50 turns
                            // it into 11.50. Bold italic marks a discounted price.
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.price92.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b92 -= fuelCard.getGasolineDiscountRate() * b92;
                                else
                                    b92 -= fuelCard.getGasolineDiscountValue();
                            }
                            // The asterisk marks a price taken from the default or list path
                            // rather than a report. It applies to brands matched by either
                            // template check, and only while list prices are on.
                            if (!ql92 && (shellOrGoon || unoxOrBonus) && listPrice) {
                                rs92 = String.format(Locale.getDefault(), "*%.2f", b92);
                            } else {
                                // Two decimals in the device locale, so 11.4 shows as 11.40, or as
                                // 11,40 in a locale that uses a decimal comma.
                                rs92 = String.format(Locale.getDefault(), "%.2f", b92);
                            }
                        } else {
                            // If neither a report nor the default bean gave a positive price,
                            // brands matched by isUnoXOrBonus still show the template list price.
                            // That price is starred and gets no card discount.
                            if (priceSource.getUnleaded92() > 0 && unoxOrBonus && listPrice) {
                                b92 = priceSource.getUnleaded92();
                                if (shellStation) b92 += 0.10;
                                rs92 = String.format(Locale.getDefault(), "*%.2f", b92);
                            } else {
                                rs92 = def;
                            }
                        }
                    }
                } else {
                    holder.price92.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("2")) {
                    holder.price95.setVisibility(View.VISIBLE);
                    // Uses the same gate as 92: the station offers 95 or has no flags at all.
                    if (gs.has95() || gs.getFlags() == 0) {
                        holder.price95.setTypeface(null, Typeface.NORMAL);
                        holder.price95.setTextColor(Color.BLACK);
                        b95 = 0;
                        if (ql95) {
                            b95 = ((PriceBeanDk) priceBean).getBlyfri95Price();
                            holder.price95.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanDk) priceBean).getBlyfri95Time())));

                        } else {
                            if (defaultPriceBean != null) {
                                b95 = ((DanishPriceBean)defaultPriceBean).getUnleaded95();
                                if (shellOrGoon && listPrice) {
                                    // For list-price brands, 95 takes the template's 95 price
                                    // directly, plus 0.10 at stations that isShellStation matches.
                                    b95 = priceSource.getUnleaded95();
                                    if (shellStation) b95 += 0.10;
                                }
                                if (gs.hasFlag19()) b95 = addBrandMarkup(b95, gs.name, shellStation);
                            }
                        }
                        if (b95 > 0) {
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.price95.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b95 -= fuelCard.getGasolineDiscountRate() * b95;
                                else
                                    b95 -= fuelCard.getGasolineDiscountValue();
                            }
                            if (!ql95 && (shellOrGoon || unoxOrBonus) && listPrice) {
                                rs95 = String.format(Locale.getDefault(), "*%.2f", b95);
                            } else {
                                rs95 = String.format(Locale.getDefault(), "%.2f", b95);
                            }
                        } else {
                            if (priceSource.getUnleaded95() > 0 && unoxOrBonus && listPrice) {
                                b95 = priceSource.getUnleaded95();
                                if (shellStation) b95 += 0.10;
                                rs95 = String.format(Locale.getDefault(), "*%.2f", b95);
                            } else {
                                rs95 = def;
                            }
                        }
                    }
                } else {
                    holder.price95.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("4")) {
                    holder.price98.setVisibility(View.VISIBLE);
                    // Unlike 92, 95 and diesel, the 98 slot is handled only when has98Plus is
                    // true, so a station with no flags leaves rs98 empty here.
                    if (gs.has98Plus()) {
                        holder.price98.setTypeface(null, Typeface.NORMAL);
                        holder.price98.setTextColor(Color.BLACK);
                        b98 = 0;
                        if (ql98) {
                            b98 = ((PriceBeanDk) priceBean).getBlyfri98Price();
                            holder.price98.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanDk) priceBean).getBlyfri98Time())));

                        } else {
                            if (defaultPriceBean != null) {
                                b98 = ((DanishPriceBean)defaultPriceBean).getUnleaded98();
                                if (shellOrGoon && listPrice) {
                                    // The 98 list price is derived as the template's 95 price plus
                                    // the default bean's 98-over-95 spread. For example, template
                                    // 95 of 13.00 with defaults of 13.80 and 12.90 gives 13.00 +
                                    // 0.90 = 13.90, or 14.00 at a station that isShellStation
                                    // matches.
                                    b98 = priceSource.getUnleaded95() + ((DanishPriceBean)defaultPriceBean).getUnleaded98() -
                                            ((DanishPriceBean)defaultPriceBean).getUnleaded95();
                                    if (shellStation) b98 += 0.10;
                                }
                                if (gs.hasFlag19()) b98 = addBrandMarkup(b98, gs.name, shellStation);
                            }
                        }
                        if (b98 > 0) {
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.price98.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b98 -= fuelCard.getGasolineDiscountRate() * b98;
                                else
                                    b98 -= fuelCard.getGasolineDiscountValue();
                            }
                            if (!ql98 && (shellOrGoon || unoxOrBonus) && listPrice) {
                                rs98 = String.format(Locale.getDefault(), "*%.2f", b98);
                            } else {
                                rs98 = String.format(Locale.getDefault(), "%.2f", b98);
                            }
                        } else {
                            // This fallback reads the template's own 98 price, not the derived
                            // spread used above.
                            if (priceSource.getUnleaded98() > 0 && unoxOrBonus && listPrice) {
                                b98 = priceSource.getUnleaded98();
                                if (shellStation) b98 += 0.10;
                                rs98 = String.format(Locale.getDefault(), "*%.2f", b98);
                            } else {
                                rs98 = def;
                            }
                        }
                    }
                } else {
                    holder.price98.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("8")) {
                    holder.priceDiesel.setVisibility(View.VISIBLE);
                    if (gs.hasDiesel() || gs.getFlags() == 0) {
                        holder.priceDiesel.setTypeface(null, Typeface.NORMAL);
                        holder.priceDiesel.setTextColor(Color.BLACK);
                        bDiesel = 0;
                        if (qlDiesel) {
                            bDiesel = ((PriceBeanDk) priceBean).getDieselPrice();
                            holder.priceDiesel.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanDk) priceBean).getDieselTime())));

                        } else {
                            if (defaultPriceBean != null) {
                                bDiesel = ((DanishPriceBean)defaultPriceBean).getDiesel();
                                if (shellOrGoon && listPrice) {
                                    bDiesel = priceSource.getDiesel();
                                    if (shellStation) bDiesel += 0.10;
                                }
                                if (gs.hasFlag19()) bDiesel = addBrandMarkup(bDiesel, gs.name, shellStation);
                            }
                        }
                        if (bDiesel > 0) {
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.priceDiesel.setTypeface(null, Typeface.BOLD_ITALIC);
                                // Diesel picks a percent or fixed discount by looking for a
                                // percent sign in the card's dieselDiscount text, while gasoline
                                // asks isGasolineDiscountPercent.
                                if (fuelCard.dieselDiscount.contains("%"))
                                    bDiesel -= fuelCard.getDieselDiscountRate() * bDiesel;
                                else
                                    bDiesel -= fuelCard.getDieselDiscountValue();
                            }
                            if (!qlDiesel && (shellOrGoon || unoxOrBonus) && listPrice) {
                                rsDiesel = String.format(Locale.getDefault(), "*%.2f", bDiesel);
                            } else {
                                rsDiesel = String.format(Locale.getDefault(), "%.2f", bDiesel);
                            }
                        } else {
                            if (priceSource.getDiesel() > 0 && unoxOrBonus && listPrice) {
                                bDiesel = priceSource.getDiesel();
                                if (shellStation) bDiesel += 0.10;
                                rsDiesel = String.format(Locale.getDefault(), "*%.2f", bDiesel);
                            } else {
                                rsDiesel = def;
                            }
                        }
                    }
                } else {
                    holder.priceDiesel.setVisibility(View.GONE);
                }
                break;

            // Norway shows only 95, 98 and diesel: the reported price when positive, else the
            // Norwegian default, then the card discount. There is no list price, brand markup or
            // asterisk.
            case 578:
                priceBean = gs.actualPrice;
                // Assigns the variable declared under case 208; all cases of a switch share one
                // scope, so later cases can reuse it once they assign it.
                defaultPriceBean = PriceTree.getInstance().findBean(Country.Norway, gs.name);

                if (fuelTypePreference.contains("2")) {
                    holder.price95.setVisibility(View.VISIBLE);
                    if (gs.has95() || gs.flags == 0) {
                        holder.price95.setVisibility(View.VISIBLE);
                        holder.price95.setTypeface(null, Typeface.NORMAL);
                        holder.price95.setTextColor(Color.BLACK);
                        b95 = 0;
                        // A reported price counts only when positive. Zero or a missing bean falls
                        // back to the default; if that is also null, b95 stays 0 and the
                        // unknown-price text is shown.
                        if (priceBean != null && ((PriceBeanNo)priceBean).blyfri95Price > 0) {
                            b95 = ((PriceBeanNo)priceBean).blyfri95Price;
                            holder.price95.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanNo) priceBean).blyfri95Time)));

                        } else if (defaultPriceBean != null) {
                            b95 = ((NorwegianPriceBean)defaultPriceBean).unleaded95;
                        }
                        if (b95 > 0) {
                            if (fuelCard != null && fuelCard.active && activeCard) {
                                holder.price95.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b95 -= fuelCard.getGasolineDiscountRate() * b95;
                                else
                                    b95 -= fuelCard.getGasolineDiscountValue();
                            }
                            rs95 = String.format(Locale.getDefault(), "%.2f", b95);
                        } else {
                            rs95 = def;
                        }
                    }
                } else {
                    holder.price95.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("4")) {
                    holder.price98.setVisibility(View.VISIBLE);
                    if (gs.has98Plus() || gs.flags == 0) {
                        holder.price98.setTypeface(null, Typeface.NORMAL);
                        holder.price98.setTextColor(Color.BLACK);
                        b98 = 0;
                        if (priceBean != null && ((PriceBeanNo)priceBean).blyfri98Price > 0) {
                            b98 = ((PriceBeanNo)priceBean).blyfri98Price;
                            holder.price98.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanNo) priceBean).blyfri98Time)));

                        } else if (defaultPriceBean != null) {
                            b98 = ((NorwegianPriceBean)defaultPriceBean).unleaded98;
                        }
                        if (b98 > 0) {
                            if (fuelCard != null && fuelCard.active && activeCard) {
                                holder.price98.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b98 -= fuelCard.getGasolineDiscountRate() * b98;
                                else
                                    b98 -= fuelCard.getGasolineDiscountValue();
                            }
                            rs98 = String.format(Locale.getDefault(), "%.2f", b98);
                        } else {
                            rs98 = def;
                        }
                    }
                } else {
                    holder.price98.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("8")) {
                    holder.priceDiesel.setVisibility(View.VISIBLE);
                    if (gs.hasDiesel() || gs.flags == 0) {
                        holder.priceDiesel.setTypeface(null, Typeface.NORMAL);
                        holder.priceDiesel.setTextColor(Color.BLACK);
                        bDiesel = 0;
                        if (priceBean != null && ((PriceBeanNo)priceBean).dieselPrice > 0) {
                            bDiesel = ((PriceBeanNo)priceBean).dieselPrice;
                            holder.priceDiesel.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanNo) priceBean).dieselTime)));
                        } else if (defaultPriceBean != null) {
                            bDiesel = ((NorwegianPriceBean)defaultPriceBean).diesel;
                        }
                        if (bDiesel > 0) {
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.priceDiesel.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.dieselDiscount.contains("%"))
                                    bDiesel -= fuelCard.getDieselDiscountRate() * bDiesel;
                                else
                                    bDiesel -= fuelCard.getDieselDiscountValue();
                            }
                            rsDiesel = String.format(Locale.getDefault(), "%.2f", bDiesel);
                        } else {
                            rsDiesel = def;
                        }
                    }
                } else {
                    holder.priceDiesel.setVisibility(View.GONE);
                }
                break;
            // Sweden keeps the report-then-default order for 95, 98 and diesel and adds 98 Plus
            // and ethanol, with no list prices, markups or asterisk.
            case 752:
                priceBean = gs.actualPrice;
                defaultPriceBean = PriceTree.getInstance().findBean(Country.Sweden, gs.name);

                if (fuelTypePreference.contains("2")) {
                    holder.price95.setVisibility(View.VISIBLE);
                    if (gs.has95() || gs.flags == 0) {
                        holder.price95.setTypeface(null, Typeface.NORMAL);
                        holder.price95.setTextColor(Color.BLACK);
                        b95 = 0;
                        if (priceBean != null && ((PriceBeanSe)priceBean).blyfri95Price > 0) {
                            b95 = ((PriceBeanSe)priceBean).blyfri95Price;
                            holder.price95.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanSe) priceBean).blyfri95Time)));

                        } else if (defaultPriceBean != null) {
                            b95 = ((SwedishPriceBean)defaultPriceBean).unleaded95;
                        }
                        if (b95 > 0) {
                            if (fuelCard != null && fuelCard.active && activeCard) {
                                holder.price95.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b95 -= fuelCard.getGasolineDiscountRate() * b95;
                                else
                                    b95 -= fuelCard.getGasolineDiscountValue();
                            }
                            rs95 = String.format(Locale.getDefault(), "%.2f", b95);
                        } else {
                            rs95 = def;
                        }
                    }
                } else {
                    holder.price95.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("4")) {
                    holder.price98.setVisibility(View.VISIBLE);
                    // Both grades share the one 98 slot. A station offering 98 always uses the 98
                    // fields, and only a station with 98 Plus but no 98 uses the 98 Plus fields.
                    // Stations with no flags are not handled here.
                    if (gs.has98() || gs.has98Plus()) {
                        holder.price98.setTypeface(null, Typeface.NORMAL);
                        holder.price98.setTextColor(Color.BLACK);
                        b98 = 0;
                        if (gs.has98()) {
                            if (priceBean != null && ((PriceBeanSe)priceBean).blyfri98Price > 0) {
                                b98 = ((PriceBeanSe)priceBean).blyfri98Price;
                                holder.price98.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanSe) priceBean).blyfri98Time)));

                            } else if (defaultPriceBean != null) {
                                b98 = ((SwedishPriceBean)defaultPriceBean).unleaded98;
                            }
                        } else if (gs.has98Plus()) {
                            if (priceBean != null && ((PriceBeanSe)priceBean).blyfri98PlusPrice > 0) {
                                b98 = ((PriceBeanSe)priceBean).blyfri98PlusPrice;
                                holder.price98.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanSe) priceBean).blyfri98PlusTime)));

                            } else if (defaultPriceBean != null) {
                                b98 = ((SwedishPriceBean)defaultPriceBean).unleaded98Plus;
                            }
                        }
                        if (b98 > 0) {
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.price98.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.isGasolineDiscountPercent())
                                    b98 -= fuelCard.getGasolineDiscountRate() * b98;
                                else
                                    b98 -= fuelCard.getGasolineDiscountValue();
                            }
                            rs98 = String.format(Locale.getDefault(), "%.2f", b98);
                        } else {
                            rs98 = def;
                        }
                    }
                } else {
                    holder.price98.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("8")) {
                    holder.priceDiesel.setVisibility(View.VISIBLE);
                    if (gs.hasDiesel() || gs.flags == 0) {
                        holder.priceDiesel.setTypeface(null, Typeface.NORMAL);
                        holder.priceDiesel.setTextColor(Color.BLACK);
                        bDiesel = 0;
                        if (priceBean != null && ((PriceBeanSe)priceBean).dieselPrice > 0) {
                            bDiesel = ((PriceBeanSe)priceBean).getDieselPrice();
                            holder.priceDiesel.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanSe) priceBean).getDieselTime())));
                        } else if (defaultPriceBean != null) {
                            bDiesel = ((SwedishPriceBean)defaultPriceBean).diesel;
                        }
                        if (bDiesel > 0) {
                            if (fuelCard != null && fuelCard.isActive() && activeCard) {
                                holder.priceDiesel.setTypeface(null, Typeface.BOLD_ITALIC);
                                if (fuelCard.dieselDiscount.contains("%"))
                                    bDiesel -= fuelCard.getDieselDiscountRate() * bDiesel;
                                else
                                    bDiesel -= fuelCard.getDieselDiscountValue();
                            }
                            rsDiesel = String.format(Locale.getDefault(), "%.2f", bDiesel);
                        } else {
                            rsDiesel = def;
                        }
                    }
                } else {
                    holder.priceDiesel.setVisibility(View.GONE);
                }
                if (fuelTypePreference.contains("16")) {
                    holder.price92.setVisibility(View.VISIBLE);
                    // testBit(4) is true when flags has the 16 bit set; for example, flags 18 (16
                    // + 2) passes and flags 15 does not.
                    if ((BigInteger.valueOf(gs.flags).testBit(4)) || gs.getFlags() == 0) {
                        holder.price92.setTypeface(null, Typeface.NORMAL);
                        // Ethanol text is blue rather than black unless a reported price replaces
                        // it with an age colour.
                        holder.price92.setTextColor(Color.BLUE);
                        bEthanol = 0;
                        if (priceBean != null && ((PriceBeanSe)priceBean).getEtanolPrice() > 0) {
                            bEthanol = ((PriceBeanSe)priceBean).getEtanolPrice();
                            holder.price92.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(((PriceBeanSe) priceBean).getEtanolTime())));
                        } else if (defaultPriceBean != null) {
                            bEthanol = ((SwedishPriceBean)defaultPriceBean).getEthanol();
                        }
                        // Ethanol gets no card discount, and it is written into rs92 so the 92
                        // view shows it.
                        if (bEthanol > 0) {
                            rs92 = String.format(Locale.getDefault(), "%.2f", bEthanol);
                        } else {
                            rs92 = def;
                        }
                    }
                } else {
                    holder.price92.setVisibility(View.GONE);
                }
                break;

            // Any other country code leaves every price string empty, which makes blanks true
            // below.
            default:
                break;
        }

        // Show CNG or LPG prices when no petrol or diesel price is shown
        boolean blanks = rs92.length() == 0 && rs95.length() == 0 && rs98.length() == 0 && rsDiesel.length() == 0;
        // CNG takes the 98 slot. blanks is computed before this point, so filling rs98 here does
        // not block the LPG check below.
        if (gs.hasCng() && blanks) {
            holder.price98.setVisibility(View.VISIBLE);
            holder.price98.setTypeface(null, Typeface.NORMAL);
            if (priceBean != null && priceBean.getCngPrice() > 0) {
                holder.price98.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(priceBean.getCngTime())));
                rs98 = String.format(Locale.getDefault(), "%.2f", priceBean.getCngPrice());
            } else {
                holder.price98.setTextColor(Color.BLACK);
                rs98 = def;
            }
        }
        // LPG takes the diesel slot through rsLpg. In every other case rsLpg copies the diesel
        // string, because rsLpg is the only string written to the diesel view.
        if (gs.hasLpg() && blanks) {
            holder.priceDiesel.setVisibility(View.VISIBLE);
            holder.priceDiesel.setTypeface(null, Typeface.NORMAL);
            holder.priceDiesel.setTextColor(Color.BLACK);
            if (priceBean != null && priceBean.getLpgPrice() > 0) {
                holder.priceDiesel.setTextColor(priceBean.colorForLevel(priceBean.hoursSince(priceBean.getLpgTime())));
                rsLpg = String.format(Locale.getDefault(), "%.2f", priceBean.getLpgPrice());
            } else {
                holder.priceDiesel.setTextColor(Color.BLACK);
                rsLpg = def;
            }
        } else {
            rsLpg = rsDiesel;
        }
        // The brand icon is looked up by station name through the shared StationFragment instance.
        holder.icon.setImageResource(StationFragment.INSTANCE.getBrandIcon(gs.name));
        holder.company.setText(gs.name.trim());
        // The card icon and bold italic name need only an active card; the fuel card preference
        // that gates discounts is not checked here.
        if (fuelCard != null && fuelCard.active) {
            holder.company.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_credit_card_24, 0, 0, 0);
            holder.company.setTypeface(null, Typeface.BOLD_ITALIC);
        } else {
            holder.company.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.company.setTypeface(null, Typeface.BOLD);
        }
        holder.stationName.setText(gs.address);
        holder.price92.setText(rs92);
        holder.price95.setText(rs95);
        holder.price98.setText(rs98);
        holder.priceDiesel.setText(rsLpg);
        // Renders as "City, 1234 Region", with the zip code printed as an integer by %d.
        String address = gs.city + String.format(Locale.getDefault(), ", %d ", gs.zipCode)+ gs.region;
        holder.address.setText(address);
        // One decimal in the device locale, so 3.456 becomes "3.5 km", or "3,5 km" in a locale
        // that uses a decimal comma.
        holder.distance.setText(String.format(Locale.getDefault(), "%.1f km", gs.distance));
        // Favourites are stored as station ids in string form, so the check below compares against
        // String.valueOf(getStationId()).
        Set<String> list = sharedPref.getStringSet(context.getString(R.string.pref_key_favorite), null);

        // A row that is no favourite, also when none are stored, clears the heart a recycled row
        // may carry.
        if (list != null && list.contains(String.valueOf(gs.getStationId()))) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_baseline_favorite_24);
            // The heart is sized to one line height of the station name and tinted before it is
            // set.
            int lh = holder.stationName.getLineHeight();
            d.setBounds(0, 0, lh, lh);
            DrawableCompat.setTint(d, ContextCompat.getColor(context, R.color.DodgerBlue));
            holder.favorite.setImageDrawable(d);
        } else holder.favorite.setImageResource(android.R.color.transparent);
        return rowView;
    }

    public CarListAdapter(final Context context, final ArrayList<GasStation> cars) {
        super();
        this.context = context;
        this.cars = cars;
        // Fetched once at construction and cast to DanishPriceBean. The Danish branch of getView
        // calls methods on it, so it must be non-null whenever a Danish station is shown.
        this.priceSource = (DanishPriceBean) PriceTree.getInstance().findBean(Country.Denmark, "Template");
    }

    /**
     * Adds a fixed amount by brand name. Q8 gets 1.2; Shell gets 1.2 when shell is true and
     * otherwise falls through to F24's 0.4; any other brand is returned unchanged. For example,
     * Shell with shell false turns 12.00 into 12.40. A null brand makes the switch throw
     * NullPointerException.
     */
    public final double addBrandMarkup(final double price, final String brand, final boolean shell) {
        switch (brand) {
            case "Q8":
                return price + 1.2;
            case "Shell":
                if (shell) return price + 1.2;
                // otherwise falls through to the F24 markup
            case "F24":
                return price + 0.4;
            default:
                return price;
        }
    }

    @Override
    public int getCount() {
        // getItemId compares positions against this count to return -1 for positions past the end.
        return cars.size();
    }

}
