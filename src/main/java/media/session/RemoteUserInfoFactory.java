/*
 * Builds a MediaSessionManager.RemoteUserInfo from a package name, pid and uid;
 * RemoteUserInfoHolder uses it when it is given only those three values.
 */
package media.session;

import android.media.session.MediaSessionManager;

/**
 * Helper class for creating the {@link MediaSessionManager.RemoteUserInfo}.
 */
public abstract class RemoteUserInfoFactory {

  /**
   * Creates {@link MediaSessionManager.RemoteUserInfo}.
   *
   * @param pkgName package name
   * @param pid pid
   * @param uid uid
   * @return a newly created remote user info.
   */
  public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(final String pkgName, final int pid, final int uid) {
    return new MediaSessionManager.RemoteUserInfo(pkgName, pid, uid);
  }
}
