package com.quarerix.cookierecipes.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The skus of the purchases whose signatures verified.
 */
public class Inventory {
    /**
     * A set, so a sku appears once however many verified purchases carry it.
     */
    Set<String> mPurchases = new HashSet<>();

    public boolean hasPurchase(String sku) {
        return mPurchases.contains(sku);
    }
}
