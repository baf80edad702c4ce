/*
 * Loads the premium feature strings from resources when attached to a RecyclerView and shows one
 * text row per string. Before attachment the count is 0, so onBindViewHolder, which assumes the
 * array is loaded, is not reached.
 */
package app.options

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bo.fotoo.R

/** Lists what premium brings, one row per feature. */
class FeatureAdapter : RecyclerView.Adapter<FeatureAdapter.FeatureHolder>() {

    private var features: Array<String>? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Read from the RecyclerView's resources at attach time; nothing is notified, so the new
        // count takes effect on the next layout.
        features = recyclerView.resources.getStringArray(R.array.premium_features)
    }

    override fun getItemCount(): Int = features?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureHolder =
        FeatureHolder(LayoutInflater.from(parent.context).inflate(R.layout.premium_feature_item, parent, false))

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        // Safe to force-unwrap only because positions come from getItemCount, which is nonzero
        // only after attachment.
        holder.text.text = features!![position]
    }

    class FeatureHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.premium_feature_text)
    }
}
