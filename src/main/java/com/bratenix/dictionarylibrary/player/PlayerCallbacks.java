/*
 * Events a player reports to its screen about playback and connection.
 */
package com.bratenix.dictionarylibrary.player;

public interface PlayerCallbacks {

    void hidePlayback();
    void showPlayback(SoundFile track);
    void updatePlayState(int state);
    void onPlaybackStopped();
    void onPlayerConnected();

}
