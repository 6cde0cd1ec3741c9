// Billing stand-in for RevenueCat's Purchases: no store and no server are reached and nothing is
// ever charged. It answers unpaid: the current offering comes from catalogue.properties beside
// this file (read from the class path), customer info and restore hold no active subscription,
// and every purchase ends in onError (not cancelled). No API key, setting or start makes it paid;
// only test code may set Purchases.testPaidSubscriptions, and nothing in main code does.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.Properties
import java.util.UUID

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN }

enum class PackageType { WEEKLY, ANNUAL, UNKNOWN }

class PurchasesError(val message: String)

class CustomerInfo(
    val activeSubscriptions: Set<String>,
    val allPurchasedProductIds: Set<String>
)

class Package(
    identifier: String,
    packageType: PackageType,
    val product: StoreProduct,
    offering: String
)

class Offering(val availablePackages: List<Package>)

class Offerings(val current: Offering?)

class PurchasesConfiguration private constructor() {
    class Builder(context: Context, apiKey: String) {
        fun build() = PurchasesConfiguration()
    }
}

class PurchaseParams private constructor(val packageToPurchase: Package) {
    class Builder(activity: Activity, private val packageToPurchase: Package) {
        fun build() = PurchaseParams(packageToPurchase)
    }
}

class Purchases private constructor() {

    var appUserID: String = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
        private set
    private val knownUsers = mutableSetOf<String>()
    private val main = Handler(Looper.getMainLooper())

    fun getOfferings(callback: ReceiveOfferingsCallback) {
        val result = runCatching { loadCurrentOffering() }
        main.post {
            result.fold(
                { callback.onReceived(Offerings(it)) },
                { callback.onError(PurchasesError("Offerings unavailable: ${it.message}")) }
            )
        }
    }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        main.post { callback.onReceived(customerInfo()) }
    }

    fun restorePurchases(callback: ReceiveCustomerInfoCallback) {
        main.post { callback.onReceived(customerInfo()) }
    }

    fun logIn(newAppUserID: String, callback: LogInCallback) {
        appUserID = newAppUserID
        val created = knownUsers.add(newAppUserID)
        main.post { callback.onReceived(customerInfo(), created) }
    }

    fun purchase(purchaseParams: PurchaseParams, callback: PurchaseCallback) {
        val productId = purchaseParams.packageToPurchase.product.id
        main.post {
            val paid = testPaidSubscriptions
            if (paid == null) {
                log(LogLevel.WARN, "purchase of $productId refused: no store here")
                callback.onError(PurchasesError("Purchases are not available: no store is connected"), false)
            } else {
                paid.add(productId)
                callback.onCompleted(StoreTransaction(), customerInfo())
            }
        }
    }

    private fun customerInfo(): CustomerInfo {
        val subscriptions = testPaidSubscriptions?.toSet() ?: emptySet()
        return CustomerInfo(subscriptions, subscriptions)
    }

    companion object {
        var logLevel: LogLevel = LogLevel.INFO

        /**
         * TESTS ONLY. Null means unpaid, the only state main code ever sees. A test that sets a
         * set here turns the stand-in paid: purchases complete and add their product id, and
         * customer info and restore report the ids held as active subscriptions. Reset it to null.
         */
        var testPaidSubscriptions: MutableSet<String>? = null

        private var instance: Purchases? = null

        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases.configure was not called")

        fun configure(configuration: PurchasesConfiguration): Purchases {
            log(LogLevel.DEBUG, "configured (billing stand-in, unpaid)")
            return Purchases().also { instance = it }
        }

        private fun log(level: LogLevel, message: String) {
            if (level >= logLevel) Log.println(Log.VERBOSE + level.ordinal, "Purchases", message)
        }

        /** Reads the packages of the current offering from catalogue.properties on the class path. */
        private fun loadCurrentOffering(): Offering {
            val props = Properties()
            val stream = Purchases::class.java.getResourceAsStream("catalogue.properties")
                ?: error("catalogue.properties not on the class path")
            stream.use { props.load(it) }
            fun field(key: String) = props.getProperty(key) ?: error("catalogue has no $key")
            val packages = field("packages").split(',').map { it.trim() }.map { key ->
                val product = StoreProduct(field("$key.id"), field("$key.description"), Price(field("$key.price")))
                Package(key, PackageType.valueOf(field("$key.type")), product, "default")
            }
            return Offering(packages)
        }
    }
}
