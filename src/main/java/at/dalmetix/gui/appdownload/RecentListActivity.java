/*
 * Lists the stored recent URLs and returns the tapped one to the caller as result data with
 * RESULT_OK. Leaving through the home button goes back without setting a result, so the caller's
 * handler sees no RESULT_OK and keeps its field.
 */
package at.dalmetix.gui.appdownload;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import at.dalmetix.gui.base.BaseActivity;
import at.eldanex.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recentlist)
public class RecentListActivity extends BaseActivity {

    @ViewById(R.id.lst_recent)
    ListView mLstRecent;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @Bean
    RecentListHelper mRecentListHelper;

    List<String> mRecentEntries;
    ArrayAdapter<String> mArrayAdapter;

    @AfterViews
    void init() {
        setSupportActionBar(mToolbar);

        mRecentEntries = mRecentListHelper.getRecentList();
        // The adapter is backed by the loaded list, shown in its stored order, newest first.
        mArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRecentEntries);
        mLstRecent.setAdapter(mArrayAdapter);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }



    @ItemClick(R.id.lst_recent)
    void onItemClicked(String item) {
        // The clicked string becomes the intent data that onSelectResult reads.
        Uri url = Uri.parse(item);
        Intent result = new Intent();
        result.setData(url);
        setResult(RESULT_OK, result);
        finish();
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        // Behaves like back, finishing without a result.
        onBackPressed();
    }
}
