package signin;

import com.google.android.gms.common.api.Scope;

import api.ServiceApi;

public abstract class SignIn {
  // Client keys
  public static final ServiceApi.ClientTag apiClientKey = new ServiceApi.ClientTag();
  public static final ServiceApi.ClientTag internalClientKey = new ServiceApi.ClientTag();

  // Helper Client Builders
  public static final ServiceApi.ClientFactory apiClientBuilder =
      new SignInClientBuilder();
  static final ServiceApi.ClientFactory internalClientBuilder =
      new UnavailableClientBuilder();

  // Scopes
  public static final Scope profileScope = new Scope("profile");
  public static final Scope emailScope = new Scope("email");

  // API constants
  public static final ServiceApi API =
      new ServiceApi("SignIn.API", apiClientBuilder, apiClientKey);
  public static final ServiceApi INTERNAL_API =
      new ServiceApi("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
