/*
 * Dialog click listener that asks the server to delete the owning fragment's current topic. The
 * request carries owner.topic.id and the UID and shell read from SharedPreferencesApi. Each
 * response must pass access$200 before toNotifyDelTopic receives it, and every error goes to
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

class TopicReplyDetailF$1 implements DialogInterface.OnClickListener {

    /**
     * Fragment whose topic is deleted; it also receives the result.
     */
    final TopicReplyDetailF owner;

    TopicReplyDetailF$1(TopicReplyDetailF owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // owner.topic must be non-null here, or reading .id throws. The call runs on a new thread,
        // while observeOn makes the filter and both callbacks run on the Android main thread.
        RestClient.api().deleteTopic(owner.topic.id
                , SharedPreferencesApi.getUID(owner.getActivity())
                , SharedPreferencesApi.getShell(owner.getActivity())
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(TopicReplyDetailF$1$$Lambda$1.lambdaFactory$(this))
                .subscribe(TopicReplyDetailF$1$$Lambda$2.lambdaFactory$(this), TopicReplyDetailF$1$$Lambda$3.lambdaFactory$());
    }

    /**
     * Filter predicate: a false result drops the response, so toNotifyDelTopic is never called for
     * it.
     */
    final Boolean _lambda$onClick$210(BaseResponse response) {
        return TopicReplyDetailF.access$200(owner, response);
    }

    final void _lambda$onClick$211(BaseResponse response) {
        owner.toNotifyDelTopic(response);
    }

    /**
     * Static because it uses no listener state, which lets its wrapper be a single shared
     * instance.
     */
    static void _lambda$onClick$212(Throwable throwable) {
        ErrorHelper.handle(throwable);
    }
}
