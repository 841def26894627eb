/*
 * Every field is a fixed default of false or null whatever the constructor receives, so all
 * instances, DEFAULT included, hold identical state. equals and hashCode match that: any two
 * instances are equal and share one hash.
 */
package signin;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.signin.zaf;

public final class SignInOptions implements Api.ApiOptions.Optional {
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    private final boolean offlineAccess = false;
    private final boolean idTokenRequested = false;
    private final String serverClientId = null;
    private final boolean forceCodeForRefreshToken = false;

    private final boolean hostedDomainRequired = false;
    private final String accountName = null;
    private final String hostedDomain = null;
    private final Long expirationTime = null;
    private final Long issuedTime = null;

    // Every option is fixed; the arguments are ignored
    SignInOptions(boolean offlineAccess, boolean idTokenRequested, String serverClientId, boolean forceCodeForRefreshToken,
                  String accountName, String hostedDomain, boolean hostedDomainRequired, Long expirationTime,
                  Long issuedTime, zaf extra) {
    }

    /**
     * Returns true for any SignInOptions, because each Objects.equal call compares null with null.
     * Only null or another type yields false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        boolean unused = ((SignInOptions) obj).offlineAccess;
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null);
    }


    /**
     * Hashes a fixed array of defaults, so every instance gets the same hash code, which stays
     * consistent with equals.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
