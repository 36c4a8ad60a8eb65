/*
 * Singleton bean that holds navigation state shared by everyone who injects it: a back stack of
 * strings, a navigation context, a flag read through isUsingNewNavigation and the root drawer page
 * name. It only stores values and applies no rules of its own.
 */
package at.dalmetix.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CFNavigationManager {

    /**
     * The 10 is only an initial capacity, and the deque grows past it. ArrayDeque rejects null
     * elements.
     */
    private Deque<String> mBackStack = new ArrayDeque<>(10);
    private String navigationContext;
    private boolean isUsingNewNavigation;
    private String rootDrawerPage;

    /**
     * Returns the live deque, not a copy, so pushes and pops by any caller change the shared
     * stack.
     */
    public Deque<String> getBackStack(){
        return mBackStack;
    }

    public String getNavigationContext() {
        return navigationContext;
    }
    public void setNavigationContext(String navigationContext){
        this.navigationContext = navigationContext;
    }

    public boolean isUsingNewNavigation() {
        return isUsingNewNavigation;
    }

    public void setUsingNewNavigation(boolean usingNewNavigation) {
        isUsingNewNavigation = usingNewNavigation;
    }

    public String getRootDrawerPage() {
        return rootDrawerPage;
    }

    public void setRootDrawerPage(String rootDrawerPage) {
        this.rootDrawerPage = rootDrawerPage;
    }
}
