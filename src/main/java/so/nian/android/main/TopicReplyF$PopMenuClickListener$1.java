/*
 * Dialog click listener that sends a deleteTopic request for the id held by the enclosing
 * PopMenuClickListener. It uses that listener's context to read the user id and shell from
 * SharedPreferencesApi. TopicReplyF.access$200 checks the response on the enclosing fragment;
 * responses it keeps go to toNotifyDelTopicReply, and errors go to ErrorHelper.handle.
 */
package so.nian.android.main;

import android.content.DialogInterface;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.datareponse.BaseResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.ErrorHelper;

class TopicReplyF$PopMenuClickListener$1 implements DialogInterface.OnClickListener {
   /**
    * The enclosing menu listener. It supplies the id and the context, and through this$0 the
    * fragment that receives results.
    */
   final TopicReplyF.PopMenuClickListener listener;

   TopicReplyF$PopMenuClickListener$1(TopicReplyF.PopMenuClickListener listener) {
      this.listener = listener;
   }

   final Boolean _lambda$onClick$264(BaseResponse data) {
      return TopicReplyF.access$200(this.listener.this$0, data);
   }

   final void _lambda$onClick$265(BaseResponse data) {
      this.listener.this$0.toNotifyDelTopicReply(data);
   }

   static void _lambda$onClick$266(Throwable e) {
      ErrorHelper.handle(e);
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The work runs on a new thread and the results return on the main thread. The value of
      // which is not read, so any button that reaches this listener starts the delete.
      RestClient.api().deleteTopic(this.listener.id, SharedPreferencesApi.getUID(this.listener.context), SharedPreferencesApi.getShell(this.listener.context)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).filter(TopicReplyF$PopMenuClickListener$1$$Lambda$1.lambdaFactory$(this)).subscribe(TopicReplyF$PopMenuClickListener$1$$Lambda$2.lambdaFactory$(this), TopicReplyF$PopMenuClickListener$1$$Lambda$3.lambdaFactory$());
   }
}
