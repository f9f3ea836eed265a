/*
 * Exercises the deposit validator through one config object that the test keeps changing after
 * handing it to setConfig, so each result reflects the fields as they are at the moment of the
 * call. The tests cover the limit texts and the order in which limits are chosen, inline amount
 * checks, and field errors returned by the server, which apply only after
 * setPostSubmitState(true). They also cover decoding a submission response from its Base64 form
 * config. clear() runs after each test so config and errors do not carry into the next.
 */
package com.q2.app.core.mrdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.q2.app.core.mrdc.MrdcValidator.DepositErrorType;
import com.q2.app.ws.models.RdcAdapterResponseEntity;
import com.q2.app.ws.models.RdcConfigurationEntity;
import com.q2.app.ws.models.RdcCreateResponseEntity;
import com.q2.app.ws.models.RdcNewPostResponseConfigurationEntity;
import com.q2.app.ws.models.RdcValidationFieldsEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deposit rules the deposit screen asks MrdcValidator about. */
@RunWith(RobolectricTestRunner.class)
public class MrdcValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MrdcValidator validator = MrdcValidator.getInstance();
    private final RdcConfigurationEntity config = new RdcConfigurationEntity();

    @After
    public void clear() {
        // Resets the validator, dropping the config and any submission errors that a test has set.
        validator.clearMrdcValidatorInstance();
    }

    @Test
    public void limitsShowTheFirstOneSetInTheirOrder() {
        // With no config yet, each limit text is empty rather than a failure.
        assertEquals("", validator.getAmountLimit(context));
        validator.setConfig(config);
        assertEquals("", validator.getCountLimit(context));
        assertEquals("", validator.getItemLimit(context));

        // A fixed precedence chooses the amount text, not the order of assignment: WeeklyAmtRemain
        // outranks MonthlyAmt, and CalDailyAmtRemain outranks both. A number is shown as money
        // (750.5 gives $750.50), and a non-numeric value is printed as given after the dollar
        // sign.
        config.MonthlyAmt = "9000";
        config.WeeklyAmtRemain = "750.5";
        assertEquals("Remaining weekly limit: $750.50", validator.getAmountLimit(context));
        config.CalDailyAmtRemain = "a lot";
        assertEquals("Remaining today: $a lot", validator.getAmountLimit(context));

        config.MonthlyCount = 20;
        assertEquals("Deposits allowed per month: 20", validator.getCountLimit(context));
        // A remaining count of -1 blanks the text even though MonthlyCount is still 20, so the
        // daily remainder is checked first and -1 reads as no limit.
        config.DailyCountRemain = -1;
        assertEquals("no limit", "", validator.getCountLimit(context));

        config.ItemAmt = 1500;
        // The item limit is formatted with grouping and two decimals: 1500 gives $1,500.00.
        assertEquals("Limit per check: $1,500.00", validator.getItemLimit(context));
    }

    @Test
    public void amountsAreCheckedInlineUntilTheServerRefusesOne() {
        // Without a config every amount passes, even 99999.
        assertEquals("no config, no check", "", validator.isValidAmount(context, 99999));
        validator.setConfig(config);
        config.ItemAmt = 1000;
        config.DailyAmtRemain = "300";
        // 300 equals the daily remainder and passes, while 300.01 is over it. 1000.01 is over both
        // limits but gets the per-check message, so the item limit is checked before the daily
        // remainder.
        assertEquals("", validator.isValidAmount(context, 300));
        assertEquals("Remaining daily limit: $300.00", validator.isValidAmount(context, 300.01));
        assertEquals("Limit per check: $1,000.00", validator.isValidAmount(context, 1000.01));

        // field() marks both fields fatal. The server's errors are stored here, but the amount
        // check ignores them until setPostSubmitState(true).
        validator.setRdcNewPostResponse(response(field("front", "Blurry"), field("amount", "Over the limit")));
        assertEquals("before the user is back on the form", "", validator.isValidAmount(context, 5));
        validator.setPostSubmitState(true);
        // Back on the form, the server's amount message wins even for 5, which is within every
        // inline limit.
        assertEquals("Over the limit", validator.isValidAmount(context, 5));
        assertTrue(validator.hasSubmissionError(DepositErrorType.FRONT));
        assertFalse(validator.hasSubmissionError(DepositErrorType.BACK));

        // Resolving AMOUNT clears only that field. The front error stays, and the amount check
        // falls back to the inline limits, where 5 passes.
        validator.resolveSubmissionError(DepositErrorType.AMOUNT);
        assertFalse(validator.hasSubmissionError(DepositErrorType.AMOUNT));
        assertEquals("", validator.isValidAmount(context, 5));
        assertTrue(validator.hasSubmissionError(DepositErrorType.FRONT));
    }

    @Test
    public void theSubmissionResponseIsDecodedFromItsFormConfig() {
        RdcCreateResponseEntity response = new RdcCreateResponseEntity();
        // The form config is Base64 of JSON, and decoding reads warnCount, vendorIdFront and the
        // validationFields list from it.
        response.data.form.config = Base64.encodeToString(("{\"warnCount\":1,\"fatalCount\":0,\"vendorIdFront\":\"v1\","
                + "\"validationFields\":[{\"field\":\"front\",\"msg\":\"Seen before\",\"isFatal\":false}]}").getBytes(), Base64.DEFAULT);
        RdcAdapterResponseEntity decoded = validator.decodeSubmissionResponse(response);
        assertEquals(1, decoded.warnCount);
        assertEquals("v1", decoded.vendorIdFront);
        assertEquals("Seen before", decoded.validationFields.get(0).msg);
        // A null response still decodes to an object, not null, whose validationFields is null.
        assertNull(validator.decodeSubmissionResponse(null).validationFields);
    }

    private static RdcNewPostResponseConfigurationEntity response(RdcValidationFieldsEntity... fields) {
        RdcNewPostResponseConfigurationEntity response = new RdcNewPostResponseConfigurationEntity();
        for (RdcValidationFieldsEntity field : fields) {
            response.validationFields.add(field);
        }
        return response;
    }

    private static RdcValidationFieldsEntity field(String name, String message) {
        RdcValidationFieldsEntity field = new RdcValidationFieldsEntity();
        field.field = name;
        field.msg = message;
        // Every field built here is fatal; no test above builds a non-fatal one.
        field.isFatal = true;
        return field;
    }
}
