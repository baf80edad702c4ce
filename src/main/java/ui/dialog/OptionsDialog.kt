/*
 * A FullScreenDialog showing a list, with empty, progress and dismiss views, inside a frame capped
 * at 70% of the screen height. The adapter and the dismiss setting may be given before or after
 * onCreate. They are kept in fields and applied when onCreate builds the binding, or applied at
 * once if the binding already exists.
 */
package ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LoadingListBinding

class OptionsDialog(context: Context, fullScreen: Boolean) : FullScreenDialog(context, fullScreen) {

  private var adapter: RecyclerView.Adapter<*>? = null
  private lateinit var binding: LoadingListBinding

  private var showEmpty = false
  private var showProgress = false
  private var showDismiss = false

  private fun onDismissClicked(view: View) {
    dismiss()
  }

  private fun updateDismissVisibility() {
    binding.apply {
      dividerDismiss.visibility = if (showDismiss) {
        View.VISIBLE
      } else {
        View.GONE
      }
      // The button copies the divider's visibility, so both show or hide together.
      ftTvBtnDismiss.visibility = dividerDismiss.visibility
    }
  }

  fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
    this.adapter = adapter
    // The binding is only set in onCreate, and reading it earlier would throw, so until then the
    // field alone holds the adapter.
    if (::binding.isInitialized) {
      binding.recyclerList.adapter = adapter
    }
  }

  fun setShowDismiss(show: Boolean) {
    showDismiss = show
    if (::binding.isInitialized) {
      updateDismissVisibility()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = LoadingListBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // E.g. a display 2000 pixels high caps the frame at 1400 pixels.
    binding.frameLayout.maxHeight = (context.resources.displayMetrics.heightPixels * 0.7).toInt()

    binding.recyclerList.apply {
      layoutManager = LinearLayoutManager(context)
      this@OptionsDialog.adapter?.let { adapter = it }
    }
    binding.ftTvBtnDismiss.setOnClickListener(this::onDismissClicked)
    updateDismissVisibility()
    binding.ftEmpty.visibility = if (showEmpty) {
      View.VISIBLE
    } else {
      View.GONE
    }
    binding.ftProgress.visibility = if (showProgress) {
      View.VISIBLE
    } else {
      View.GONE
    }
  }
}
