/*
 * Puts the repository's follow check behind the use-case interface. The real query is the String
 * overload of executeGet, while every inherited operation, including executeGet by Int index,
 * returns null.
 */
package so.nian.android.domain

import android.content.ContentValues

import rx.Observable

import so.nian.domain.Usecase
import so.nian.model.Repository

class UserFollowUsecase(val mRepository: Repository) : Usecase<String> {
    override fun executeGet(index: Int): Observable<String>? {
        return null
    }

    /**
     * Overloads executeGet by parameter type, so passing a String uid selects this Boolean stream
     * instead of the inherited one.
     */
    fun executeGet(friendUid: String): Observable<Boolean> {
        return mRepository.getUserFollow(friendUid)
    }

    override fun executeAdd(cv: ContentValues): Observable<Long>? {
        return null
    }

    override fun executeDelete(cv: ContentValues): Observable<Int>? {
        return null
    }

    override fun executeUpdate(cv: ContentValues): Observable<Int>? {
        return null
    }

}
