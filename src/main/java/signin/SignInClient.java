/*
 * Api.Client contract extended with result delivery and a disconnect call.
 */
package signin;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.signin.internal.zae;

public interface SignInClient extends Api.Client {
  void deliverResult(zae handler);

  void disconnect();
}
