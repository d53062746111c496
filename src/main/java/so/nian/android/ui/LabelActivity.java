/*
 * Shows a grid of labels and returns the tapped one to the caller. The grid is filled with 50
 * entries that have the same text and the same drawable. A tap sets result code 90 with a 1-based
 * "LABEL" extra and finishes. The navigation bar's back icon finishes without setting a result.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.android.component.NavigationBar;
import so.nian.android.mvp.views.activities.BaseImplActivity;

/**
 * 添加标签
 */
public class LabelActivity extends BaseImplActivity {
  private static String LABEL = "标签";

  private NavigationBar _navigationBar;
  private GridView _gridLabel;
  private Myadapter _adapterLabel;

  private ArrayList<LabelInfo> _labelList;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_label);

    initNVB();
    initGridView();

    _gridLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // Position is shifted to 1-based, so the first cell returns 1 and the fiftieth returns 50.
        i.putExtra("LABEL", position + 1);
        // Callers must check for result code 90, not RESULT_OK.
        LabelActivity.this.setResult(90, i);
        LabelActivity.this.finish();
      }
    });
  }

  /**
   * 初始化导航栏
   */
  private void initNVB() {
    _navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    _navigationBar.setTitle(LABEL);
    // The back icon is added only when the bar has no left view yet, so an existing one is kept.
    if (_navigationBar.getLeftView() == null) {
      Drawable left_icon = this.getResources().getDrawable(R.drawable.btn_appbar_back);
      _navigationBar.setLeftImage(left_icon, new View.OnClickListener() {
        @Override public void onClick(View v) {
          LabelActivity.this.finish();
        }
      });
    }
  }

  private void initGridView() {
    _gridLabel = (GridView) findViewById(R.id.grid_label);
    _labelList = new ArrayList<>();
    // Fills a fixed 50 entries; getCount follows this list size.
    for (int i = 0; i < 50; i++) {
      LabelInfo iLabelInfo = new LabelInfo();
      iLabelInfo.image = "0x7f020m000";
      iLabelInfo.label = "label";
      _labelList.add(iLabelInfo);
    }
    _adapterLabel = new Myadapter();
    _gridLabel.setAdapter(_adapterLabel);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private class Myadapter extends BaseAdapter {

    @Override public int getCount() {
      return (_labelList == null ? 0 : _labelList.size());
    }

    @Override public LabelInfo getItem(int position) {
      return _labelList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      // A negative position or an empty list gives a null view.
      if ((position >= 0) && (_labelList.size() > 0)) {
        if (convertView == null) {
          convertView = LayoutInflater.from(LabelActivity.this).inflate(R.layout.cell_grid_label, null);
        }

        TextView textLabel = (TextView) so.nian.util.ViewHolder.get(convertView, R.id.txt_cell_label);
        LabelInfo item = getItem(position);

        textLabel.setText(item.label);
        Drawable image_label = LabelActivity.this.getResources().getDrawable(R.drawable.image_temp);
        // setCompoundDrawables draws with the drawable's existing bounds, so without this 200 by
        // 200 box the icon above the text would have no size.
        image_label.setBounds(0, 0, 200, 200);
        textLabel.setCompoundDrawables(null, image_label, null, null);
        view = convertView;
      }
      return view;
    }

    @Override public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
    }
  }

  private static final class ViewHolder {
    public TextView textLabel;
  }

  private final static class LabelInfo {
    public String image;
    public String label;
  }
}
