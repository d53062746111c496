package so.nian.mvp.presenters;

import rx.Subscription;

/**
 * Base of the Rx presenters: lets a subclass cancel a running subscription, and gives the
 * results of its writes (add, update, delete) a place to go; by default nothing is done with
 * them.
 */
public abstract class PresenterBase<T> implements Presenter<T> {

    /**
     * Cancels the subscription unless it is null or already finished.
     */
    protected void unSubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    protected void handleData() {
    }

    protected void handleError() {
    }
}
