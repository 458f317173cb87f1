// Stand-in for Facebook app events (an ad service): a purchase event is written as a log line
// (tag "AppEventsLogger") with its amount and currency instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("AppEventsLogger", "purchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode());
    }
}
