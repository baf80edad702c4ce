package ui.dialog

import android.content.Context
import android.widget.FrameLayout

/**
 * The frame FullScreenDialog puts around every content view.
 */
class ContentLayout(context: Context) : FrameLayout(context)
