/*
 * Picks one child drawable from a list by matching the current state against a per-child state
 * set. It holds a StateListState that keeps one int[] state set per child, parallel to the
 * container's children. addStateSet appends a child and its set together, growArray keeps the set
 * array as large as the child arrays, and findStateIndex returns the first child whose set
 * matches. Subclasses choose the child in onStateChange.
 */
package ui.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

public abstract class StateListDrawable extends DrawableContainer {
  private StateListState stateListState;
  private boolean mutated;

  StateListDrawable(StateListState state) {
    if (state != null) {
      setConstantState(state);
    }
  }

  @Override
  public void applyTheme(Resources.Theme theme) {
    super.applyTheme(theme);
    // Runs state selection again so the chosen child reflects the theme that was just applied.
    onStateChange(getState());
  }

  @Override
  void setConstantState(DrawableContainer.DrawableContainerState state) {
    super.setConstantState(state);
    // The typed reference is replaced only for a StateListState; any other state leaves the field
    // as it was.
    if (state instanceof StateListState) {
      stateListState = ((StateListState) state);
    }
  }

  int[] parseStateSet(AttributeSet attrs) {
    int count = attrs.getAttributeCount();
    int[] states = new int[count];
    int stateCount = 0;
    for (int i = 0; i < count; i++) {
      int nameResource = attrs.getAttributeNameResource(i);
      // Attributes with no resource id, and the id and drawable attributes, are not states and are
      // skipped.
      if ((nameResource == 0) || (nameResource == android.R.attr.id) || (nameResource == android.R.attr.drawable)) continue;
      int state;
      // A true attribute adds its id and a false one adds the negated id, so state_pressed=true
      // and state_enabled=false give [pressed, -enabled], trimmed to the two used slots.
      if (!attrs.getAttributeBooleanValue(i, false)) {
        state = -nameResource;
      } else {
        state = nameResource;
      }
      states[stateCount] = state;
      stateCount++;
    }
    return StateSet.trimStateSet(states, stateCount);
  }

  @Override
  public Drawable mutate() {
    // Runs at most once, and only when the superclass mutated this same object.
    if ((!mutated) && (super.mutate() == this)) {
      stateListState.mutate();
      mutated = true;
    }
    return this;
  }

  @Override
  protected abstract boolean onStateChange(int[] state);

  static abstract class StateListState extends DrawableContainer.DrawableContainerState {
    int[][] stateSets;

    StateListState(StateListState orig, StateListDrawable owner, Resources res) {
      super(orig, owner, res);
      if (orig != null) {
        // A copy shares the same stateSets array object as orig.
        stateSets = orig.stateSets;
      } else {
        stateSets = new int[getCapacity()][];
      }
    }

    int findStateIndex(int[] stateSet) {
      int[][] sets = this.stateSets;
      int count = getChildCount();
      for (int i = 0; i < count; i++) {
        // The first matching set wins, so child order decides priority; -1 means nothing matched.
        if (StateSet.stateSetMatches(sets[i], stateSet)) return i;
      }
      return -1;
    }

    @Override
    public void growArray(int oldSize, int newSize) {
      super.growArray(oldSize, newSize);
      int[][] newStateSets = new int[newSize][];
      // Keeps stateSets as long as the child arrays so addStateSet can store by child index.
      System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);
      stateSets = newStateSets;
    }

    int addStateSet(int[] stateSet, Drawable drawable) {
      int index = addChild(drawable);
      stateSets[index] = stateSet;
      return index;
    }

    @Override
    abstract void mutate();
  }
}
