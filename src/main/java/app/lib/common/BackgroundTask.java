package app.lib.common;

import android.os.AsyncTask;

/**
 * Common base of the screens' background tasks: an {@link AsyncTask} under the project's own name.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
