package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ServiceApi;

import common.ClientConfig;

import signinservice.SignInServiceClient;

final class UnavailableClientBuilder extends ServiceApi.ClientFactory {
  @Override
  public final ServiceApi.ServiceClient createClient(Context context, Looper looper, ClientConfig config,
                            Object options, ApiConnection.Callbacks callbacks,
                            ApiConnection.FailureListener failureListener) {
    android.support.v4.media.session.c_2.a(options);
    int clientVersion = SignInServiceClient.clientVersion;
    throw null;
  }
}
