/*
 * Identifies a remote caller by package name, pid and uid. Pids take part in equality only when
 * both are non-negative, and hashCode uses just package and uid so both modes hash consistently.
 */
package media.session;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

class RemoteUserKey implements UserIdentity {
  private String packageName;
  private int pid, uid;

  RemoteUserKey(String packageName, int pid, int uid) {
    this.packageName = packageName;
    this.pid = pid;
    this.uid = uid;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      // same reference.
      return true;
    }
    if (!(other instanceof RemoteUserKey)) {
      // Type mismatch
      return false;
    }
    final RemoteUserKey rhs = (RemoteUserKey) other;
    if (pid >= 0 && rhs.pid >= 0) {
      // Compare using pid
      return TextUtils.equals(packageName, rhs.packageName) && pid == rhs.pid && uid == rhs.uid;
    }
    // Compare using uid.
    return TextUtils.equals(packageName, rhs.packageName) && uid == rhs.uid;
  }

  @Override
  public int hashCode() {
    return ObjectsCompat.hash(packageName, uid);
  }
}
