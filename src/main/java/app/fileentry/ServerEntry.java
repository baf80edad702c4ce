/*
 * A path entry that also holds a server host, user name and password. All five strings travel
 * through a Parcel in a fixed order: name and path from PathEntry, then host, username and
 * password.
 */
package app.fileentry;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerEntry extends PathEntry {

    /**
     * Any of these may be null; Parcel writeString and readString carry null through unchanged.
     */
    public final String host;
    public final String username;
    public final String password;

    public ServerEntry(String name, String path, String host, String username, String password) {
        super(name, path);
        this.host = host;
        this.username = username;
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.host);
        dest.writeString(this.username);
        dest.writeString(this.password);
    }

    /**
     * Must read the fields in exactly the write order. A reordered or added field would shift
     * every later read, so writeToParcel and this constructor change together.
     */
    protected ServerEntry(Parcel in) {
        super(in);
        this.host = in.readString();
        this.username = in.readString();
        this.password = in.readString();
    }

    public static final Parcelable.Creator<ServerEntry> CREATOR = new Parcelable.Creator<ServerEntry>() {
        @Override
        public ServerEntry createFromParcel(Parcel source) {
            return new ServerEntry(source);
        }

        @Override
        public ServerEntry[] newArray(int size) {
            return new ServerEntry[size];
        }
    };
}
