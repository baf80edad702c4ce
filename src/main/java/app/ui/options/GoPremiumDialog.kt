/*
 * Shows a premium upgrade offer, rebuilt from scratch on each configuration change so the feature
 * list can lay out horizontally in landscape and vertically otherwise. Callers pass prices through
 * setPrices, which may come before or after the layout exists; updatePrice turns them into a
 * bolded price line, or a sale line with the struck original price and the percentage saved. While
 * the dialog is started, a coroutine collects remote config and updates the sale label on the
 * upgrade button. Button and icon clicks go to the registered ActionListener, and content fades
 * and slides in on a timed delay.
 */
package app.ui.options

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.options.FeatureAdapter
import app.schedule.RemoteConfig
import app.ui.binding.PremiumListBinding
import billing.iab.ProductInfo
import com.bo.fotoo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import util.Dimens
import remoteconfig.RemoteConfigManager
import ui.dialog.FullScreenDialog

/**
 * Holds the last prices given, so they survive re-inflation and are drawn again whenever
 * setupViews runs.
 */
class GoPremiumDialog(context: Context, fullscreen: Boolean) :
    FullScreenDialog(context, fullscreen) {
    private lateinit var binding: PremiumListBinding

    private var premium: ProductInfo? = null
    private var originalPremium: ProductInfo? = null
    private var listener: ActionListener? = null
    /**
     * Handle of the remote config collection, kept so that a restart or stop can cancel it.
     */
    private var collectJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-inflating runs setupViews again, which picks the list orientation for the new
        // configuration and re-applies the stored prices.
        inflateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateLayout()
    }

    override fun onStart() {
        super.onStart()

        // Cancels any earlier collection so only one coroutine updates the sale label at a time.
        collectJob?.cancel()
        collectJob = scope.launch {
            RemoteConfigManager.observeConfig().collect(SaleLabelCollector())
        }
    }

    override fun onStop() {
        super.onStop()
        collectJob?.cancel()
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    /**
     * Safe to call before onCreate: the prices are stored, and updatePrice skips drawing until the
     * binding exists.
     */
    fun setPrices(premium: ProductInfo?, originalPremium: ProductInfo?) {
        this.premium = premium
        this.originalPremium = originalPremium
        updatePrice()
    }

    private fun inflateLayout() {
        // Replaces the binding on each call, so later updates reach the views currently on screen.
        val binding = PremiumListBinding.inflate(layoutInflater).also { this.binding = it }
        setContentView(binding.root)

        setupViews()
    }

    private fun setupViews() {
        binding.evaporateText.typeface = ResourcesCompat.getFont(binding.evaporateText.context, R.font.evaporate_font)
        binding.evaporateText.animateText(binding.evaporateText.context.getString(R.string.promoText))

        binding.recyclerList.apply {
            layoutManager = LinearLayoutManager(binding.recyclerList.context).apply {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = LinearLayoutManager.HORIZONTAL
                    isHorizontalFadingEdgeEnabled = true
                } else {
                    orientation = LinearLayoutManager.VERTICAL
                    isVerticalFadingEdgeEnabled = true
                }
            }

            setFadingEdgeLength(resources.getDimensionPixelSize(R.dimen.fadingEdgeLength))
            adapter = FeatureAdapter()
        }

        // Applies prices that were set before the layout existed, or that were kept across
        // re-inflation.
        updatePrice()
        animateContent()

        binding.premiumButton.setOnClickListener { view -> handleUpgradeClick(view) }
        binding.iconView.setOnClickListener { view -> handleCloseClick(view) }
    }

    private fun handleUpgradeClick(view: View) {
        listener?.onUpgrade(this)
    }

    private fun handleCloseClick(view: View) {
        listener?.onClose(this)
    }

    private fun updatePrice() {
        // setPrices can run before inflateLayout, when there are no views yet to write to.
        if (!::binding.isInitialized) return
        val premium = premium
        if (premium == null) {
            binding.footerText.text = null
            return
        }
        val replacement = premium.price
        val text = context.getString(R.string.premiumPriceLifetime, replacement)

        // Find the price position in the template
        val template = context.getString(R.string.premiumPriceLifetime)
        // The placeholder index in the unformatted template equals the price's start in the
        // formatted text only if nothing before the placeholder changes length; the end index adds
        // the price length, so "Lifetime %1$s" with price "$4.99" bolds indexes 9 to 14.
        val priceStartIndex = template.indexOf("%1\$s")
        val priceEndIndex = if (priceStartIndex != -1) priceStartIndex + replacement.length else -1

        val spannable = SpannableString(text)
        if (priceStartIndex != -1) {
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                priceStartIndex,
                priceEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (originalPremium != null) {
            // A sale is shown only when the original price string is present and differs, and the
            // amounts either show a drop or one of them is -1, which the code treats as unknown.
            if (!originalPremium!!.price.isNullOrEmpty() && originalPremium!!.price != premium.price
                && (originalPremium!!.amount == -1L || premium.amount == -1L || originalPremium!!.amount > premium.amount)
            ) {
                // Colour the price, strike through the original price and show the savings percentage

                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.saleRed)),
                    priceStartIndex,
                    priceEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val savingsText = SpannableStringBuilder()

                savingsText.append(originalPremium!!.price)
                // Marks the end of the original price so that strikethrough and bold cover only
                // that text; exclusive spans do not grow as more text is appended.
                val previousLength = savingsText.length
                savingsText.setSpan(
                    StrikethroughSpan(),
                    0,
                    previousLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                savingsText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    previousLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                savingsText.append(" ")

                // Appending the Spanned keeps its bold and red spans, so the sale price keeps its
                // styling after the struck original.
                savingsText.append(spannable)

                savingsText.append("\n")
                val actualPrice = premium.amount
                val originalPrice = originalPremium!!.amount

                if (actualPrice != -1L && originalPrice != -1L) {
                    // For example, an original of 1000 and an actual of 700 give (300 * 100 /
                    // 1000) = 30, shown through savePercentFormat.
                    val savePercent = ((originalPrice - actualPrice) * 100f / originalPrice).roundToInt()
                    // Show the savings text
                    savingsText.append(
                        context.getString(
                            R.string.savePercentFormat,
                            savePercent
                        )
                    )
                } else {
                    // With either amount unknown no percentage can be computed, so the
                    // lifetimeOnly text is shown in its place.
                    savingsText.append(context.getString(R.string.lifetimeOnly))
                }

                binding.footerText.text = savingsText
                return
            }
        }

        binding.footerText.text = spannable
    }

    interface ActionListener {
        fun onUpgrade(dialog: Dialog)
        fun onClose(dialog: Dialog)
    }

    /**
     * Starts the view transparent and shifted up by the slide distance, then fades it in and
     * slides it down into place over 300 ms.
     */
    private fun animateIn(view: View, delay: Long) {
        view.apply {
            alpha = 0f
            translationY = -Dimens.slideDistance.toFloat()
        }

        ViewCompat.animate(view)
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(delay)
            .setDuration(300L)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * The list starts after 500 ms; the button and footer start together 100 ms later.
     */
    private fun animateContent() {
        var delay = 500L
        
        animateIn(binding.recyclerList, delay)
        delay += 100
        
        animateIn(binding.premiumButton, delay)
        animateIn(binding.footerText, delay)
    }

    private inner class SaleLabelCollector : FlowCollector<RemoteConfig> {
        /**
         * Runs on the main dispatcher for each emitted config; onStart runs after onCreate, so the
         * binding is set by then.
         */
        override suspend fun emit(value: RemoteConfig) {
            binding.premiumButton.setSaleLabelConfig(value.saleLabelConfig)
        }
    }
}
