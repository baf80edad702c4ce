/*
 * Wraps an already-inflated edit form made of four text inputs, text input layouts for name, email
 * and phone, a checkbox and a footer text view. bind checks nine ids in a fixed order (inputs
 * first, then the checkbox, then the layouts, then the footer) and throws a NullPointerException
 * naming the first one it cannot find. The class has no inflate or getRoot, so the root
 * LinearLayout is held only in a private field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTCheckbox;
import com.bo.fotoo.ui.widgets.FTTextInputEditText;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.google.android.material.textfield.TextInputLayout;
import androidx.viewbinding.ViewBindings;

public final class EditFormBinding {
  private final LinearLayout rootView;

  public final FTTextInputEditText nameInput;

  public final FTTextInputEditText emailInput;

  public final FTTextInputEditText phoneInput;

  public final FTTextInputEditText noteInput;

  /**
   * Found under R.id.form_checkbox, a different id from the checkbox id that CheckboxItemBinding
   * looks up.
   */
  public final FTCheckbox checkbox;

  /**
   * Holds the TextInputLayout found under R.id.name_layout. It is looked up on its own, separately
   * from nameInput.
   */
  public final TextInputLayout nameLayout;

  /**
   * Holds the TextInputLayout found under R.id.email_layout, passed in through the constructor's
   * emailLayout parameter.
   */
  public final TextInputLayout textInputLayoutUsername;

  /**
   * Holds the TextInputLayout found under R.id.phone_layout, passed in through the constructor's
   * phoneLayout parameter.
   */
  public final TextInputLayout textInputLayoutPassword;

  public final FTTextView footer;

  /**
   * Parameters arrive in the order bind finds the views and are copied one to one. Only the email
   * and phone layout fields have names that differ from their parameters.
   */
  private EditFormBinding(LinearLayout rootView, FTTextInputEditText nameInput,
      FTTextInputEditText emailInput, FTTextInputEditText phoneInput,
      FTTextInputEditText noteInput, FTCheckbox checkbox, TextInputLayout nameLayout,
      TextInputLayout emailLayout, TextInputLayout phoneLayout, FTTextView footer) {
    this.rootView = rootView;
    this.nameInput = nameInput;
    this.emailInput = emailInput;
    this.phoneInput = phoneInput;
    this.noteInput = noteInput;
    this.checkbox = checkbox;
    this.nameLayout = nameLayout;
    this.textInputLayoutUsername = emailLayout;
    this.textInputLayoutPassword = phoneLayout;
    this.footer = footer;
  }

  public static EditFormBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.name_input;
      FTTextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.email_input;
      FTTextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.phone_input;
      FTTextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.note_input;
      FTTextInputEditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.form_checkbox;
      FTCheckbox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      // footer is found under R.id.subtitle, so the layout must give the footer view that id, and
      // a missing footer is reported under that name.
      id = R.id.subtitle;
      FTTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout; any other root type throws a ClassCastException, even
      // after all nine views were found.
      return new EditFormBinding((LinearLayout) rootView, nameInput, emailInput, phoneInput,
          noteInput, checkbox, nameLayout, emailLayout, phoneLayout, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
