/*
 * Volley network with an alternate path for GET requests whose whole URL matches a regex read from
 * FlagConfig. If zg0.u returns true for the stored context, an x10 client built on that context is
 * asked for the response first. Anything it cannot answer goes through the normal HurlStack path.
 * newRequestQueue is the only way to build one, and it wires the network into a queue that is
 * already started.
 */
package ads;

import android.content.Context;

import adclient.AdServices;
import adclient.FlagConfig;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.x10;
import com.google.android.gms.internal.ads.zg0;

import java.io.File;
import java.util.regex.Pattern;

public final class GmsAssetNetwork extends BasicNetwork {
    private final Context context;

    private GmsAssetNetwork(Context context, BaseHttpStack network) {
        super(network);
        this.context = context;
    }

    public static RequestQueue newRequestQueue(Context context) {
        GmsAssetNetwork gmsAssetNetwork = new GmsAssetNetwork(context, new HurlStack());
        File file = new File(context.getCacheDir(), "admob_volley");
        // The disk cache is capped at 20971520 bytes (20 MiB) in an admob_volley folder under the
        // app cache directory, and the queue runs 4 network dispatcher threads.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(file, 20971520), gmsAssetNetwork, 4);
        queue.start();
        return queue;
    }

    // Requests whose URL matches the configured pattern are answered through Google Play services when available
    @Override // com.android.volley.toolbox.BasicNetwork
    public final NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Method 0 is Volley's GET, so every other method skips the asset path.
        if (request.getMethod() == 0) {
            // Pattern.matches needs the entire URL to match the regex, not just a substring of it.
            if (Pattern.matches((String) FlagConfig.getInstance().get(ht.p4), request.getUrl())) {
                Context context = this.context;
                AdServices.getInstance();
                if (zg0.u(context, 13400000)) {
                    x10 assetClient = new x10(context);
                    NetworkResponse response = assetClient.a(request);
                    // A null response means the asset path gave nothing, so control falls through
                    // to the HTTP stack below.
                    if (response != null) {
                        AdLog.debug("Got gmscore asset response: ".concat(String.valueOf(request.getUrl())));
                        return response;
                    }
                    String valueOf = String.valueOf(request.getUrl());
                    AdLog.debug(valueOf.length() != 0 ? "Failed to get gmscore asset response: ".concat(valueOf) : new String("Failed to get gmscore asset response: "));
                }
            }
        }
        return super.performRequest(request);
    }
}
