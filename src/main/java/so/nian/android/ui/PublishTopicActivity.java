/*
 * Lets the user write a forum topic, with a title and content, and submit it from the toolbar's OK
 * action. The title is run through Util.postPreprocess and must then be non-empty. In the content,
 * line breaks become "<br>" before Util.encode runs. While the request is in flight the OK item
 * shows a progress layout, and on success the screen sets result code 64 and closes.
 */
package so.nian.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import so.nian.android.R;
import so.nian.api.Api;
import so.nian.util.AppBarUtil;
import so.nian.util.Util;

public class PublishTopicActivity extends WrapperActivity {

    private EditText _title;
    private EditText _content;
    private static final int PUBLISHTOPIC=64;
    /**
     * A progress layout, inflated once, that replaces the OK item's view during a request and is
     * removed on its result.
     */
    private LinearLayout pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        AppBarUtil.initAppBar(this, "发表话题");

        initFindId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newstep, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_ok:
                String etTitle = _title.getText().toString();
                // The emptiness check runs on the preprocessed title, so a title that is empty
                // after preprocessing is rejected with a field error and no request is sent.
                etTitle=Util.postPreprocess(etTitle);
                if (TextUtils.isEmpty(etTitle)) {
                    _title.setError(getString(R.string.error_field_required));
                } else {
                    // Newlines are turned into "<br>" before encoding, so the line breaks survive
                    // in the posted content.
                    String content= Util.encode(_content.getText().toString().replace("\n","<br>"));
                    Api.postAddBBS(PublishTopicActivity.this, content, etTitle, new Api.Callback() {
                        @Override
                        public void onPreExecute() {
                            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(pb);
                        }

                        @Override
                        public void onResult(JSONObject result) {
                            ((Toolbar) findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ok).setActionView(null);
                            // A null result keeps the screen open with the typed topic and shows an error.
                            if (result == null) {
                                Toast.makeText(PublishTopicActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            setResult(PUBLISHTOPIC);
                            finish();
                        }
                    });
                }

                // The OK action is consumed whether the title was rejected or a request was
                // started.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initFindId() {
        pb = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb, null);
        _title= (EditText) findViewById(R.id.txt_topic_title);
        _content= (EditText) findViewById(R.id.txt_topic_content);
    }
}
