/*
 * Base for a step run against a GameScreen, carrying a slot index and a delay in milliseconds.
 */
package app.core;

import app.screen.GameScreen;

public abstract class Action {
    public final int slotIndex;
    public final int delayMs;

    public Action(int slotIndex, int delayMs) {
        this.slotIndex = slotIndex;
        this.delayMs = delayMs;
    }

    public abstract void execute(GameScreen screen);

}
