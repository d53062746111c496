/*
 * Screen for picking a user to mention: a toolbar holds a search field above a fragment container
 * that first shows MentionLocalF. Tapping search swaps in MentionAllF, and each non-empty edit of
 * the field is broadcast as a keyword that MentionAllF listens for. When a list reports a
 * selection, the chosen id and name go back to the caller as the activity result. initToolBar must
 * run after setContentView, because it looks up the toolbar, the field and the container.
 */
package so.nian.android.main;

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

public class MentionA extends BaseImplActivity implements MentionLocalF.onUserSelected,
    MentionAllF.onUserSelected {

  private Toolbar toolbar;

  private AppCompatEditText editText;

  private MentionLocalF local;

  private MentionAllF all;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mentiona);
    ExtsKt.enableSwipeBack(this);
    initToolBar();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.mention, menu);
    // The clear item starts hidden; search() shows it and hides the search item.
    MenuItem item2 = menu.findItem(R.id.menu_delete);
    item2.setVisible(false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean success = true;
    switch (item.getItemId()) {
      // Home acts as up and only closes the screen, without setting a result.
      case android.R.id.home: {
        finish();
        break;
      }
      case R.id.menu_search: {
        search();
        break;
      }
      case R.id.menu_delete: {
        clearText();
        break;
      }
      default: {
        success = super.onOptionsItemSelected(item);
        break;
      }
    }
    return success;
  }

  private void initToolBar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    editText = (AppCompatEditText) findViewById(R.id.edittext);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayShowHomeEnabled(false);
    ab.setDisplayHomeAsUpEnabled(true);

    ab.setTitle("");
    // On the keyboard's search action the key is consumed even for blank text, but the keyboard is
    // hidden only when the trimmed text is non-empty.
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          if (CheckKeyword(v.getText().toString().trim())) {
            InputHelper.HideKeyboard(editText);
          }
          handled = true;
        }
        return handled;
      }
    });
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        String tmp;
        // Empty text, for example after search() or clearText() resets the field, is not
        // broadcast, so no new query starts.
        if ((tmp = editable.toString()) != null && !"".equals(tmp)) {
          textChange(editable.toString());
        }
      }
    });
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasfocus) {
      }
    });
    // Both fragments are created once here, so stateChange can later swap to this same MentionAllF
    // instance.
    local = new MentionLocalF();
    all = new MentionAllF();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragments, local);
    ft.commit();
  }

  private void textChange(String keyword) {
    // Sent as a broadcast with a keyword extra; the MentionAllF receiver registers for this
    // action.
    Router.sendBRwithStr(this, "keyword", keyword, "nian.so.android.broadcastreceiver" +
        ".searchmentionuser");
  }

  private void stateChange() {
    // Swaps to MentionAllF only while local exists and is not hidden.
    if (local != null && !local.isHidden()) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragments, all);
      ft.commit();
    }
  }

  private boolean CheckKeyword(String keyword) {
    return !"".equals(keyword);
  }

  private void search() {
    // Items are read from the toolbar's menu, which onCreateOptionsMenu filled after
    // setSupportActionBar.
    MenuItem searchmemuitem = toolbar.getMenu().findItem(R.id.menu_search);
    MenuItem clearmenuitem = toolbar.getMenu().findItem(R.id.menu_delete);
    searchmemuitem.setVisible(false);
    clearmenuitem.setVisible(true);
    editText.setText("");
    editText.setEnabled(true);
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();
    InputHelper.ShowKeyboard(editText);
    // The field is cleared before the swap and empty text is not broadcast, so MentionAllF only
    // queries once the user types.
    stateChange();
  }

  @Override
  public void onSelected(String userID, String username) {
    Intent intent = new Intent();
    intent.putExtra("userid", userID);
    intent.putExtra("username", username);
    setResult(RESULT_OK, intent);
    finish();
  }

  private void clearText() {
    editText.setText("");
    editText.setFocusableInTouchMode(true);
    editText.requestFocus();
    InputHelper.ShowKeyboard(editText);
  }
}
