/*
 * Keeps a message session open and pulls new messages with a growing wait between pulls. onCreate
 * opens the session through connectMsg. Once the server confirms it, a Timer ticks every 500 ms,
 * and on each tick pullMsg decides whether to pull, wait or reconnect. Pulled messages are turned
 * into JSON and handed to a loader to be saved. The static count and div are shared state guarded
 * by the instance lock. onDestroy stops the loader and the timer and closes the session.
 */
package so.nian.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.Loader;

import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.datareponse.MsgConnectResponse;
import so.nian.android.datareponse.MsgPullResponse;
import so.nian.android.datareponse.MsgUnConnectResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.AsyncMSGTaskLoader;
import so.nian.model.local.SharedPreferencesApi;

public class QueryService extends Service {

  private static final int UPDATE_MSG = 500;// pull interval, ms

  private Timer timer;
  private TimerTask pullTask;
  /**
   * Counts the ticks since the last pull or reset.
   */
  private static int count;
  /**
   * Sets the number of ticks to wait before the next pull; it grows by one with each pull and
   * drops back to 1 when a pull returns messages.
   */
  private static int div;
  private AsyncMSGTaskLoader loader;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    timer = new Timer();
    // The counters are reset here because, being static, they outlive any single service instance.
    count = 0;
    div = 1;
    pullTask = new PullTask();
    connectMsg();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    return Service.START_STICKY;
  }

  @Override public void onDestroy() {
    killLoader();
    try {
      pullTask.cancel();
      timer.cancel();
      timer = null;
      pullTask = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    MsgUnConnect();
    super.onDestroy();
  }

  /**
   * Only the loader held in the field, which is the most recent one created, is stopped; its
   * listener is removed first.
   */
  private void killLoader() {
    if (loader != null) {
      loader.unregisterListener(onLoadCompleteListener);
      loader.cancelLoad();
      loader.stopLoading();
    }
  }

  private Loader.OnLoadCompleteListener onLoadCompleteListener =
      new Loader.OnLoadCompleteListener() {
        @Override public void onLoadComplete(Loader loader, Object data) {

        }
      };

  /**
   * Closes the session with the stored sid, and both outcomes of the call are ignored.
   */
  private void MsgUnConnect() {
    RestClient.apiMsg()
        .msgUnConnectResponse(SharedPreferencesApi.getUID(this),
            SharedPreferencesApi.getMsgSid(this), new Callback<MsgUnConnectResponse>() {
              @Override public void success(MsgUnConnectResponse data, Response response) {

              }

              @Override public void failure(RetrofitError error) {

              }
            });
  }

  private void connectMsg() {
    // The old session is closed first. The new one is opened only if that call succeeds. If either
    // call fails, polling starts only once a retry connects.
    RestClient.apiMsg()
        .msgUnConnectResponse(SharedPreferencesApi.getUID(this),
            SharedPreferencesApi.getMsgSid(this), new Callback<MsgUnConnectResponse>() {
              @Override public void success(MsgUnConnectResponse data, Response response) {
                RestClient.apiMsg()
                    .msgConnectResponse(SharedPreferencesApi.getUID(QueryService.this),
                        SharedPreferencesApi.getShell(QueryService.this), "1000",
                        new Callback<MsgConnectResponse>() {
                          @Override
                          public void success(MsgConnectResponse data, Response response) {
                            if (data != null) {
                              // Only status "0" counts as success, and the new sid is saved before
                              // polling starts so that pulls use it. Any other status, or a null
                              // body, leaves polling stopped and schedules no retry.
                              if ("0".equals(data.status)) {
                                SharedPreferencesApi.setMsgSid(QueryService.this, data.sid);
                                pullMsgRepeatedly();
                              }
                            }
                          }

                          @Override public void failure(RetrofitError error) {
                            retryConnect();
                          }
                        });
              }

              @Override public void failure(RetrofitError error) {
                retryConnect();
              }
            });
  }

  private void retryConnect() {
    // A failed call, such as during a brief network loss, tries the whole connect again after a
    // pause, while the service is alive.
    if (timer != null) {
      timer.schedule(new TimerTask() {
        @Override public void run() {
          connectMsg();
        }
      }, UPDATE_MSG * 10);
    }
  }

  private void pullMsgRepeatedly() {
    try {
      if (pullTask != null) {
        pullTask.cancel();
      }
      pullTask = new PullTask();
      // A delay of 0 makes the first tick run right away, and later ticks follow every 500 ms.
      timer.scheduleAtFixedRate(pullTask, 0, UPDATE_MSG);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * As a backoff example, with div 1 the first tick pulls. div then becomes 2, so the next pull
   * comes two ticks (1 s) later, then three ticks later, and so on. count must exceed 55.2 (60 *
   * 0.92) before a reconnect happens. So once div reaches 56, the wait ends in connectMsg instead
   * of a pull.
   */
  private synchronized void pullMsg() {
    count += 1;
    if (count > 60 * 0.92) {
      count = 0;
      div = 1;
      connectMsg();
    } else if (div == count) {
      count = 0;
      div += 1;
      RestClient.apiMsg()
          .msgPullResponse(SharedPreferencesApi.getUID(this),
              SharedPreferencesApi.getMsgSid(this), new Callback<MsgPullResponse>() {
                @Override public void success(MsgPullResponse data, Response response) {
                  if (data != null && data.msg != null && data.msg.msg != null
                      && data.msg.msg.size() >= 1) {

                    // The callback may run outside the timer thread, so the reset takes the same
                    // lock as pullMsg. After messages arrive, this reset brings pulling back to
                    // every tick.
                    synchronized (QueryService.this) {
                      count = 0;
                      div = 1;
                    }

                    //保存
                    Gson gson = new Gson();
                    Bundle bundle = new Bundle();
                    String ss = gson.toJson(data.msg);
                    bundle.putString("data", ss);
                    bundle.putInt("action", 3);
                    // Each batch gets a new loader, which replaces the field's reference to the
                    // earlier one.
                    loader = new AsyncMSGTaskLoader(QueryService.this, bundle);
                    loader.registerListener(99, onLoadCompleteListener);
                    loader.forceLoad();
                  }
                }

                @Override public void failure(RetrofitError error) {

                }
              });
    }
  }

  class PullTask extends TimerTask {
    public void run() {
      pullMsg();
    }
  }
}
