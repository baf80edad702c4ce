/*
 * Tests PremiumPresenter's go-premium dialog and its purchase outcomes under Robolectric. setUp
 * starts the config server, adds two USD products to StandInStore and registers a listener. The
 * listener records each purchase result and each premium change, and the tests compare these with
 * expected lists. openDialog loads product details before showing the dialog, while the last test
 * shows the dialog without them. FeatureGate.isPremium is checked after each purchase attempt.
 */
package premium

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.FeatureGate
import billing.iab.ProductInfo
import billing.iab.PurchaseInfo
import com.android.billingclient.api.StandInStore
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.FTPremiumButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import remoteconfig.ConfigServerRule
import ui.dialog.DialogTextTest

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PremiumPresenterTest {
    /**
     * Result codes from onPurchaseResult, in the order they arrive.
     */
    private val results = ArrayList<Int>()
    /**
     * The argument of each onPremiumChanged call; null entries are kept.
     */
    private val premiumChanges = ArrayList<PurchaseInfo?>()
    private lateinit var presenter: PremiumPresenter

    @Before
    fun setUp() {
        // The config server supplies the sale label text that the first test waits for.
        ConfigServerRule.start()
        StandInStore.reset()
        // Prices are in micros: 2,990,000 shows as $2.99 and the .ref product's 4,990,000 as
        // $4.99, the pair in the footer. 1 − 2.99/4.99 ≈ 0.40, which matches its Save 40%.
        StandInStore.addProduct("premium.remove.ads", 2_990_000L, "USD")
        StandInStore.addProduct("premium.remove.ads.ref", 4_990_000L, "USD")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        presenter = PremiumPresenter(activity)
        presenter.addListener(object : PremiumPresenter.PremiumListener {
            override fun onPurchaseResult(result: Int) { results.add(result) }
            override fun onProductsLoaded(premiumProduct: ProductInfo?) {}
            override fun onPremiumChanged(premiumPurchase: PurchaseInfo?) { premiumChanges.add(premiumPurchase) }
            override fun onBillingError(responseCode: Int) {}
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openDialog(): Dialog {
        // Product details are loaded and delivered before the dialog opens, so it has prices to
        // show.
        presenter.queryProductDetails()
        idle()
        presenter.showGoPremiumDialog("test", false)
        idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun goPremiumShowsFeaturesPriceSaleAndTheConfiguredLabel() {
        val root = openDialog()
        val list = root.findViewById<RecyclerView>(R.id.recycler_list)
        assertEquals(5, list.adapter!!.itemCount)
        val footer = root.findViewById<TextView>(R.id.premium_footer).text.toString()
        assertEquals("\$4.99 Lifetime: \$2.99\nSave 40%", footer)

        val button = root.findViewById<FTPremiumButton>(R.id.premium_button)
        val label = button.findViewById<TextView>(R.id.loading_subtitle)
        // The label is filled in asynchronously, so this polls for up to 10 s of real time, idling
        // the looper every 20 ms. If the text never arrives, the assert after the loop reports it.
        val deadline = System.currentTimeMillis() + 10_000
        while (label.text.toString() != "SALE -40%" && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        assertEquals("SALE -40%", label.text.toString())
        assertEquals(View.VISIBLE, button.findViewById<View>(R.id.shimmer).visibility)
        DialogTextTest.assertReadable("Go Premium", root.window!!.decorView, root.context.getString(R.string.close))
    }

    @Test
    fun upgradeWithTheStoreUnpaidLeavesTheUserFree() {
        val root = openDialog()
        // The purchase starts from a click on the button's text view.
        root.findViewById<FTPremiumButton>(R.id.premium_button).getButtonText().performClick()
        idle()

        assertEquals(listOf(1), results)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(FeatureGate.isPremium())
    }

    @Test
    fun aPaidPurchaseThatFailsTheSignatureCheckLeavesTheUserFree() {
        // Set before the dialog opens and the purchase is made.
        StandInStore.setPaid(true)
        val root = openDialog()
        root.findViewById<FTPremiumButton>(R.id.premium_button).getButtonText().performClick()
        idle()
        assertEquals(listOf(3), results)
        assertTrue(root.isShowing)
        assertFalse(FeatureGate.isPremium())

        // Querying purchases after the failed check delivers exactly one change, null, so no
        // premium purchase is kept.
        presenter.queryPurchases()
        idle()
        assertEquals(1, premiumChanges.size)
        assertNull(premiumChanges[0])
        assertFalse(FeatureGate.isPremium())
    }

    @Test
    fun upgradeBeforeTheProductsLoadReportsTheItemUnavailable() {
        // Unlike openDialog, this does not call queryProductDetails first.
        presenter.showGoPremiumDialog("test", false)
        idle()
        ShadowDialog.getLatestDialog().findViewById<FTPremiumButton>(R.id.premium_button).getButtonText().performClick()
        idle()

        assertEquals(listOf(2), results)
        assertFalse(FeatureGate.isPremium())
    }
}
