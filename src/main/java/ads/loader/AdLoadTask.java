/*
 * Runnable that holds one ad load's inputs so the load can be queued on an executor; run converts
 * the targeting to TargetingData, keeping null as null, then builds an Xn from the context, spec,
 * data and ad unit and calls its b with the callback.
 */
package ads.loader;

import ads.api.AdSpec;
import ads.api.AdTargeting;

import ads.backend.TargetingData;

import android.content.Context;

import com.google.android.gms.internal.ads.Xn;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final AdSpec request;
    public final AdTargeting info;
    public final String adUnit;
    public final AdCallback listener;

    public AdLoadTask(Context context, AdSpec request,
            AdTargeting info,
            String adUnit, AdCallback listener) {
        this.context = context;
        this.request = request;
        this.info = info;
        this.adUnit = adUnit;
        this.listener = listener;
    }

    @Override
    public final void run() {
        TargetingData targetingData = this.info == null ? null : this.info.toData();
        new Xn(this.context, this.request, targetingData, this.adUnit).b(this.listener);
    }
}
