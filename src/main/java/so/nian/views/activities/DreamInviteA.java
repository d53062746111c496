/*
 * Runs an invite screen whose toolbar holds a text field. It opens with DreamInviteLocalF in the
 * fragments container. Choosing the search item clears and focuses the field, shows the keyboard
 * and swaps in DreamInviteAllF. From then on, every non-empty edit is sent out as a broadcast
 * carrying the keyword, for listeners of that action to filter on. A pick reaches onSelected,
 * which returns the user's id and name to the caller as the activity result and closes the screen.
 */
package so.nian.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import so.nian.android.R;
import so.nian.android.ext.ExtsKt;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.InputHelper;
import so.nian.util.Router;
import so.nian.views.fragments.DreamInviteAllF;
import so.nian.views.fragments.DreamInviteLocalF;

public class DreamInviteA extends BaseImplActivity {
    private Toolbar toolbar;
    private AppCompatEditText editText;
    /**
     * Both fragments are built once in initToolBar. The local one is shown first, and the all one
     * replaces it the first time search() runs.
     */
    private DreamInviteLocalF local;
    private DreamInviteAllF all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dreaminvatea);
        ExtsKt.enableSwipeBack(this);
        ExtsKt.setStatusBarColor(this);
        initToolBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item starts hidden. search() later hides the search item and shows delete in
        // its place.
        getMenuInflater().inflate(R.menu.mention, menu);
        menu.findItem(R.id.menu_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                clearText();
                break;
            case R.id.menu_search:
                search();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editText = (AppCompatEditText) findViewById(R.id.edittext);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("邀请");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Any search action is consumed, even an empty one. The keyboard is hidden only
                // when the trimmed text is non-empty, so a field holding only spaces leaves it
                // open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    result = true;
                    if (CheckKeyword(v.getText().toString().trim())) {
                        InputHelper.HideKeyboard(editText);
                    }
                }
                return result;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is broadcast, so the setText("") calls in search and
                // clearText send no update.
                if (s.toString() != null && !"".equals(s.toString())) {
                    textChange(s.toString());
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The local fragment is committed as the initial content; all waits until stateChange
        // needs it.
        local = new DreamInviteLocalF();
        all = new DreamInviteAllF();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragments, local);
        ft.commit();
    }

    private void textChange(String str){
        // Each edit goes out as a broadcast with the text under the key keyword and the
        // searchmentionuser action. The filtering is left to whatever receives that action.
        Router.sendBRwithStr(this, "keyword", str, "nian.so.android.broadcastreceiver.searchmentionuser");
    }

    private void stateChange(){
        // Returns early when local is absent or hidden. Otherwise the all-users fragment takes
        // over the fragments container.
        if (local == null || local.isHidden()){
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragments, all);
        ft.commit();
    }

    private boolean CheckKeyword(String keyword){
        return !"".equals(keyword);
    }

    /**
     * Puts the toolbar into search mode first and switches the list last, so the field is empty
     * and focused before DreamInviteAllF appears.
     */
    private void search(){
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);
        MenuItem delete = toolbar.getMenu().findItem(R.id.menu_delete);
        search.setVisible(false);
        delete.setVisible(true);
        editText.setText("");
        editText.setEnabled(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputHelper.ShowKeyboard(editText);
        stateChange();
    }

    /**
     * Hands the chosen user back to the caller under userid and username with RESULT_OK, then
     * closes.
     */
    public void onSelected(String userID, String username){
        Intent intent = new Intent();
        intent.putExtra("userid", userID);
        intent.putExtra("username", username);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Unlike search(), this leaves the menu items and the current fragment as they are. It only
     * empties the field, refocuses it and reopens the keyboard.
     */
    private void clearText(){
        editText.setText("");
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputHelper.ShowKeyboard(editText);
    }

}
