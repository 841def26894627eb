package ads;

import android.content.Context;

import adclient.AdServices;
import adclient.FlagConfig;

import com.google.android.gms.internal.ads.ad;
import com.google.android.gms.internal.ads.bd;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.id;
import com.google.android.gms.internal.ads.jc;
import com.google.android.gms.internal.ads.nd;
import com.google.android.gms.internal.ads.oc;
import com.google.android.gms.internal.ads.pc;
import com.google.android.gms.internal.ads.vc;
import com.google.android.gms.internal.ads.x10;
import com.google.android.gms.internal.ads.zg0;

import java.io.File;
import java.util.regex.Pattern;

public final class GmsAssetNetwork extends bd {
    private final Context context;

    private GmsAssetNetwork(Context context, ad network) {
        super(network);
        this.context = context;
    }

    public static pc newRequestQueue(Context context) {
        GmsAssetNetwork gmsAssetNetwork = new GmsAssetNetwork(context, new nd());
        File file = new File(context.getCacheDir(), "admob_volley");
        pc queue = new pc(new id(file, 20971520), gmsAssetNetwork, 4);
        queue.d();
        return queue;
    }

    // Requests whose URL matches the configured pattern are answered through Google Play services when available
    @Override // com.google.android.gms.internal.ads.bd
    public final jc a(oc request) throws vc {
        if (request.zza() == 0) {
            if (Pattern.matches((String) FlagConfig.getInstance().get(ht.p4), request.p())) {
                Context context = this.context;
                AdServices.getInstance();
                if (zg0.u(context, 13400000)) {
                    x10 assetClient = new x10(context);
                    jc response = assetClient.a(request);
                    if (response != null) {
                        AdLog.debug("Got gmscore asset response: ".concat(String.valueOf(request.p())));
                        return response;
                    }
                    String valueOf = String.valueOf(request.p());
                    AdLog.debug(valueOf.length() != 0 ? "Failed to get gmscore asset response: ".concat(valueOf) : new String("Failed to get gmscore asset response: "));
                }
            }
        }
        return super.a(request);
    }
}
