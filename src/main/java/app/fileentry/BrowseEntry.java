/*
 * Base item of a browsable list. By default it matches no search query, can be selected and adds
 * nothing to a Parcel. Subclasses override these and append their own fields.
 */
package app.fileentry;

import android.os.Parcel;
import android.os.Parcelable;

public class BrowseEntry implements Parcelable {

    /**
     * Returns false here, so an entry without a searchable name never appears in filtered results.
     */
    public boolean matchesQuery(String query) {
        return false;
    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing. Subclasses call this first and then write their fields in the order their
     * Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected BrowseEntry(Parcel in) {
    }

    public BrowseEntry() { }

    public static final Parcelable.Creator<BrowseEntry> CREATOR = new Parcelable.Creator<BrowseEntry>() {
        @Override
        public BrowseEntry createFromParcel(Parcel source) {
            return new BrowseEntry(source);
        }

        @Override
        public BrowseEntry[] newArray(int size) {
            return new BrowseEntry[size];
        }
    };
}
