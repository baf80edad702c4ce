/*
 * A list entry that cannot be selected and holds one label string. It writes the label after the
 * base entry's data and reads it back in the same place; its only constructor reads from a Parcel.
 */
package app.fileentry;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelEntry extends BrowseEntry {

    public final String label;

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
     * Reads in the same order writeToParcel writes, so a change to one must be mirrored in the
     * other.
     */
    protected LabelEntry(Parcel in) {
        super(in);
        this.label = in.readString();
    }

    public static final Parcelable.Creator<LabelEntry> CREATOR = new Parcelable.Creator<LabelEntry>() {
        @Override
        public LabelEntry createFromParcel(Parcel source) {
            return new LabelEntry(source);
        }

        @Override
        public LabelEntry[] newArray(int size) {
            return new LabelEntry[size];
        }
    };
}
