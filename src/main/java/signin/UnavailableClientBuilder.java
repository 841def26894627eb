/*
 * Builder whose buildClient never returns a client. It casts options to zac, which throws
 * ClassCastException for any other non-null type, then throw null raises a NullPointerException.
 * SignIn wires it into INTERNAL_API.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.signin.zac;

final class UnavailableClientBuilder extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings config,
                            Object options, GoogleApiClient.ConnectionCallbacks callbacks,
                            GoogleApiClient.OnConnectionFailedListener failureListener) {
    zac unused = (zac) options;
    int clientVersion = 0; // SignInClientImpl.zaa: a synthetic field (always 0) that Java source cannot name
    throw null;
  }
}
