/*
 * Static helpers for the game's Android screens: hiding the keyboard, caching character images,
 * and formatting times, prices and percentages as display strings. They also look up generated
 * resource ids by field name through reflection, copy bean properties between objects, and fill
 * views from parallel arrays. State is shared through static fields: four lazily filled id caches,
 * a lazily loaded day suffix, and one number formatter that both price methods reconfigure on
 * every call. No method depends on another being called first.
 */
package com.ixrelin.heroiclegends.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.views.widget.CharacterChatItemView;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;
import com.ixrelin.heroiclegends.views.widget.FontTextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class Utils {
    /**
     * Day suffix read from resources the first time a duration of at least one day is formatted,
     * then reused by both time formatters.
     */
    private static String DAY_INITIAL;
    /**
     * Name-to-id caches for the reflection lookups below. They live as long as the process, and
     * only successful lookups are stored, so a missing name is looked up again on each call.
     */
    private static HashMap<String, Integer> soundRefCache = new HashMap<String, Integer>();
    private static HashMap<String, Integer> drawableRefCache = new HashMap<String, Integer>();
    private static HashMap<String, Integer> stringRefCache = new HashMap<String, Integer>();
    private static HashMap<String, Integer> pluralRefCache = new HashMap<String, Integer>();

    public static void hideSoftKeyboard(Context context, View v) {
        // Any failure, such as a null view or a missing service, is swallowed so callers never see
        // an exception; flag 0 means no special hide options.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception exc) {
        }
    }

    /**
     * Returns the bitmap stored in the ImageCache singleton under the view's memory key, or null
     * when the key is absent.
     */
    public static Bitmap getCharacFromCache(CharacterListItemView characterListItemView) {
        return ImageCache.getInstance().contains(characterListItemView.getMemoryKey()) ?
                ImageCache.getInstance().getBitmapFromMemCache(characterListItemView.getMemoryKey()) : null;
    }

    public static void addCharacInCache(CharacterListItemView characterListItemView, Bitmap b) {
        ImageCache.getInstance().addBitmapToMemoryCache(characterListItemView.getMemoryKey(), b);
    }
    
    /**
     * Same lookup as for list items, keyed by the chat item's memory key.
     */
    public static Bitmap getCharacChatFromCache(CharacterChatItemView characterChatItemView) {
        return ImageCache.getInstance().contains(characterChatItemView.getMemoryKey()) ?
                ImageCache.getInstance().getBitmapFromMemCache(characterChatItemView.getMemoryKey()) : null;
    }

    public static void addCharacChatInCache(CharacterChatItemView characterChatItemView, Bitmap b) {
        ImageCache.getInstance().addBitmapToMemoryCache(characterChatItemView.getMemoryKey(), b);
    }
    
    /**
     * Reads the static int field called name from R.drawable, so the argument must match a
     * drawable file name exactly.
     */
    public static int getDrawableByName(String name) {
        if (drawableRefCache.containsKey(name)) {
            return drawableRefCache.get(name);
        }
        // Fallback returned when the field is missing or reflection fails; this result is not
        // cached.
        int res = R.drawable.transparent;
        try {
            Class<R.drawable> id = R.drawable.class;
            Field field = id.getField(name);
            res = field.getInt(null);
            drawableRefCache.put(name, res);
        } catch (Exception e) {
        }
        return res;
    }
    
    public static int getRawByName(String name) {
        if (soundRefCache.containsKey(name)) {
            return soundRefCache.get(name);
        }
        // 0 is returned for a missing raw resource, so callers must check for 0 before using the
        // id.
        int res = 0;
        try {
            Class<R.raw> id = R.raw.class;
            Field field = id.getField(name);
            res = field.getInt(null);
            soundRefCache.put(name, res);
        } catch (Exception e) {
        }
        return res;
    }    
    
    /**
     * Builds a centred header in the HeaderExplanationText style and the VLAADEREN font, adds it
     * to the list and returns it so the caller can change its text later.
     */
    public static TextView addHeaderListText(Context context, String text, ListView lv) {
        FontTextView headerList = new FontTextView(context);
        headerList.setText(text);
        headerList.setTextAppearance(context, R.style.HeaderExplanationText);
        headerList.setGravity(Gravity.CENTER_HORIZONTAL);
        Typeface typeface = FontUtils.getTypeFace(context, FontUtils.VLAADEREN);
        headerList.setTypeface(typeface);
        lv.addHeaderView(headerList);
        return headerList;
    }

    /**
     * Resolves a string resource id by field name, falling back to R.string.empty when no such
     * field exists.
     */
    public static int getTextByName(String name) {
        int res = R.string.empty;
        try {
            if (stringRefCache.containsKey(name)) {
                return stringRefCache.get(name);
            }
            Class<R.string> id = R.string.class;
            Field field = id.getField(name);
            res = field.getInt(null);
            stringRefCache.put(name, res);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Looks in R.plurals but keeps the cache separate from strings; on a miss it returns
     * R.string.empty.
     */
    public static int getPluralByName(String name) {
        int res = R.string.empty;
        try {
            if (pluralRefCache.containsKey(name)) {
                return pluralRefCache.get(name);
            }
            Class<R.plurals> id = R.plurals.class;
            Field field = id.getField(name);
            res = field.getInt(null);
            pluralRefCache.put(name, res);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Same lookup and cache as getTextByName, except that a missing name yields 0 instead of
     * R.string.empty.
     */
    public static int getTextPluralByName(String name) {
        int res = 0;
        try {
            if (stringRefCache.containsKey(name)) {
                return stringRefCache.get(name);
            }
            Class<R.string> id = R.string.class;
            Field field = id.getField(name);
            res = field.getInt(null);
            stringRefCache.put(name, res);
        } catch (Exception e) {
        }
        return res;
    }
    
    /**
     * Copies every property, null values included.
     */
    public static void copy(Object srcObject, Object targetObject) {
        copy(srcObject, targetObject, true);
    }

    /**
     * For each field declared on the source class, reads it through its public getter and passes
     * the value to every method named as the matching setter on the target. A getter or setter
     * that cannot be found or called is logged and skipped, so a partial copy is possible.
     */
    @SuppressWarnings("unchecked")
    public static void copy(Object srcObject, Object targetObject, boolean copyNullValue) {
        Class srcClass = srcObject.getClass();
        Class desClass = targetObject.getClass();
        // Only fields declared directly on each class are seen; inherited fields and inherited
        // setters are not copied.
        Field[] fieldList = srcClass.getDeclaredFields();
        Method[] targetMethodList = desClass.getDeclaredMethods();
        for (int i = 0; i < fieldList.length; i++) {
            Field fld = fieldList[i];
            String fieldName = fld.getName();
            // Skips compiler-generated outer-instance fields such as this$0, which have no getter.
            if (fieldName.startsWith("this")) {
                continue;
            }
            // A field named level becomes getLevel and setLevel; a boolean read through an isX
            // getter is not found and is skipped.
            String srcGetterName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            String targetSetterName = "set" + srcGetterName.substring(3);
            try {
                Method srcGetterMethod = srcClass.getMethod(srcGetterName);
                // Android calls a public getter of a non-public reply class as it is; the JVM
                // asks for this first.
                srcGetterMethod.setAccessible(true);

                // Every method with the setter's name is tried, so an overload with the wrong
                // parameter type raises IllegalArgumentException, which is logged.
                for (Method method : targetMethodList) {
                    if (method.getName().equals(targetSetterName)) {
                        try {
                            Object value = srcGetterMethod.invoke(srcObject);
                            // With copyNullValue false, a null getter result leaves the target's
                            // value unchanged; primitive values are boxed and never null.
                            if (copyNullValue || value != null) {
                                method.invoke(targetObject, value);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits seconds into days, hours, minutes and seconds. For example, 90061 gives day 1 and a
     * remainder of 3661, so hour 1, minutes 1, seconds 1, which formats as 1 plus the day suffix
     * and "01:01:01".
     */
    public static String formatTime(Context context, int totalSeconds) {
        int day = (int) (totalSeconds / (3600.0f * 24.0f));

        int hour = (int) (((float) totalSeconds - day * 3600 * 24) / 3600.0f);
        int minutes = (int) ((totalSeconds - day * 3600 * 24 - hour * 3600) / 60.0f);
        int seconds = totalSeconds - day * 3600 * 24 - hour * 3600 - minutes * 60;
        String hms = String.format("%02d:%02d:%02d", hour, minutes, seconds);
        if (day > 0) {
            if (DAY_INITIAL == null) {
                DAY_INITIAL = context.getString(R.string.day_initial);
            }
            hms = day + DAY_INITIAL + " " + hms;
        }
        return hms;
    }

    /**
     * Like formatTime but drops seconds: 5400 gives "01:30", while 7200 has zero minutes and gives
     * "02H".
     */
    public static String formatTimeHour(Context context, int totalSeconds) {
        int day = (int) (totalSeconds / (3600.0f * 24.0f));

        int hour = (int) (((float) totalSeconds - day * 3600 * 24) / 3600.0f);
        int minutes = (int) ((totalSeconds - day * 3600 * 24 - hour * 3600) / 60.0f);

        String hms;
        if (minutes > 0) {
            hms = String.format("%02d:%02d", hour, minutes);
        } else {
            hms = String.format("%02dH", hour);
        }
        if (day > 0) {
            if (DAY_INITIAL == null) {
                DAY_INITIAL = context.getString(R.string.day_initial);
            }
            hms = day + DAY_INITIAL + " " + hms;
        }
        return hms;
    }

    /**
     * now and time are in seconds. The largest whole unit wins: a gap of 7200 gives 0 days, then 2
     * hours, and the hours_ago plural with 2. A zero or negative gap falls through to the "now"
     * string.
     */
    public static String formatTimeAgo(Context context, long now, long time) {
        int diffInDays = (int) ((now - time) / 86400);
        if (diffInDays > 0) {
            return context.getResources().getQuantityString(R.plurals.days_ago, diffInDays, diffInDays);
        }
        int diffInHours = (int) ((now - time) / 3600);
        if (diffInHours > 0) {
            return context.getResources().getQuantityString(R.plurals.hours_ago, diffInHours, diffInHours);
        }
        int diffInMinutes = (int) ((now - time) / 60);
        if (diffInMinutes > 0) {
            return context.getResources().getQuantityString(R.plurals.minutes_ago, diffInMinutes, diffInMinutes);
        }
        return context.getResources().getString(R.string.now);
    }

    /**
     * Values above 1000 are offsets shown as percentages: 1150 gives "150%", while 1000 or less is
     * printed as the plain number.
     */
    public static String getDeltaValue(int value) {
        return value > 1000 ? (value - 1000) + "%" : value + "";
    }

    /**
     * Shared by formatPrice and formatPriceExtended. Each call sets the maximum fraction digits
     * before formatting, so neither depends on the other's last setting.
     */
    private static NumberFormat formatter;

    public static String formatPrice(long money) {
        // Built once from the default locale's currency format with an empty currency symbol, so
        // grouping and decimal marks follow the locale.
        if (formatter == null) {
            formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
            DecimalFormatSymbols sym = ((DecimalFormat) formatter).getDecimalFormatSymbols();
            sym.setCurrencySymbol("");
            ((DecimalFormat) formatter).setDecimalFormatSymbols(sym);
        }
        String s;
        // Below one million the amount is shown whole; from one million up it is scaled down and
        // given an "m" suffix.
        if (money < 1000000) {
            formatter.setMaximumFractionDigits(0);
            s = formatter.format(money);
            // Keeps only digits, "m", dots and commas, which removes locale spacing and any other
            // leftover symbol characters.
            s = s.toString().replaceAll("[^\\dm\\.\\,]|_", "");
        } else {
            float million = (money / 1000000.0f);
            int frac = 2;
            // The fraction count shrinks as the number grows: 150,000,000 gives 150 million, which
            // is above 100, so one fraction digit.
            if (million >= 1000) {
                frac = 0;
            } else if (million > 100) {
                frac = 1;
            }
            formatter.setMaximumFractionDigits(frac);
            s = formatter.format(million) + "m";
            s = s.toString().replaceAll("[^\\dm\\.\\,]|_", "");
        }

        return s;
    }

    /**
     * Applies a discount picked by a single promo character; any other character returns the price
     * unchanged.
     */
    public static float getAdjustedPrice(float price, char promo) {
        // Promo '5' rounds the price up by 0.01, takes off 1 when the result is not a multiple of
        // 2, halves it and subtracts 0.01 again. The whole sequence runs on float arithmetic.
        if (promo == '5') {
            price += 0.01f;
            if (price % 2 != 0) {
                price -= 1f;
            }
            price = price / 2 - 0.01f;
        } else if (promo == '4') {
            // Promo '4' takes 40% off the rounded-up price: about 9.99 becomes 10, then 6, then
            // about 5.99.
            price += 0.01f;
            price = price - (0.4f * price) - 0.01f;
        } else if (promo == '3') {
            // Promo '3' maps only these three exact float values; any other price passes through
            // unchanged.
            if (price == 9.99f) {
                price = 6.99f;
            } else if (price == 2.99f) {
                price = 1.99f;
            } else if (price == 24.99f) {
                price = 16.99f;
            }
        }
        return price;
    }

    /**
     * Like formatPrice, but adds a thousands tier with one fraction digit.
     */
    public static String formatPriceExtended(long money) {
        if (formatter == null) {
            formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
            DecimalFormatSymbols sym = ((DecimalFormat) formatter).getDecimalFormatSymbols();
            sym.setCurrencySymbol("");
            ((DecimalFormat) formatter).setDecimalFormatSymbols(sym);
        }
        String s;
        if (money < 1000) {
            formatter.setMaximumFractionDigits(0);
            s = formatter.format(money);
            s = s.toString().replaceAll("[^\\dm\\.\\,]|_", "");
        } else if (money < 1000000) {
            // 1500 gives 1.5 and, after the suffix, a string such as "1.5k", with separators taken
            // from the default locale.
            float kilos = (money / 1000.0f);
            formatter.setMaximumFractionDigits(1);
            s = formatter.format(kilos) + "k";
            // Unlike the other branches, this filter also keeps "k" so the suffix survives.
            s = s.toString().replaceAll("[^\\dmk\\.\\,]|_", "");
        } else {
            float million = (money / 1000000.0f);
            int frac = 2;
            if (million >= 1000) {
                frac = 0;
            } else if (million > 100) {
                frac = 1;
            }
            formatter.setMaximumFractionDigits(frac);
            s = formatter.format(million) + "m";
            s = s.toString().replaceAll("[^\\dm\\.\\,]|_", "");
        }

        return s;
    }

    /**
     * ids and text are parallel arrays; text must be at least as long as ids, and every id must
     * name a TextView inside v.
     */
    public static void mapText(View v, int[] ids, String[] text) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) v.findViewById(ids[i])).setText(text[i]);
        }
    }

    /**
     * Sets each TextView's text from the same index of the text array, which must be at least as
     * long as tvs.
     */
    public static void mapText(TextView[] tvs, String[] text) {
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setText(text[i]);
        }
    }

    public static void mapImage(View v, int[] ids, int[] resourceIds) {
        for (int i = 0; i < ids.length; i++) {
            ((ImageView) v.findViewById(ids[i])).setImageResource(resourceIds[i]);
        }
    }

    /**
     * Each name is resolved with getDrawableByName, so an unknown name shows the transparent
     * drawable.
     */
    public static void mapImage(View v, int[] ids, String[] resourceNames) {
        for (int i = 0; i < ids.length; i++) {
            ((ImageView) v.findViewById(ids[i])).setImageResource(getDrawableByName(resourceNames[i]));
        }
    }

    /**
     * Turns each '|' into a line break, so "A|B" becomes "A" and "B" on two lines.
     */
    public static CharSequence crText(String name) {
        return name.replaceAll("\\|", "\\\n");
    }
    
    /**
     * Replaces any page-change listener already set on the pager.
     */
    public static void forcePriorityToPager(final ViewPager pager) {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the pager scrolls, its parent is asked not to take over the touch gesture,
                // and the platform passes that request on to the ancestors above.
                pager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
