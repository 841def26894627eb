/*
 * Base of the constraint controllers in this package: keeps the ids of the work specs that carry
 * its constraint, listens to one shared tracker while there are any, and tells its listener
 * whether those specs are now met or unmet each time the tracker's value changes.
 */
package constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

public abstract class ConstraintController<T> implements androidx.work.impl.constraints.ConstraintListener<T> {

    /**
     * Told the current state of the tracked specs' constraint, with the ids of those specs.
     */
    public interface ConstraintListener {
        void onConstraintsMet(List<String> workSpecIds);

        void onConstraintsUnmet(List<String> workSpecIds);
    }

    private final List<String> matchingWorkSpecIds = new ArrayList<>();
    private final ConstraintTracker<T> tracker;
    private T currentValue;
    private ConstraintListener listener;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    /** Whether the spec carries this controller's constraint. */
    abstract boolean hasConstraint(WorkSpec workSpec);

    /** Whether the tracker's value keeps the work from running. */
    abstract boolean isConstrained(T value);

    public void setListener(ConstraintListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
            updateListener();
        }
    }

    /** Keeps the specs that carry this constraint, and listens to the tracker only while any do. */
    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        matchingWorkSpecIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingWorkSpecIds.add(workSpec.id);
            }
        }
        if (matchingWorkSpecIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        updateListener();
    }

    public void reset() {
        if (!matchingWorkSpecIds.isEmpty()) {
            matchingWorkSpecIds.clear();
            tracker.removeListener(this);
        }
    }

    /** Whether the given spec is tracked here and the current value keeps it from running. */
    public boolean isConstrained(String workSpecId) {
        return currentValue != null && isConstrained(currentValue)
                && matchingWorkSpecIds.contains(workSpecId);
    }

    @Override
    public void onConstraintChanged(T newValue) {
        currentValue = newValue;
        updateListener();
    }

    private void updateListener() {
        if (matchingWorkSpecIds.isEmpty() || listener == null) {
            return;
        }
        // No value yet counts as unmet.
        if (currentValue == null || isConstrained(currentValue)) {
            listener.onConstraintsUnmet(matchingWorkSpecIds);
        } else {
            listener.onConstraintsMet(matchingWorkSpecIds);
        }
    }
}
