/*
 * A list entry that cannot be selected and holds one label string. It can be built directly or
 * from a Parcel, and its parcel form is the base entry's data followed by the label.
 */
package app.fileentry;

import android.os.Parcel;
import android.os.Parcelable;

public class TextEntry extends BrowseEntry {

    public final String label;

    public TextEntry(String label) {
        this.label = label;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.label);
    }

    /**
     * Reads the label at the same position writeToParcel wrote it, after the base data.
     */
    protected TextEntry(Parcel in) {
        super(in);
        this.label = in.readString();
    }

    public static final Parcelable.Creator<TextEntry> CREATOR = new Parcelable.Creator<TextEntry>() {
        @Override
        public TextEntry createFromParcel(Parcel source) {
            return new TextEntry(source);
        }

        @Override
        public TextEntry[] newArray(int size) {
            return new TextEntry[size];
        }
    };
}
