package com.solmetec.dice.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an inventory query: product details and owned purchases, both keyed by SKU.
 */
public class IabInventory {
    public final Map<String, SkuDetails> skuMap = new HashMap<>();
    public final Map<String, Purchase> purchases = new HashMap<>();
}
