/*
 * Static holder of two sign-in Api descriptors, each pairing a name, a client builder and its own
 * client key, plus the "profile" and "email" scopes. API builds through SignInClientBuilder.
 * INTERNAL_API uses the package-private UnavailableClientBuilder, whose buildClient always throws.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.api.Api;

public abstract class SignIn {
  // Client keys
  public static final Api.ClientKey apiClientKey = new Api.ClientKey();
  public static final Api.ClientKey internalClientKey = new Api.ClientKey();

  // Helper Client Builders
  public static final Api.AbstractClientBuilder apiClientBuilder =
      new SignInClientBuilder();
  static final Api.AbstractClientBuilder internalClientBuilder =
      new UnavailableClientBuilder();

  // Scopes
  public static final Scope profileScope = new Scope("profile");
  public static final Scope emailScope = new Scope("email");

  // API constants
  public static final Api API =
      new Api("SignIn.API", apiClientBuilder, apiClientKey);
  public static final Api INTERNAL_API =
      new Api("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
