/*
 * Spinner adapter over strings that uses the platform item layouts and restyles the closed
 * spinner's text.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bo.fotoo.R;

import java.util.List;

public class TextSpinnerAdapter extends ArrayAdapter<String> {

	public TextSpinnerAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view instanceof TextView) {
			TextView textView = (TextView)view;
			// Applied on every call, since views are reused; the color is set after the appearance
			// so it overrides any color the style sets. Dropdown rows are not restyled.
			textView.setTextAppearance(view.getContext(), R.style.spinnerTextAppearance);
			textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.spinnerTextColor));
		}
		return view;
	}
}
