// Stand-in for RevenueCat's store models (billing stand-in, see Purchases.kt): a product with its
// formatted price, and the record of a completed purchase.
package com.revenuecat.purchases.models

class Price(val formatted: String)

class StoreProduct(val id: String, val description: String, val price: Price) {
    override fun toString() = "StoreProduct(id=$id, price=${price.formatted})"
}

class StoreTransaction
