/*
 * Immutable description of a song that points either at a uri string or at a raw resource id, with
 * a title and an artist. Value equality over all four fields lets the player and playlists find
 * the same song in rebuilt lists and after a Parcel round-trip through saved state.
 */
package app.music;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {

    public final String title;
    public final String artist;
    public final String uri;
    /**
     * 0 marks a uri song; the player treats only positive values as resources.
     */
    public final int resourceId;

    public Song(String title, String artist, String uri) {
        this.title = title;
        this.artist = artist;
        this.uri = uri;
        this.resourceId = 0;
    }

    public Song(String title, String artist, int resourceId) {
        this.title = title;
        this.artist = artist;
        this.uri = null;
        this.resourceId = resourceId;
    }

    /**
     * Compares every field, so a copy restored from a Parcel equals the original; contains and
     * indexOf in the player and playlists depend on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Song song = (Song) o;

        if (resourceId != song.resourceId) {
            return false;
        }
        if (title != null ? !title.equals(song.title) : song.title != null) {
            return false;
        }
        if (artist != null ? !artist.equals(song.artist) : song.artist != null) {
            return false;
        }
        return uri != null ? uri.equals(song.uri) : song.uri == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal songs share a hash, as the HashSet in
        // ShufflePlaylist needs.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + resourceId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads the fields back in the
        // same sequence.
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.uri);
        dest.writeInt(this.resourceId);
    }

    protected Song(Parcel in) {
        this.title = in.readString();
        this.artist = in.readString();
        this.uri = in.readString();
        this.resourceId = in.readInt();
    }

    /**
     * Lets Bundle.getParcelable and getParcelableArrayList rebuild songs in restoreState.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
