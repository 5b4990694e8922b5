package com.vivo.simplelauncher.ui.indicator;

import com.vivo.simplelauncher.SimpleMainLauncher;

/**
 * Interface that shows percentage of level.
 *
 */
public interface LevelIndicator {

    /**
     * Updates to some progress.
     */
    public void updateProgress(int offset, int pageWidth);

    /**
     * animate to state
     * @param state
     */
    public void animateToState(SimpleMainLauncher.LauncherState state);

    default void onStateChanged(SimpleMainLauncher.LauncherState state) { animateToState(state); }

    /**
     * Sets level the user is interested in.
     */
    public void setCurrentLevel(int level);

    /**
     * Sets level the total level  possible.
     */
    public void setTotalLevel(int total);
}
