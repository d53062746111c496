/*
 * Runs a background service that polls for new letters every five minutes. onCreate starts a Timer
 * whose task runs at once and then at the fixed interval. Each run requests the letter status with
 * the stored uid and shell. When the response flag is true, the service marks messages as unread
 * and sends a broadcast.
 */
package so.nian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.datareponse.LetterResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;

public class LetterService extends Service {

  private static final int UPDATE_INTERVAL = 1000 * 60 * 5;// update interval,5mins
  private Timer timer;
  private TimerTask letterTask;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    timer = new Timer();
    doSomethingRepeatedly();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // again and restarts polling.
    return Service.START_STICKY;
  }

  @Override public void onDestroy() {
    try {
      // The Timer thread and the task are both cancelled; setting the field to null alone
      // would not stop the thread.
      timer.cancel();
      letterTask.cancel();
      timer = null;
      letterTask = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  private void doSomethingRepeatedly() {
    try {
      // A TimerTask can be scheduled only once, so any earlier task is cancelled and a new
      // instance is made.
      if (letterTask != null) {
        letterTask.cancel();
      }
      letterTask = new LetterTask();
      // A delay of 0 makes the first query happen as soon as the service is created; later ones
      // follow every 300000 ms.
      timer.scheduleAtFixedRate(letterTask, 0, UPDATE_INTERVAL);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void queryFromService() {
    // The request runs on a new thread, while the filter, save and notify steps run on the Android
    // main thread. A false flag stops the chain before anything is saved, and errors go to
    // ErrorHelper.
    RestClient.apiExpired()
        .letterResponse(SharedPreferencesApi.getUID(this), SharedPreferencesApi.getShell(this))
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .filter(notifyResponse -> checkNewLetter(notifyResponse))
        .doOnNext(notifyResponse -> saveLetter(notifyResponse))
        .subscribe(data -> toNotify(), e -> ErrorHelper.handle(e));
  }

  private void toNotify() {
    Router.sendBRwithStr(this, "come4", "pull", "nian.so.android.broadcastreceiver.msgupdate");
  }

  private boolean checkNewLetter(LetterResponse data) {
    return data.data;
  }

  private void saveLetter(LetterResponse data) {
    SharedPreferencesApi.setMsgRead(this, false);
  }

  class LetterTask extends TimerTask {
    public void run() {
      queryFromService();
    }
  }
}
