/*
 * Dialog click listener that asks the server to delete the fragment's topic. It sends the topic id
 * together with the user id and shell read from SharedPreferencesApi. TopicReplyF.access$200
 * checks the response; responses it keeps go to toNotifyDelTopic, and errors go to
 * ErrorHelper.handle.
 */
package so.nian.android.main;

import android.content.DialogInterface;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.datareponse.BaseResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.ErrorHelper;

class TopicReplyF$1 implements DialogInterface.OnClickListener {
   final TopicReplyF fragment;

   TopicReplyF$1(TopicReplyF fragment) {
      this.fragment = fragment;
   }

   final Boolean _lambda$onClick$240(BaseResponse data) {
      return TopicReplyF.access$200(this.fragment, data);
   }

   final void _lambda$onClick$241(BaseResponse data) {
      this.fragment.toNotifyDelTopic(data);
   }

   static void _lambda$onClick$242(Throwable e) {
      ErrorHelper.handle(e);
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The request runs on a new thread and its results come back on the Android main thread, so
      // both handlers run there. The value of which is not read, so the delete starts whichever
      // button invoked this listener.
      RestClient.api().deleteTopic(this.fragment.topic.id, SharedPreferencesApi.getUID(this.fragment.getActivity()), SharedPreferencesApi.getShell(this.fragment.getActivity())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter(TopicReplyF$1$$Lambda$1.lambdaFactory$(this)).subscribe(TopicReplyF$1$$Lambda$2.lambdaFactory$(this), TopicReplyF$1$$Lambda$3.lambdaFactory$());
   }
}
