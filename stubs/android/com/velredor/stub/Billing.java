package com.velredor.stub;

/**
 * Stand-in for the app store's billing service, which the app has no library for: SubscribeActivity
 * buys from it. It answers unpaid; only a test's own call to setPaid(true) makes a purchase paid.
 */
public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Buys the product sku; true when the purchase is paid. */
    public static boolean purchase(String sku) {
        return paid;
    }
}
