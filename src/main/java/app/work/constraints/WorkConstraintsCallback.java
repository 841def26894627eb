/*
 * Receives lists of work spec ids whose constraints became met or unmet.
 */
package app.work.constraints;

import java.util.List;

public interface WorkConstraintsCallback {
    void onConstraintsUnmet(List<String> workSpecIds);
    void onConstraintsMet(List<String> workSpecIds);
}
