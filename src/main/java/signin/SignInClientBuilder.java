/*
 * Builds the client behind SignIn.API. options must be a SignInOptions or null, or the cast throws
 * ClassCastException. It returns a SignInClientImpl made from the context, looper, client
 * settings, a bundle derived from those settings and both callbacks.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings config,
                            Object options, GoogleApiClient.ConnectionCallbacks callbacks,
                            GoogleApiClient.OnConnectionFailedListener failureListener) {
    SignInOptions signInOptions = (SignInOptions) options;
      return new SignInClientImpl(context, looper, true, config, SignInClientImpl.createBundleFromClientSettings(config), callbacks, failureListener);
  }
}
