/*
 * Shared constants: a set named sortOrders holding 6, 2 and 3, and two bundled songs, each built
 * from a file name, a credit line and a raw audio resource.
 */
package app.photo2;

import com.bo.fotoo.R;
import app.music.Song;

import java.util.HashSet;
import java.util.Set;

public interface Constants {
    Set<Integer> sortOrders = new HashSet<Integer>() {{
        add(6);
        add(2);
        add(3);
    }};

    interface Tracks {
        Song ukulele = new Song("Ukulele.mp3", "From https://www.bensound.com", R.raw.ukulele);
        Song happiness = new Song("Happiness.mp3", "From https://www.bensound.com", R.raw.happiness);
    }
}
