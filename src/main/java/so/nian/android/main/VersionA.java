/*
 * Shows the update card and wires three tap targets: the backdrop and cancel just finish, while
 * download hands the link to whatever app handles it.
 */
package so.nian.android.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;

/**
 * Dialog-style prompt for a new version: "download" opens the "url" extra with ACTION_VIEW;
 * "later" or a tap outside the card closes it.
 */
public class VersionA extends BaseImplActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versiona);
        View.OnClickListener close = v -> finish();
        findViewById(R.id.outlayout).setOnClickListener(close);
        findViewById(R.id.cancel).setOnClickListener(close);
        findViewById(R.id.download).setOnClickListener(v -> download());
    }

    private void download() {
        try {
            // finish runs only once an app has taken the link; if none can, startActivity throws,
            // the toast explains it and the prompt stays open for another try.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开下载链接的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
