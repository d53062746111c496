package so.nian.android.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.util.InputHelper;
import so.nian.util.Router;

/**
 * Search with a field in the toolbar over four tabs: 0 dreams, 1 users, 2 tags, 3 steps (extra
 * "tab"). The fragments take the keyword only from the searchupdate broadcast, so the "keyword"
 * extra and each search from the field are sent that way. For a searched tag the menu shows
 * whether it is followed and follows or unfollows it.
 */
public class SearchA extends HostA {
    private static final int TAB_TAG = 2;

    private AppCompatEditText editText;
    private ViewPager pager;
    private String keyword;
    /**
     * The searched tag's follow state as SearchTagF last reported it; null until then.
     */
    private Boolean tagFollowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHost(R.layout.searcha, "");
        editText = (AppCompatEditText) findViewById(R.id.edittext);
        pager = initTabs(new Fragment[]{new SearchDreamF(), new SearchUserF(), new SearchTagF(), new SearchStepF()},
                new String[]{"记本", "用户", "标签", "进展"});
        // All four fragments are kept, so that each one has registered for the broadcast.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(getIntent().getIntExtra("tab", 0), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
        String initial = getIntent().getStringExtra("keyword");
        if (initial != null && !"".equals(initial)) {
            editText.setText(initial);
            editText.setSelection(initial.length());
            // The pager adds its fragments, which register their receivers, in its first layout;
            // the post runs after that.
            pager.post(() -> search(initial));
        }
    }

    private void search(String str) {
        if ("".equals(str)) {
            return;
        }
        keyword = str;
        tagFollowed = null;
        invalidateOptionsMenu();
        InputHelper.HideKeyboard(editText);
        Router.sendBRwithStr(this, "keyword", keyword, "nian.so.android.broadcastreceiver.searchupdate");
    }

    public void changeTagFollowState(boolean followed) {
        tagFollowed = followed;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searcha, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem follow = menu.findItem(R.id.menu_tag_follow);
        follow.setVisible(tagFollowed != null && pager.getCurrentItem() == TAB_TAG);
        follow.setTitle(Boolean.TRUE.equals(tagFollowed) ? "已关注" : "关注");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_tag_follow) {
            followTag(!tagFollowed);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the new state at once, as TagsF does; a failed request puts the old one back.
     */
    private void followTag(boolean follow) {
        String tag = keyword;
        changeTagFollowState(follow);
        Toast.makeText(this, (follow ? "已关注标签\n #" : "已取消关注标签\n #") + tag, Toast.LENGTH_SHORT).show();
        RestClient.api().topicTagFollow(tag, follow ? "follow" : "unfollow", getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (!"0".equals(data.getError())) {
                        showServerError();
                        undoFollow(tag, follow);
                    }
                }, e -> {
                    showNetError();
                    undoFollow(tag, follow);
                });
    }

    private void undoFollow(String tag, boolean follow) {
        if (tag.equals(keyword)) {
            changeTagFollowState(!follow);
        }
    }
}
