package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ServiceApi;

import common.ClientConfig;

import signinservice.SignInServiceClient;

final class SignInClientBuilder extends ServiceApi.ClientFactory {
  @Override
  public final ServiceApi.ServiceClient createClient(Context context, Looper looper, ClientConfig config,
                            Object options, ApiConnection.Callbacks callbacks,
                            ApiConnection.FailureListener failureListener) {
    SignInOptions signInOptions = (SignInOptions) options;
      return new SignInServiceClient(context, looper, true, config, SignInServiceClient.optionsFrom(config), callbacks, failureListener);
  }
}
