/*
 * RxJava 1 data-access interface in which each method returns an Observable. It covers user info,
 * remote or offline, a follow check, contacts by type, draft steps and float pets. Write methods
 * take ContentValues, which Step.CVBuilder and FloatPet.CVBuilder can build.
 */
package so.nian.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import so.nian.android.datareponse.UserResponse;
import so.nian.android.model.ContactUser;

public interface Repository {

    Observable<UserResponse> getUserInfo();

    Observable<UserResponse> getUserInfoOffline();

    Observable<Boolean> setUserInfoOffline(User user);

    Observable<Boolean> getUserFollow(String uid);

    Observable<ArrayList<ContactUser>> getContacts(int type);

    //draft step
    Observable<List<Step>> getDraftStepList();
    Observable<Long> setDraftStep(ContentValues cv);
    Observable<Integer> deleteDraftStep(ContentValues cv);
    Observable<Integer> updateDraftStep(ContentValues step);

    //float pet
    Observable<List<FloatPet>> getFloatPetList(int limit);
    Observable<Long> setFlaotPet(ContentValues cv) ;
}
