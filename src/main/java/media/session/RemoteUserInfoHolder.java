/*
 * Pairs a platform RemoteUserInfo with the package, pid and uid key used for equality. Either the
 * given info is wrapped as it is, or a new one is built from the three values.
 */
package media.session;

import android.media.session.MediaSessionManager;

final class RemoteUserInfoHolder extends RemoteUserKey {
  final MediaSessionManager.RemoteUserInfo userInfo;

  static String packageNameOf(final MediaSessionManager.RemoteUserInfo info) {
    return info.getPackageName();
  }

  RemoteUserInfoHolder(final MediaSessionManager.RemoteUserInfo info) {
    super(info.getPackageName(), info.getPid(), info.getUid());
    userInfo = info;
  }

  RemoteUserInfoHolder(String packageName, int pid, int uid) {
    super(packageName, pid, uid);
    userInfo = RemoteUserInfoFactory.createRemoteUserInfo(packageName, pid, uid);
  }


}
