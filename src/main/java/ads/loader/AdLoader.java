/*
 * Static ad loading entry point that calls zf.a with the context first. It then either queues an
 * AdLoadTask on the background executor or builds an Xn and calls b on the caller's thread, and
 * both paths pass the same arguments. Instances only forward getAdInfo to the AdManager they wrap.
 */
package ads.loader;

import ads.api.AdSpec;
import ads.api.AdTargeting;

import ads.backend.AdManager;
import ads.backend.AdSettings;

import android.content.Context;

import ads.util.ThreadPools;

import com.google.android.gms.internal.ads.Xn;
import com.google.android.gms.internal.ads.zf;
import com.google.android.gms.internal.ads.zg;

public class AdLoader {

  private final AdManager loader;

  public AdLoader(AdManager loader) {
    this.loader = loader;
  }

  public static void load(Context context, AdSpec adRequest, AdTargeting adManagerAdRequest, AdCallback listener) {
    // The public path always passes a null publisher-provided id through to Xn.
    loadInternal(context, adRequest, adManagerAdRequest, null, listener);
  }

  private static void loadInternal(Context context, AdSpec adRequest, AdTargeting adManagerAdRequest, String publisherProvidedId, AdCallback listener) {
    zf.a(context);
    // when both flags are on, the work moves to a background thread
    if (((Boolean) zg.j.e()).booleanValue()) {
      if (((Boolean) AdSettings.getInstance().getValue(zf.bb)).booleanValue()) {
        ThreadPools.backgroundExecutor.execute(new AdLoadTask(context, adRequest, adManagerAdRequest, publisherProvidedId, listener));
        return;
      }
    }
    // Reached when either flag is false; a null targeting becomes null data here too.
    new Xn(context, adRequest, adManagerAdRequest == null ? null : adManagerAdRequest.toData(), publisherProvidedId).b(listener);
  }

  public String getAdInfo() {
    return this.loader.getInfo();
  }
}
