/*
 * Base for track-order strategies, whose next picks from the shared songs list.
 */
package app.music;

import java.util.ArrayList;
import java.util.List;

public abstract class Playlist {

    protected final String tag;
    protected final List<Song> songs;

    public Playlist() {
        tag = getClass().getSimpleName();
        songs = new ArrayList<>();
    }

    public abstract Song next();

    /**
     * onSongsChanged runs before the copy so a subclass can compare the old this.songs with the
     * new list; null empties it.
     */
    public void setSongs(List<Song> songs) {
        onSongsChanged(songs);
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
    }

    protected abstract void onSongsChanged(List<Song> songs);
}
