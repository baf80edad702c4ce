/*
 * Runs BackgroundMusicPlayer over three songs with Robolectric's MediaPlayer shadow and records
 * each non-null song the current-song subject emits. The tests check three things. Sequential play
 * wraps around. Shuffle covers every song once per round even when the same list is set again. A
 * pause made while postponed outlasts the postpone.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicPlayerTest {

    private final List<Song> songs = Arrays.asList(
            new Song("a.wav", "", "/music/a.wav"),
            new Song("b.wav", "", "/music/b.wav"),
            new Song("c.wav", "", "/music/c.wav"));
    private final List<Song> played = new ArrayList<>();
    private BackgroundMusicPlayer player;

    @Before
    public void setUp() {
        // the shadowed MediaPlayer takes every file as a one-second track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        player = new BackgroundMusicPlayer(RuntimeEnvironment.getApplication(), null);
        // Nulls are skipped, so played holds only real songs, in the order they start.
        player.getCurrentSongSubject().subscribe(song -> {
            if (song != null) {
                played.add(song);
            }
        });
        player.setSongs(songs);
    }

    @Test
    public void inOrderEachEndedSongGivesTheNextAndTheListRepeats() {
        player.setPlaylist(new SequentialPlaylist());
        player.setEnabled(true);
        // Advances the looper clock in 100 ms steps, for up to 10 seconds, so each one-second
        // track ends and the next one begins; six entries cover two full passes.
        for (int i = 0; i < 100 && played.size() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList(songs.get(0), songs.get(1), songs.get(2),
                songs.get(0), songs.get(1), songs.get(2)), played.subList(0, 6));
    }

    @Test
    public void shuffledPlaysEverySongOncePerRoundWhenTheListComesAgain() {
        player.setPlaylist(new ShufflePlaylist());
        player.setEnabled(true);
        for (int i = 0; i < 5; i++) {
            // the settings hand the player the same list again (any change re-emits it)
            player.setSongs(songs);
            // Setting the same list before each skip checks that an equal list doesn't restart the
            // shuffle round; comparing sets ignores the order within a round.
            player.skip();
        }
        assertEquals(new HashSet<>(songs), new HashSet<>(played.subList(0, 3)));
        assertEquals(new HashSet<>(songs), new HashSet<>(played.subList(3, 6)));
    }

    @Test
    public void aSongPausedWhilePostponedStaysPausedWhenThePostponeClears() {
        // The order matters: the pause arrives while postponed, and clearPostpone must not resume
        // playback.
        player.postpone();
        player.setPlaylist(new SequentialPlaylist());
        player.setEnabled(true);
        player.pause();
        player.clearPostpone();
        assertFalse(player.isPlaying());
    }
}
