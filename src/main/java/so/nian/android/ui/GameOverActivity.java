/*
 * Offers two ways out of the game-over screen. The coin button sends gameUnlock, and a reply whose
 * error is "0" passes checkGame and goes to the main screen through Router.toMainA; a failed
 * request shows a retry toast. The exit button logs the user out, opens LoginA and finishes this
 * activity so that back does not return here.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.LoginA;
import so.nian.android.model.BaseResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.Router;
import so.nian.util.UserUtils;
import so.nian.util.Util;

public class GameOverActivity extends BaseImplActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);
        Intent intent = getIntent();
        intent.getStringExtra("dream");

        findViewById(R.id.btn_gameover_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestClient.api().gameUnlock(getUid(), getShell())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(res -> checkGame(res))
                        .subscribe(res -> toNotifyGame(res)
                                , e -> handleNetError());
            }
        });
        findViewById(R.id.btn_gameover_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.logout(GameOverActivity.this);
                Intent loginA = new Intent(GameOverActivity.this, LoginA.class);
                startActivity(loginA);
                finish();
            }
        });
    }

    private boolean checkGame(BaseResponse data) {
        boolean result = "0".equals(data.getError());
        return result;
    }

    private void toNotifyGame(BaseResponse data) {
        Router.toMainA(this);
    }

    private void handleNetError() {
        // Only request failures reach this; the toast asks the user to try again.
        Util.showToast(this, "再试一次！");
    }
}
