/*
 * Drives PaymentScreen and IapProductService against Purchases.testPaidSubscriptions. It covers
 * shown prices, plan selection and buy text, a double tap on buy, and restore and purchase results
 * with and without a paid subscription. Constants.isPremium and the paid set are static, so each
 * test is reset to an unpaid user afterwards.
 */
package com.ai.headshot.app.ui.screens

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ai.headshot.app.R
import com.ai.headshot.app.becomeUnpaid
import com.ai.headshot.app.constants.Constants
import com.ai.headshot.app.helpers.IapIds
import com.ai.headshot.app.helpers.IapProductService
import com.ai.headshot.app.helpers.IapType
import com.ai.headshot.app.helpers.PurchaseResponse
import com.ai.headshot.app.helpers.ResultValue
import com.ai.headshot.app.idle
import com.ai.headshot.app.ui.screens.payment.PaymentScreen
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * Runs even after a failed assertion, so premium state never leaks into the next test.
     */
    @After
    fun reset() {
        becomeUnpaid()
    }

    @Test
    fun paywallShowsPricesPlanSetsBuyTextAndBuyingEndsUnpaid() {
        val screen = Robolectric.buildActivity(PaymentScreen::class.java).setup().get()
        idle()
        // startsWith leaves room for any text the screen adds after the price.
        assertTrue(screen.findViewById<TextView>(R.id.paymentScreenWeeklySubPriceText).text.startsWith("$4.99/week"))
        assertTrue(screen.findViewById<TextView>(R.id.paymentScreenYearlySubPriceText).text.startsWith("$29.99/year"))
        val buy = screen.findViewById<Button>(R.id.paymentScreenBuyButton)
        // Picking the yearly plan sets the continue text, and picking weekly switches to the trial
        // text.
        screen.findViewById<View>(R.id.paymentScreenYearlySubCardView).performClick()
        assertEquals(screen.getString(R.string.continue_text), buy.text)
        screen.findViewById<View>(R.id.paymentScreenWeeklySubCardView).performClick()
        assertEquals(screen.getString(R.string.start_week_trial), buy.text)
        // No subscription is marked paid, so buying leaves the user unpaid and the paywall open.
        buy.performClick()
        idle()
        assertFalse(Constants.isPremium)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun buyTappedTwiceLeavesNoLoaderShowing() {
        val screen = Robolectric.buildActivity(PaymentScreen::class.java).setup().get()
        idle()
        val buy = screen.findViewById<Button>(R.id.paymentScreenBuyButton)
        // Two quick taps must not leave a loader dialog showing once the looper is idle. Every
        // shown dialog is checked.
        buy.performClick()
        buy.performClick()
        idle()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun iapServiceProductsRestoreAndPurchaseResults() {
        val screen = Robolectric.buildActivity(PaymentScreen::class.java).setup().get()
        idle()
        // Once the screen has loaded, the service holds both products, with weekly selected by
        // default.
        assertEquals(IapIds.WEEKLY.value, IapProductService.weeklyProduct!!.id)
        assertEquals(IapIds.ANNUAL.value, IapProductService.annualProduct!!.id)
        assertSame(IapProductService.weeklyProduct, IapProductService.selectedProduct)
        assertTrue(IapProductService.isProductAvailable)

        val results = mutableListOf<Any?>()
        // Both helpers idle after the call, so the callback has already added its result when
        // removeLast reads it.
        fun restore() = IapProductService.restorePurchases { results += (it as ResultValue.Success).value }.also { idle() }
        fun buy() = IapProductService.startPurchases(screen) { results += it }.also { idle() }

        // Restore with nothing paid still comes back as a Success, carrying PURCHASE_FAIL.
        restore()
        assertEquals(PurchaseResponse.PURCHASE_FAIL, results.removeLast())
        assertFalse(Constants.isPremium)
        buy()
        assertTrue(results.removeLast() is ResultValue.Failure)
        assertFalse(Constants.isPremium)

        // With the annual id marked paid, restore reports success and sets premium.
        Purchases.testPaidSubscriptions = mutableSetOf(IapIds.ANNUAL.value)
        restore()
        assertEquals(PurchaseResponse.PURCHASE_SUCCESS, results.removeLast())
        assertTrue(Constants.isPremium)

        // Premium is cleared so that the annual purchase has to set it again.
        Constants.isPremium = false
        IapProductService.setupSelectedProduct(IapType.ANNUAL)
        buy()
        assertEquals(true, (results.removeLast() as ResultValue.Success<*>).value)
        assertTrue(Constants.isPremium)

        // With no product selected, buy reports a Failure with this exact message.
        IapProductService.selectedProduct = null
        buy()
        assertEquals("Selected product is null", (results.removeLast() as ResultValue.Failure).exception.message)
    }
}
