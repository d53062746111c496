/*
 * Screen for writing a reply, either to a topic or to a step. A non-empty "step" extra selects
 * step mode and also becomes the app bar title. onCreate reads the extras, prefills the editor
 * from "params", and makes a touch on the root view call Util.showInput. Leaving through the home
 * button or back asks for confirmation via popupDialog whenever the editor holds text, and
 * finishes at once otherwise.
 */
package so.nian.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import so.nian.android.R;
import so.nian.util.AppBarUtil;
import so.nian.util.Util;
import so.nian.android.mvp.views.activities.BaseImplActivity;

/**
 * 回应
 */
public class ResponseTopicActivity extends BaseImplActivity {
    // 回应
    private String param;
    // 回应视图
    private EditText _resposne;
    /**
     * Inflated from R.layout.pb with a null parent, so it starts detached from the activity's
     * layout.
     */
    private LinearLayout pb;

    // 选项列表
    private String[] params = new String[]{"放弃编辑", "继续编辑"};

    private String id;
    // 是否为步回应
    private boolean isStepResponse = false;
    private String step;
    /**
     * Read from the "sid" extra only in step mode, like dream below; in topic mode both stay null.
     */
    private String sid;
    private String dream;
    // 整体view
    private View _parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_topic);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        pb = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb,
                null);
        step = intent.getStringExtra("step");

        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so either
        // keeps the topic-reply mode.
        if (!TextUtils.isEmpty(step)) {
            isStepResponse = true;
            sid = intent.getStringExtra("sid");
            dream = intent.getStringExtra("dream");
        }

        if (isStepResponse == false) {
            AppBarUtil.initAppBar(this, "回应话题");
        } else
            AppBarUtil.initAppBar(this, step);

        _resposne = (EditText) findViewById(R.id.et_response);

        String str = intent.getStringExtra("params");
        if (!TextUtils.isEmpty(str)) {
            // A trailing space is appended and the cursor is placed after it; for example "abc"
            // becomes "abc " with the selection at index 4, ready for typing.
            param = intent.getStringExtra("params") + " ";
            _resposne.setText(param);
            _resposne.setSelection(param.length());
        }

        _parent = findViewById(R.id.topic_parent);
        _parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press triggers it; returning false leaves the event unconsumed,
                // so later touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.showInput(ResponseTopicActivity.this, _resposne);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newstep, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_ok:
                // 检测内容
                String content = _resposne.getText().toString().replace("\n", "<br>");
                if (!"".equals(content)) {
                    if (isStepResponse) {
                    }
                }
                break;
            case android.R.id.home:
                // The toolbar's up button follows the same rule as onBackPressed: any text means
                // confirm first, otherwise close immediately.
                if (!TextUtils.isEmpty(_resposne.getText())) {
                    popupDialog();
                } else {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(_resposne.getText())) {
            popupDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void popupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        // Cancelable, so tapping outside or pressing back dismisses the dialog and keeps the text.
        // Only the positive button finishes the activity; the negative button has no listener and
        // just closes the dialog.
        builder.setCancelable(true)
                .setMessage("是否放弃编辑？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("否", null);
        builder.show();
    }
}
