/*
 * Builds each screen as a FrameLayout that holds the subclass's content view with a custom toolbar
 * laid over its top. onCreate gets the content from createContentView and pads it down by the
 * theme's action bar height. It then installs the toolbar as the support action bar and routes the
 * toolbar's navigation click to onBackPressed.
 */
package app.activity

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bo.fotoo.R
import com.bo.fotoo.ui.widgets.FTTextView

/**
 * Activity whose content view is placed below a custom toolbar.
 *
 */
abstract class ToolbarActivity : FollowableActivity() {

    protected abstract fun createContentView(savedInstanceState: Bundle?): View?

    protected lateinit var toolbar: TitleToolbar
    protected lateinit var root: FrameLayout

    class TitleToolbar(context: Context) : Toolbar(context) {
        private val titleView: TextView = FTTextView(context)

        init {
            // Color and size are set after the text appearance so that they override whatever it
            // defines.
            titleView.setTextAppearance(context, R.style.toolbarTitleText)
            titleView.setTextColor(resources.getColor(R.color.toolbarTitle))
            // size given in sp
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            addView(titleView)
        }

        val customTitleTextView get() = titleView

        /**
         * Both setTitle overloads write to the custom title view rather than to Toolbar's built-in
         * one.
         */
        override fun setTitle(title: Int) {
            customTitleTextView.setText(title)
        }

        override fun setTitle(title: CharSequence) {
            customTitleTextView.text = title
        }
    }

    private fun createToolbar(): TitleToolbar {
        // The theme wrapper styles both the toolbar and the up label created from it.
        val wrapper = ContextThemeWrapper(this, R.style.toolbarTheme)
        val toolbar = TitleToolbar(wrapper)
        toolbar.setBackgroundResource(R.color.toolbarBackground)
        toolbar.setNavigationIcon(R.drawable.toolbar_navigation)
        // The up button's word, right after it and before the title; the circle alone says nothing.
        toolbar.contentInsetStartWithNavigation = 0
        // Index 0 puts the label ahead of the title view that TitleToolbar added in its init.
        toolbar.addView(TextView(wrapper).apply {
            setText(R.string.abc_action_bar_up_description)
            setTextColor(resources.getColor(R.color.toolbarTitle))
            setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.r_dimen_content_margin), 0)
        }, 0)
        toolbar.popupTheme = R.style.toolbarPopupTheme
        return toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = FrameLayout(this)
        toolbar = createToolbar()
        val attr = theme
            .obtainStyledAttributes(intArrayOf(R.attr.actionBarSize))
        // If the theme lacks actionBarSize, the height is 0, so the content gets no top padding
        // and the toolbar no height. A fractional size such as 56.5 px is truncated to 56.
        val actionBarHeight = attr.getDimension(0, 0f).toInt()
        attr.recycle()
        val contentView = createContentView(savedInstanceState)
        // A null content view leaves the root holding only the toolbar.
        if (contentView != null) {
            val contentContainer = FrameLayout(this)
            contentContainer.setPadding(
                contentContainer.paddingLeft, actionBarHeight,
                contentContainer.paddingRight, contentContainer.paddingBottom
            )
            contentContainer.addView(contentView)
            root.addView(contentContainer)
        }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            actionBarHeight
        )
        // The toolbar is added after the content so it is drawn above it, with its height fixed to
        // the action bar height.
        root.addView(toolbar, params)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setContentView(root)
    }
}
