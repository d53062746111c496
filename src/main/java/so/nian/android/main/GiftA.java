/*
 * Dialog-style activity that offers to exchange pet gifts, counted by the energy extra, for coins
 * at 100 to 1. When come4 is "gift", it shows an explanation for fewer than 100 gifts and an
 * exchange offer otherwise. The button then either calls consumeEnergy or just closes. A
 * successful exchange stores the returned energy and coins in SPrefsApi, and quit reports
 * RESULT_OK and finishes with a fade.
 */
package so.nian.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.datareponse.ConsumeEnergyResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;

public class GiftA extends BaseImplActivity {
	
	@BindView(R.id.coin_dialog_title)
	TextView title;
	@BindView(R.id.coin_msg)
	TextView msg;
	@BindView(R.id.coin_img)
	ImageView coinImage;
	@BindView(R.id.coin_id_dialogdismiss)
	Button btnOK;
	
	private int energy;
	/**
	 * Set true only on the gift path with at least 100 energy; otherwise it stays false and the
	 * button just closes.
	 */
	private boolean isEnergyEnough;

	private String come4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardcoin);
		ButterKnife.bind(this);
		getIntent().getIntExtra("coin", 0);
		// Integer.parseInt throws if the extra is missing or not a number.
		energy = Integer.parseInt(getIntent().getStringExtra("energy"));
		come4 = getIntent().getStringExtra("come4");
		if ("gift".equals(come4)) {
			title.setText("礼物");
			if (energy < 100) {
				isEnergyEnough = false;
				msg.setText("这是宠物送给你的礼物\n每 100 个可以兑换 1 念币");
				btnOK.setText("好");
			} else {
				isEnergyEnough = true;
				// Integer division rounds down to whole coins: energy 250 offers 200 gifts for 2
				// coins.
				msg.setText("要将 " + energy / 100 * 100 + " 个礼物\n" + "兑换为 " + energy / 100 + " 念币吗？");
				btnOK.setText("嗯！");
			}
		}
	}
	
	@OnClick(R.id.coin_dialog)
	void onClick(){
		
	}
	
	@OnClick(R.id.outlayout)
	void outlayout() {
		quit();
	}
	
	@OnClick(R.id.coin_id_dialogdismiss)
	void dismiss() {
		if(isEnergyEnough){
			consumeEnergy();
		}else{
			quit();
		}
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return handled;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void quit() {
		Intent i = new Intent();
		// The result is RESULT_OK on every exit path, whether or not an exchange happened.
		setResult(RESULT_OK, i);
		finish();
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	private void consumeEnergy() {
		// Sends the coin count energy / 100 as a string; for example, 250 sends "2".
		RestClient.api().consumeEnergy("energy", "" + energy / 100, getUid(), getShell(), new retrofit.Callback<ConsumeEnergyResponse>() {
			
			@Override
			public void success(ConsumeEnergyResponse data, Response response) {
				// Success needs data, its payload and an error of "0"; either way the toast is
				// followed by quit.
				if (data != null && data.data != null && data.error != null && "0".equals(data.error)) {
					SPrefsApi.setPetEnergy(GiftA.this, data.data.energy);
					// parseInt throws if the returned coins value is not numeric.
					SPrefsApi.setCoin(GiftA.this, Integer.parseInt(data.data.coins));
					Toast.makeText(GiftA.this, "兑换成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GiftA.this, "兑换失败,等等再试吧", Toast.LENGTH_SHORT).show();
				}
				quit();
			}
			
			@Override
			public void failure(RetrofitError error) {
				// On failure the activity stays open, so the button can be pressed again.
				Toast.makeText(GiftA.this, "兑换失败,等等再试吧", Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
}
