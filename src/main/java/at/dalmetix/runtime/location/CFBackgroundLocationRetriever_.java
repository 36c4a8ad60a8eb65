/*
 * Supplies the single app-wide CFBackgroundLocationRetriever. The first getInstance_ call builds
 * it on the application context, injects the network client and context, then runs init; later
 * calls return the same object. processNetworkRequestAsync is overridden to queue the base method
 * on BackgroundExecutor.
 */
package at.dalmetix.runtime.location;

import android.content.Context;

import at.dalmetix.runtime.network.CFHttpRequest;
import at.dalmetix.runtime.network.CFNetworkClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CFBackgroundLocationRetriever_ extends CFBackgroundLocationRetriever {
	private Context context_;
	private static CFBackgroundLocationRetriever_ instance_;

	private CFBackgroundLocationRetriever_(Context context) {
		context_ = context;
	}

	public static CFBackgroundLocationRetriever_ getInstance_(Context context) {
		if (instance_ == null) {
			// The view-change notifier is cleared while the object is built and restored
			// afterwards.
			OnViewChangedNotifier previousNotifier =  OnViewChangedNotifier.replaceNotifier(null);
			instance_ = new CFBackgroundLocationRetriever_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		mNetworkClient = CFNetworkClient_.getInstance_(context_);
		mContext = context_;
		init();
	}

	@Override
	public void processNetworkRequestAsync(final CFHttpRequest request) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					CFBackgroundLocationRetriever_.super.processNetworkRequestAsync(request);
				} catch (Throwable e) {
					// Anything thrown on the worker goes to the default uncaught-exception
					// handler.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
