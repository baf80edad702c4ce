/*
 * Plays background music through one Android MediaPlayer. It picks each next track from a Playlist
 * and publishes the current song and the playing state through two BehaviorSubjects. setEnabled,
 * setPlaylist and setSongs all go through refresh, which stops when disabled, keeps the current
 * song if the new list still holds it, and otherwise asks the playlist for the next one. A track
 * ending and skip share onCompletion to advance. The paused flag and the postponed flag each hold
 * back playback, and saveState and restoreState carry the list, song, position and flags across a
 * Bundle.
 */
package app.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackgroundMusicPlayer implements MediaPlayer.OnCompletionListener {

    private final static String TAG = "BackgroundMusicPlayer";

    private final static String KEY_ENABLED = "KEY_ENABLED";
    private final static String KEY_PLAYLIST = "KEY_PLAYLIST";
    private final static String KEY_CUR_PLAYING = "KEY_CUR_PLAYING";
    private final static String KEY_POSITION = "KEY_POSITION";
    private final static String KEY_PAUSED = "KEY_PAUSED";

    private final Context context;
    private final MediaPlayer player;
    /**
     * Song list last given to setSongs or restored from state; refresh copies it into the playlist
     * and checks it to decide whether currentSong may keep playing.
     */
    private final ArrayList<Song> songs;
    private Song currentSong;

    /**
     * Replays the latest song to new subscribers; receives null when playback stops.
     */
    private final BehaviorSubject<Song> currentSongSubject;
    /**
     * Gets true when a track starts or continues, and false on pause or stop.
     */
    private final BehaviorSubject<Boolean> playingSubject;

    private Playlist playlist;

    /**
     * When false, refresh stops playback and onCompletion does not advance.
     */
    private boolean enabled;
    /**
     * Set by postpone and cleared only by clearPostpone; while set, playSong prepares and records
     * a song without starting it.
     */
    private boolean postponed;
    /**
     * User-level pause kept across track changes, so a newly chosen track is paused right after it
     * starts.
     */
    private boolean paused;

    /**
     * The player is configured before restoreState runs, because restoring prepares and may start
     * the saved song; a null state leaves the player idle with an empty list.
     */
    public BackgroundMusicPlayer(Context context, Bundle state) {
        this.context = context;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Makes this object's onCompletion advance to the next track whenever a song ends.
        player.setOnCompletionListener(this);
        songs = new ArrayList<>();
        currentSongSubject = BehaviorSubject.create();
        playingSubject = BehaviorSubject.create();
        if (state != null) {
            restoreState(state);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public Observable<Song> getCurrentSongSubject() {
        return currentSongSubject;
    }

    public Observable<Boolean> getPlayingSubject() {
        return playingSubject;
    }

    /**
     * Save current state to a Bundle.
     *
     * @param outState The Bundle which to put the states.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_ENABLED, enabled);
        outState.putParcelableArrayList(KEY_PLAYLIST, songs);
        outState.putParcelable(KEY_CUR_PLAYING, currentSong);
        // Milliseconds, used by restoreState to seek back before starting.
        outState.putInt(KEY_POSITION, player.getCurrentPosition());
        outState.putBoolean(KEY_PAUSED, paused);
    }

    /**
     * Pause if it's playing.
     */
    public void pause() {
        Logger.log(TAG, "paused");
        paused = true;
        if (player.isPlaying()) {
            player.pause();
        }
        // Emitted even if the player was not playing, so observers see the paused state.
        playingSubject.onNext(false);
    }

    /**
     * Hold back starting playback of newly prepared songs until the postponed status is cleared.
     */
    public void postpone() {
        postponed = true;
    }

    /**
     * Resume the playback if paused.
     */
    public void resume() {
        Logger.log(TAG, "resumed");
        paused = false;
        // Only restarts when a song is loaded; with currentSong null just the flag is cleared, so
        // the next chosen song is not re-paused.
        if (!player.isPlaying() && currentSong != null) {
            player.start();
            playingSubject.onNext(true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        refresh();
    }

    public void setSongs(List<Song> songs) {
        this.songs.clear();
        if (songs != null) {
            this.songs.addAll(songs);
        }
        refresh();
    }

    /**
     * Change to next song in the playlist and start playing, if there is any.
     */
    public void skip() {
        // Reuses the completion path, so a skip obeys enabled, paused and postponed exactly like a
        // track ending, and stops when the playlist has no next song.
        onCompletion(player);
    }

    /**
     * Clear the postponed status and start the current song if it isn't playing and not paused.
     */
    public void clearPostpone() {
        // Returns early so a call without a prior postpone never starts playback.
        if (!postponed) {
            return;
        }
        postponed = false;
        if (!paused && !player.isPlaying() && currentSong != null) {
            player.start();
            playingSubject.onNext(true);
        }
    }

    /**
     * Stop playing.
     */
    public void stop() {
        Logger.log(TAG, "stopped");
        // stop and reset run only while playing; a paused player keeps its source until
        // prepareSong resets it for the next song.
        if (player.isPlaying()) {
            player.stop();
            player.reset();
        }
        setCurrentSong(null);
        paused = false;
        playingSubject.onNext(false);
    }

    /**
     * Free the MediaPlayer once its owner is destroyed; the player is not used after this.
     */
    public void release() {
        player.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.log(TAG, "on completion");
        if (!enabled || playlist == null) {
            return;
        }
        // Order comes from the Playlist subclass, sequential or shuffled, not from the songs list.
        Song next = playlist.next();
        if (next != null) {
            playSong(next);
            // playSong has just started the new track unless postponed, so a paused player is
            // paused again at once to keep the user's pause across the change.
            if (paused) {
                pause();
                playingSubject.onNext(false);
            }
            else {
                playingSubject.onNext(true);
            }
        }
        else {
            // A null next, as for an empty list, ends playback and clears the current song.
            stop();
        }
    }

    private void playSong(Song song) {
        // If preparation fails, currentSong and both subjects stay unchanged.
        if (prepareSong(song)) {
            Logger.log(TAG, "playing song: %s", song.title);
            if (postponed) {
                Logger.log(TAG, "play postponed");
            }
            else {
                player.start();
            }
            // Recorded even when the start is postponed, so clearPostpone and resume have a song
            // to start.
            setCurrentSong(song);
        }
    }

    /**
     * Returns true only when a data source is set and prepared; a null resource descriptor, an
     * IOException or an unknown resource id gives false.
     */
    private boolean prepareSong(Song song) {
        Logger.log(TAG, "preparing song: %s", song.title);
        // Returns the player to the idle state that setDataSource requires, whatever state the
        // previous song left it in.
        player.reset();
        try {
            // A positive resourceId selects a raw app resource; uri songs are built with
            // resourceId 0 and take the other branch.
            if (song.resourceId > 0) {
                Resources res = context.getResources();
                final AssetFileDescriptor afd = res.openRawResourceFd(song.resourceId);
                if (afd == null) {
                    return false;
                }
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                finally {
                    // Closed in finally so the descriptor is released even when setDataSource
                    // throws.
                    afd.close();
                }
            }
            else {
                player.setDataSource(song.uri);
            }
            // Synchronous prepare blocks the calling thread until the source is ready.
            player.prepare();
            return true;
        }
        catch (IOException e) {
            Logger.logError(TAG, e);
        }
        catch (Resources.NotFoundException e) {
            Logger.logError(TAG, e);
        }
        return false;
    }

    private void refresh() {
        if (!enabled) {
            stop();
            return;
        }

        if (playlist != null) {
            // The playlist gets the new list before next is asked for, so it can remap its
            // position.
            playlist.setSongs(songs);
        }

        // Keeps the current track running through a list update that still contains it; e.g. with
        // A playing, setSongs([A, B]) leaves A playing, while setSongs([B]) makes the playlist
        // choose again.
        if (currentSong != null && songs.contains(currentSong)) {
            // still good
            return;
        }

        Song next = playlist == null ? null : playlist.next();
        if (next == null) {
            stop();
        }
        else {
            playSong(next);
            if (paused) {
                pause();
                playingSubject.onNext(false);
            }
            else {
                playingSubject.onNext(true);
            }
        }
    }

    /**
     * Runs from the constructor before any setter, so playlist is still null and only the saved
     * song resumes; later setters call refresh, which keeps that song while it is still in the
     * list.
     */
    private void restoreState(Bundle outState) {
        ArrayList<Song> songs = outState.getParcelableArrayList(KEY_PLAYLIST);
        if (songs != null) {
            this.songs.addAll(songs);
        }
        Song song = outState.getParcelable(KEY_CUR_PLAYING);
        // Published before preparation, so subscribers see the saved song even if it fails to
        // prepare.
        setCurrentSong(song);
        enabled = outState.getBoolean(KEY_ENABLED);
        paused = outState.getBoolean(KEY_PAUSED);

        if (song != null && prepareSong(song)) {
            int position = outState.getInt(KEY_POSITION);
            // Position 0 needs no seek, since a freshly prepared player starts from the beginning.
            if (position > 0) {
                player.seekTo(position);
            }
            // Started and then paused when the saved state was paused, leaving the player prepared
            // at the saved position.
            player.start();
            if (paused) {
                pause();
                playingSubject.onNext(false);
            }
            else {
                playingSubject.onNext(true);
            }
        }
    }

    /**
     * The only assignment to currentSong, so the subject mirrors the field.
     */
    private void setCurrentSong(Song currentSong) {
        this.currentSong = currentSong;
        currentSongSubject.onNext(currentSong);
    }
}
