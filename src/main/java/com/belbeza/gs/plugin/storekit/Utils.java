/*
 * List helpers for the store kit: splitting a list into fixed-size batches and taking product ids
 * from a product-type map.
 */
package com.belbeza.gs.plugin.storekit;

import com.belbeza.gs.plugin.storekit.models.StorekitProduct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Splits the list into consecutive parts of at most size items, in order.
     */
    public static <T> List<List<T>> getPartitions(List<T> list, int size) {
        // Example: five items with size 2 give [a, b], [c, d], [e]; an empty list gives no parts.
        // size must be positive, because with 0 the index never advances.
        final List<List<T>> partitions = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            // Copies each subList view, so a part does not change with the source list.
            partitions.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return partitions;
    }

    public static List<String> getSkuListFromProducts(Map<String, StorekitProduct.StorekitProductType> products) {
        // Takes the keys in the map's own iteration order; the product types are dropped.
        return new ArrayList<>(products.keySet());
    }
}
