/*
 * Dialog-style activity offering two choices about hard mode: btn_yes opens a dialog to keep it
 * and btn_no one to turn it off. Both confirmations call gameUnlock off the main thread and
 * continue only when the response error is "0". The keep path then closes with a fade. The off
 * path also clears the daily-mode preference and sends the change through updateUser before
 * closing. Back presses and taps on the outer layout both go to quit.
 */
package so.nian.android.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.BaseResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Util;

public class GameOverA extends BaseImplActivity {
	
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.pb)
	ProgressBar pb;
	@BindView(R.id.msg)
	TextView msg;
	@BindView(R.id.imagehead)
	ImageView imageHead;
	@BindView(R.id.btn_yes)
	Button yes;
	@BindView(R.id.outlayout)
	RelativeLayout outLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameovera);
		ButterKnife.bind(this);
	}
	
	@OnClick(R.id.outlayout)
	void outlayout() {
		quit();
	}
	
	@OnClick(R.id.btn_no)
	void dismiss() {
		easyDiglog();
	}
	
	@OnClick(R.id.btn_yes)
	void yes(){
		hardDiglog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is consumed by returning true, so the default finish never runs and leaving depends
		// on quit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return handled;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void quit() {
	}
	
	
	private void easyDiglog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setCancelable(true)
				.setTitle("关闭困难模式")
				.setMessage("关闭后永不停号，但更新奖励减少。\n你随时可以在设置里开启困难模式。\n要关闭困难模式吗？")
				.setPositiveButton("嗯", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Responses whose error is not "0" are filtered out, so neither the
						// follow-up nor a toast happens; only a transport error reaches
						// handleNetError.
						RestClient.api().gameUnlock(getUid(), getShell())
					            .subscribeOn(Schedulers.newThread())
					            .observeOn(AndroidSchedulers.mainThread())
								.filter(res -> checkGame(res))
					            .subscribe(res -> toNotifyGameEasy()
									 , e -> handleNetError());
					}
				}).setNegativeButton("等一下", null);
		builder.show();
	}
	private void hardDiglog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setCancelable(true)
				.setTitle("继续困难模式")
				.setMessage("勇敢的你，确定继续玩困难模式，每日更新吗？")
				.setPositiveButton("嗯", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same request and filter as the off path; success here only closes the
						// activity.
						RestClient.api().gameUnlock(getUid(), getShell())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.filter(res -> checkGame(res))
								.subscribe(res -> toNotifyGameHard()
										, e -> handleNetError());
					}
				}).setNegativeButton("等一下", null);
		builder.show();
	}

	/**
	 * Comparing against the "0" literal avoids a NullPointerException when getError() is null; a
	 * null data still throws.
	 */
	private boolean checkGame(BaseResponse data){
		return "0".equals(data.getError());
	}

	private void toNotifyGameHard(){
		finish();
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void toNotifyGameEasy(){
		// Clears the daily-mode preference before the server confirms, so it stays cleared even if
		// updateUser fails.
		SPrefsApi.setDailyMode(GameOverA.this, false);
		// The ternary always yields "0", matching the false just stored. The activity finishes
		// only on status "200"; otherwise, and on failure, a retry toast shows and it stays open.
		RestClient.api().updateUser(getUid(), null, null, null, (false ? "1" : "0"), getUid(), SPrefsApi.getShell(this), new retrofit.Callback<BaseResponse>() {
			@Override
			public void success(BaseResponse data, Response response) {
				if (data != null && "200".equals(data.getStatus())) {
					finish();
					GameOverA.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					Toast.makeText(GameOverA.this, "再试一下吧", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(GameOverA.this, "再试一下吧", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void handleNetError() {
		Util.showToast(GameOverA.this, "再试一次！");
	}
}
