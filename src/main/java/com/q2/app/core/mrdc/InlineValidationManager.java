package com.q2.app.core.mrdc;

import android.content.Context;

import com.q2.app.core.R;
import com.q2.app.ws.models.RdcConfigurationEntity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Checks an entered deposit amount against the limits in the deposit configuration, before
 * anything is sent to the server.
 */
public class InlineValidationManager {

    private final RdcConfigurationEntity config;

    public InlineValidationManager(RdcConfigurationEntity config) {
        this.config = config;
    }

    /**
     * Returns "" when the amount is within every limit; otherwise the message of the first limit
     * exceeded, checked in order: per item, then the remaining calendar-day, day, week and month
     * amounts. Example: with ItemAmt 1000, an amount of 1500 gives the item limit message with
     * "$1,000.00".
     */
    public String getInlineValidationMessage(Context context, double amount) {
        // An ItemAmt of 0 or less means no per-item limit. Every comparison is strict, so an
        // amount equal to a limit passes.
        if (config.ItemAmt > 0 && amount > config.ItemAmt) {
            return limitMessage(context, R.string._t_mob_rdc_limit_rem_amount_item, config.ItemAmt);
        }

        // The two arrays are read in parallel: entry i of the limits goes with entry i of the
        // messages. Their order also decides which message is shown when several limits are
        // exceeded.
        String[] remainingLimits = {config.CalDailyAmtRemain, config.DailyAmtRemain, config.WeeklyAmtRemain, config.MonthlyAmtRemain};
        int[] remainingMessages = {R.string._t_mob_rdc_limit_rem_amount_cal_day, R.string._t_mob_rdc_limit_rem_amount_day,
                R.string._t_mob_rdc_limit_rem_amount_week, R.string._t_mob_rdc_limit_rem_amount_month};
        for (int i = 0; i < remainingLimits.length; i++) {
            // Empty or non-numeric limits are not enforced here; the server still checks them.
            if (remainingLimits[i] == null || remainingLimits[i].isEmpty()) {
                continue;
            }
            try {
                double limit = Double.parseDouble(remainingLimits[i]);
                if (amount > limit) {
                    return limitMessage(context, remainingMessages[i], limit);
                }
            } catch (NumberFormatException e) {
                // not a number: no inline check for this limit
            }
        }
        return "";
    }

    private String limitMessage(Context context, int resId, double limit) {
        // The limit is always shown as US dollars, whatever the device locale; 250.5 becomes
        // "$250.50".
        return context.getString(resId) + " " + NumberFormat.getCurrencyInstance(new Locale("en", "US")).format(limit);
    }
}
