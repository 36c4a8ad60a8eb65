/*
 * Stores a list of recent URLs in one preference string and reads it back as a list. Entries are
 * joined with semicolons. getRecentList splits and trims the stored string, and setRecentList
 * writes at most the first ten entries, each followed by a semicolon.
 */
package at.dalmetix.gui.appdownload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class RecentListHelper {
    @Pref
    RecentList_ mRecentList;

    private static final int MAX_RECENT_LIST_ENTRIES = 10;

    /**
     * When nothing is stored, the preference yields "" and the result is an empty list. Blank or
     * whitespace-only tokens are skipped, so a stored "a; ;b;" reads back as [a, b].
     */
    List<String> getRecentList() {
        List<String> recentList = new ArrayList<String>(MAX_RECENT_LIST_ENTRIES);
        String recentListString = mRecentList.recentList().getOr("");

        StringTokenizer tokenizer = new StringTokenizer(recentListString, ";", false);

        while (tokenizer.hasMoreTokens()) {
            String url = tokenizer.nextToken().trim();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            recentList.add(url);
        }

        return recentList;
    }

    void setRecentList(List<String> recentList) {
        StringBuilder recentListString = new StringBuilder();

        int count = 0;
        for (String url : recentList) {
            // count is incremented for every item, including skipped ones, so only the first ten
            // are written. For example, 12 URLs store entries 1 to 10, and an empty list stores
            // "".
            if (count++ < MAX_RECENT_LIST_ENTRIES) {
                recentListString.append(url).append(";");
            }
        }

        mRecentList.recentList().put(recentListString.toString());
    }
}
