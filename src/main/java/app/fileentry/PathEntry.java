/*
 * A named entry with a path string, both written to and read from a Parcel so it can be passed
 * between Android components. Its name drives search matching, and other entry types extend it.
 */
package app.fileentry;

import android.os.Parcel;
import android.os.Parcelable;

public class PathEntry extends BrowseEntry {

    public final String name;
    public final String path;

    public PathEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Case-insensitive substring test: name "Holiday" and query "HOL" lower to "holiday" and
     * "hol", so it matches. A null name never matches, an empty query matches any non-null name,
     * and query must not be null.
     */
    @Override
    public boolean matchesQuery(String query) {
        return name != null && name.toLowerCase().contains(query.toLowerCase());
    }

    /**
     * False here; RootEntry overrides it to return true.
     */
    public boolean isRoot() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.path);
    }

    /**
     * Reads name and then path, the same order writeToParcel writes them after the base data.
     */
    protected PathEntry(Parcel in) {
        super(in);
        this.name = in.readString();
        this.path = in.readString();
    }

    public static final Parcelable.Creator<PathEntry> CREATOR = new Creator<PathEntry>() {
        @Override
        public PathEntry createFromParcel(Parcel source) {
            return new PathEntry(source);
        }

        @Override
        public PathEntry[] newArray(int size) {
            return new PathEntry[size];
        }
    };
}
