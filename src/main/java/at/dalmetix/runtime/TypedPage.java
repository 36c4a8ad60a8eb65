package at.dalmetix.runtime;

import android.os.Parcelable;

import at.dalmetix.runtime.interfaces.ICFRuntime;

/**
 * A CFPage together with the type-specific view of its XML element. The runtime is not parcelled,
 * so it is set again after a typed page is restored.
 */
public interface TypedPage extends Parcelable {

    CFPage getPage();

    void setPage(CFPage page);

    ICFRuntime getRuntime();

    void setRuntime(ICFRuntime runtime);
}
