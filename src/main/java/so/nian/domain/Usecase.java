/*
 * Common contract for use cases: a typed read taking an int, plus add, delete and update taking
 * ContentValues, each returning an Observable.
 */
package so.nian.domain;

import android.content.ContentValues;

import rx.Observable;

public interface Usecase<T> {
    public Observable<T> executeGet(int index);
    public Observable<Long> executeAdd(ContentValues contentValues);
    public Observable<Integer> executeDelete(ContentValues contentValues);
    public Observable<Integer> executeUpdate(ContentValues contentValues);
}
