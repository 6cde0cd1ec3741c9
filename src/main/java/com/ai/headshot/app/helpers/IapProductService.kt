/*
 * Wraps the RevenueCat Purchases shared instance to load the weekly and annual subscription
 * products, check and restore subscription status, buy a product and log a user in. getIAPProducts
 * fills the shared weeklyProduct, annualProduct, selectedProduct and isProductAvailable fields,
 * which setupSelectedProduct and startPurchases then read, so fetching must finish first. Results
 * arrive asynchronously through ResultValue completion callbacks. A successful purchase or restore
 * also sets Constants.isPremium to true.
 */
package com.ai.headshot.app.helpers

import android.app.Activity
import android.util.Log
import com.ai.headshot.app.constants.Constants
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction

object IapProductService {

    /**
     * Set by getIAPProducts when a package in the current offering has a product id equal to
     * IapIds.WEEKLY.value; stays null otherwise.
     */
    var weeklyProduct: StoreProduct? = null
    var annualProduct: StoreProduct? = null
    /**
     * The product startPurchases buys; it starts as weeklyProduct after fetching and is switched
     * by setupSelectedProduct.
     */
    var selectedProduct: StoreProduct? = null
    /**
     * Becomes true once offerings with a current offering are received; nothing in this object
     * sets it back to false.
     */
    var isProductAvailable = false

    // Fetches IAP products from store
    fun getIAPProducts(completion: (ResultValue<Boolean>) -> Unit) {
        Purchases.sharedInstance.getOfferings(object : ReceiveOfferingsCallback {
            override fun onReceived(offerings: Offerings) {
                offerings.current?.availablePackages?.let { packages ->
                    for (pkg in packages) {
                        // Packages whose product id matches neither id are skipped; if one id
                        // appears twice, the later package overwrites the earlier.
                        when (pkg.product.id) {
                            IapIds.WEEKLY.value -> {
                                weeklyProduct = pkg.product
                                Log.i("IAPService", "Found WEEKLY product: ${pkg.product}")
                            }
                            IapIds.ANNUAL.value -> {
                                annualProduct = pkg.product
                                Log.i("IAPService", "Found ANNUAL product: ${pkg.product}")
                            }
                        }
                    }
                    // Defaults the choice to weekly, which can still be null if no weekly package
                    // matched, in which case startPurchases reports "Selected product is null".
                    selectedProduct = weeklyProduct
                    isProductAvailable = true
                    // Success(true) is sent even when neither product id was found, as long as a
                    // current offering existed.
                    completion(ResultValue.Success(true))
                }
            }

            override fun onError(error: PurchasesError) {
                println("Error during reading IAP products: ${error.message}")
                Log.e("IAPService", "Error fetching products: ${error.message}")
                // The SDK error is wrapped in a plain Exception that keeps only its message.
                completion(ResultValue.Failure(Exception(error.message)))
            }
        })
    }

    // Checks if the user has an active premium subscription
    fun checkIapValidation(completion: (ResultValue<Boolean>) -> Unit) {
        // Step 1: Fetch the latest customer info from RevenueCat
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                // Step 2: Check the active subscriptions for the weekly or annual product.
                val hasActiveSubscription = customerInfo.activeSubscriptions.contains(IapIds.WEEKLY.value) ||
                        customerInfo.activeSubscriptions.contains(IapIds.ANNUAL.value)
                // True if either product id is active; for example, an active annual plan alone
                // gives Success(true).
                completion(ResultValue.Success(hasActiveSubscription))
            }

            override fun onError(error: PurchasesError) {
                println("Error during reading IAP products: ${error.message}")
                completion(ResultValue.Failure(Exception(error.message)))
            }
        })
    }

    // Initiate purchase logic
    fun startPurchases(activity: Activity, completion: (ResultValue<Boolean>) -> Unit) {
        // Use `?.let` to handle the nullable `selectedProduct` safely
        selectedProduct?.let { product ->
            // Create a Package from the StoreProduct using the ID to determine package type
            val packageType = when (product.id) {
                // Maps the product id to a package type, so an id matching neither product becomes
                // PackageType.UNKNOWN.
                IapIds.WEEKLY.value -> PackageType.WEEKLY
                IapIds.ANNUAL.value -> PackageType.ANNUAL
                else -> PackageType.UNKNOWN
            }

            // Only the StoreProduct is stored, so a Package is rebuilt here, using the product id
            // as its identifier and passing the description as the last argument.
            val rcPackage = com.revenuecat.purchases.Package(
                product.id,
                packageType,
                product,
                product.description
            )

            val purchaseParams = PurchaseParams.Builder(activity, rcPackage).build()

            val purchaseCallback = object : PurchaseCallback {
                override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                    // Any active subscription counts here, not only the weekly or annual id that
                    // checkIapValidation and restorePurchases test for.
                    if (customerInfo.activeSubscriptions.isNotEmpty()) {
                        Constants.isPremium = true
                        completion(ResultValue.Success(true))
                    } else {
                        completion(ResultValue.Failure(Exception("Purchase completed but no active subscriptions found")))
                    }
                }

                // A cancellation ends as a Failure carrying the error message, just like other
                // errors, so callers cannot tell the two apart from the result.
                override fun onError(error: PurchasesError, userCancelled: Boolean) {
                    if(userCancelled) {
                        println("User cancelled purchase")
                    }
                    completion(ResultValue.Failure(Exception(error.message)))
                }
            }

            Purchases.sharedInstance.purchase(purchaseParams, purchaseCallback)

        } ?: run {
            // This block executes if selectedProduct is null
            completion(ResultValue.Failure(Exception("Selected product is null")))
        }
    }

    // Initiate Restore logic
    fun restorePurchases(completion: (ResultValue<PurchaseResponse>) -> Unit) {
        Purchases.sharedInstance.restorePurchases(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                val isSubscribed = customerInfo.activeSubscriptions.contains(IapIds.WEEKLY.value) ||
                        customerInfo.activeSubscriptions.contains(IapIds.ANNUAL.value)

                // A restore call that succeeds without a matching subscription is reported as
                // Success(PURCHASE_FAIL); Failure is kept for SDK errors.
                if (!isSubscribed) {
                    completion(ResultValue.Success(PurchaseResponse.PURCHASE_FAIL))
                } else {
                    Constants.isPremium = true
                    completion(ResultValue.Success(PurchaseResponse.PURCHASE_SUCCESS))
                }
            }

            override fun onError(error: PurchasesError) {
                println("Restore Failed: ${error.message}")
                completion(ResultValue.Failure(Exception(error.message)))
            }
        })
    }

    // User login mechanism
    fun revenueCatLogin(id: String) {
        // This call takes no completion, so callers get no result, and errors are only printed.
        Purchases.sharedInstance.logIn(id, object : LogInCallback {
            override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
                Log.i("RevenueCatLogin", "Successfully logged in with RevenueCat. New account? $created")

                // Check if the user has purchased any products
                if (customerInfo.allPurchasedProductIds.isNotEmpty()) {
                    Log.i("RevenueCatLogin", "User has active subscriptions.")
                }
            }

            override fun onError(error: PurchasesError) {
                println("Sign in error: ${error.message}")
            }
        })
    }

    // SetupSelectedProduct: Updates the selected product based on user choice
    fun setupSelectedProduct(type: IapType) {
        // Until getIAPProducts has filled the products, either choice sets selectedProduct to
        // null.
        when (type) {
            IapType.WEEKLY -> selectedProduct = weeklyProduct
            IapType.ANNUAL -> selectedProduct = annualProduct
        }
    }
}
