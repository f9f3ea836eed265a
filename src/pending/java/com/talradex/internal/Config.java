package com.talradex.internal;

/**
 * Creates a {@link FraudScore} from input data.
 */
public final class Config {

    /** Builds a score for the given characters. */
    public static FraudScore getHeaders(char[] data) {
        return build(SConfig.toBytes(data));
    }

    /** Builds a score for the given string. */
    public static FraudScore getUrl(String data) {
        return build(SConfig.toBytes(data));
    }

    /** Uses {@link ce} for non-empty data and {@link send#getUrl()} otherwise. */
    private static FraudScore build(byte... data) {
        am source;
        if (data != null && data.length != 0) {
            source = new ce();
        } else {
            source = send.getUrl();
        }
        return new FraudScore(data, source);
    }
}
