/*
 * Returns songs in random order without repeats until each has played, then reshuffles for a new
 * round. shuffleOrder holds the indexes still to play this round, and next takes them from its
 * end. onSongsChanged rebuilds it for a new list so that songs already played this round and still
 * present are not repeated.
 */
package app.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import logging.Logger;

public class ShufflePlaylist extends Playlist {

    /**
     * Indexes into songs not yet played this round; the last entry is returned next.
     */
    private final List<Integer> shuffleOrder;
    /**
     * Last returned song, used to avoid the same song twice in a row across a reshuffle.
     */
    private Song currentSong;

    public ShufflePlaylist() {
        shuffleOrder = new ArrayList<>();
    }

    @Override
    public Song next() {
        // Remove out of bound indexes
        for (Iterator<Integer> iterator = shuffleOrder.iterator(); iterator.hasNext(); ) {
            int index = iterator.next();
            if (index >= songs.size()) {
                iterator.remove();
            }
        }

        if (shuffleOrder.isEmpty()) {
            if (songs.size() <= 0) {
                return null;
            }
            else {
                Logger.log(tag, "trying to refill");
                // Starts a new round with every index from 0 to size - 1 in random order.
                int size = songs.size();
                for (int i = 0; i < size; i++) {
                    shuffleOrder.add(i);
                }
                Collections.shuffle(shuffleOrder);
                // If the new round would begin with the song just returned, the last two entries
                // are swapped; e.g. [2, 0, 1] after song 1 becomes [2, 1, 0], so 0 plays next.
                if (songs.size() > 1) {
                    int nextIndex = shuffleOrder.get(shuffleOrder.size() - 1);
                    if (songs.get(nextIndex).equals(currentSong)) {
                        Logger.log(tag, "next is the same song, swapped");
                        int anotherIndex = shuffleOrder.get(shuffleOrder.size() - 2);
                        shuffleOrder.set(shuffleOrder.size() - 2, nextIndex);
                        shuffleOrder.set(shuffleOrder.size() - 1, anotherIndex);
                    }
                }
            }
        }
        // Taking from the end avoids shifting the remaining entries.
        int index = shuffleOrder.remove(shuffleOrder.size() - 1);
        currentSong = songs.get(index);
        Logger.log(tag, "next: %s", currentSong.title);
        return currentSong;
    }

    @Override
    protected void onSongsChanged(List<Song> songs) {
        // A null or empty list clears the order; next then finds this.songs, already emptied by
        // setSongs, and returns null.
        if (songs == null || songs.isEmpty()) {
            shuffleOrder.clear();
            return;
        }
        // Collects songs already played this round, whose old index is missing from shuffleOrder,
        // that are still in the new list.
        Set<Song> newExistingSongs = new HashSet<>();
        int srcCount = this.songs.size();
        for (int i = 0; i < srcCount; i++) {
            if (shuffleOrder.contains(i)) {
                continue;
            }
            Song song = this.songs.get(i);
            if (songs.contains(song)) {
                newExistingSongs.add(song);
            }
        }
        int dstCount = songs.size();
        shuffleOrder.clear();
        // The new order holds every new index except those songs; e.g. old [A, B, C] with A played
        // and new list [A, C, D] gives a shuffled [1, 2].
        for (int i = 0; i < dstCount; i++) {
            if (!newExistingSongs.contains(songs.get(i))) {
                shuffleOrder.add(i);
            }
        }
        Collections.shuffle(shuffleOrder);
    }
}
