/*
 * Returns songs in list order and wraps to the first after the last.
 */
package app.music;

import java.util.List;

public class SequentialPlaylist extends Playlist {

    /**
     * -1 means nothing has been returned yet, so the first next gives index 0.
     */
    private int currentIndex = -1;

    @Override
    public Song next() {
        if (songs.isEmpty()) {
            return null;
        }
        currentIndex++;
        if (currentIndex > songs.size() - 1) {
            currentIndex = 0;
        }
        return songs.get(currentIndex);
    }

    @Override
    protected void onSongsChanged(List<Song> songs) {
        if (this.songs.isEmpty() || songs == null || songs.isEmpty() || currentIndex == -1) {
            currentIndex = -1;
        }
        else {
            // Keeps the position on the same song in the new list, e.g. B at index 1 in [A, B, C]
            // becomes 0 in [B, C]; a removed song gives indexOf -1, so playback restarts from the
            // first song.
            currentIndex = songs.indexOf(this.songs.get(currentIndex));
        }
    }
}
