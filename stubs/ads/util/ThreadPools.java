// Stand-in for the Google Mobile Ads SDK background executor.
package ads.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class ThreadPools {
    public static final Executor backgroundExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
}
