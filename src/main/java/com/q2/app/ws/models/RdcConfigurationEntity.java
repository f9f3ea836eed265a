package com.q2.app.ws.models;

/**
 * Deposit limits and flags, sent Base64-encoded as data.form.config of GET rdc/new. The JSON names
 * are the field names. A limit the server does not set stays null; amounts are decimal text.
 */
@SuppressWarnings("unused")
public class RdcConfigurationEntity {

    /**
     * The capitalized names are the JSON keys, so they must not be renamed.
     */
    public String CalDailyAmtRemain;
    public String DailyAmtRemain;
    public String WeeklyAmtRemain;
    public String MonthlyAmtRemain;
    public String CalDailyAmt;
    public String DailyAmt;
    public String WeeklyAmt;
    public String MonthlyAmt;

    /**
     * Counts are boxed so an unset count stays null instead of reading as a limit of 0.
     */
    public Integer CalDailyTransactionRemain;
    public Integer DailyCountRemain;
    public Integer WeeklyCountRemain;
    public Integer MonthlyCountRemain;
    public Integer CalDailyTransaction;
    public Integer DailyCount;
    public Integer WeeklyCount;
    public Integer MonthlyCount;

    /**
     * This is primitive, so a missing key reads as 0.
     */
    public double ItemAmt;
    public boolean MultiStep;
    public boolean UserValid;

    public RdcConfigurationEntity() { }
}
