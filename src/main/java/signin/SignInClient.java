package signin;

import api.ServiceApi;

import signinservice.SignInResultHandler;

public interface SignInClient extends ServiceApi.ServiceClient {
  void deliverResult(SignInResultHandler handler);

  void disconnect();
}
