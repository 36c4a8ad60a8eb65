package at.dalmetix.runtime.interfaces;

import android.support.v4.app.Fragment;

import at.dalmetix.runtime.CFPage;

import java.io.Serializable;

public interface INavigation {

    /**
     * Shows the page with the given context. The source fragment, when given, receives the
     * result; flags are intent flags.
     */
    void navigate(CFPage page, Serializable navigationContext, Fragment source, int flags);

    /**
     * Returns to the previous page, handing it the result.
     */
    void navigateBack(Serializable navigationResult);
}
