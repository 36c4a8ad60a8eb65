/*
 * Application subclass that records itself as a static singleton, injects the AppPreferences_
 * wrapper, and moves GCM registration off the calling thread by queueing the parent's registration
 * on BackgroundExecutor.
 */
package at.dalmetix.application;

import org.androidannotations.api.BackgroundExecutor;

public final class CFApplication_
        extends CFApplication
{

    /**
     * Set only in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    private static CFApplication INSTANCE_;

    public static CFApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * appPreferences is set before CFApplication.onCreate, which reads it in initGCM.
     */
    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        appPreferences = new AppPreferences_(this);
    }

    @Override
    public void registerGCMInBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CFApplication_.super.registerGCMInBackground();
                } catch (Throwable e) {
                    // Errors thrown by the parent's registration reach the default uncaught
                    // handler, as they would on a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
