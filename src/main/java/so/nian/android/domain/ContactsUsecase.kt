/*
 * Exposes contact lists as a use case: only the get path does work, handing the page index
 * straight to the repository. Add, delete and update return null, so callers of those must check
 * for null.
 */
package so.nian.android.domain

import android.content.ContentValues

import java.util.ArrayList

import rx.Observable

import so.nian.android.model.ContactUser
import so.nian.domain.Usecase
import so.nian.model.Repository

class ContactsUsecase(val mRepository: Repository) : Usecase<ArrayList<ContactUser>> {
    override fun executeGet(index: Int): Observable<ArrayList<ContactUser>> {
        return mRepository.getContacts(index)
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
