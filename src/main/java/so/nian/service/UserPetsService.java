/*
 * Fetches pet data from the server, or deletes a stored pet, choosing the work by the int "action"
 * extra, and passes the result to an AsyncPetTaskLoader. For the two fetch actions, a non-empty
 * response is turned back into JSON with Gson and placed in a Bundle together with the action
 * code. The delete action forwards the raw "data" extra without a network call. The loader field
 * keeps only the most recently created loader, and onDestroy unregisters, cancels and stops that
 * one.
 */
package so.nian.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.datareponse.PetResponse;
import so.nian.android.datareponse.UserPetsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.AsyncPetTaskLoader;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Const;

public class UserPetsService extends IntentService {
    private AsyncPetTaskLoader loader;

    public UserPetsService() {
        super("UserPetsService");
    }

    public UserPetsService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The default is -1 when the extra is missing, which matches no case, so that intent does
        // nothing.
        int action = intent.getIntExtra("action", -1);
        // Read for every intent but used only by the DB_SQL_DEL_PET case.
        String data = intent.getStringExtra("data");
        switch (action){
            case Const.DB_SQL_USERPETS:
                // The current user's uid is passed twice, with "1" between the two, followed by
                // the shell value; all are read from SPrefsApi.
                RestClient.api().userPetsResponse(SPrefsApi.getUID(this),"1",SPrefsApi.getUID(this),SPrefsApi.getShell(this), new Callback<UserPetsResponse>() {
                    @Override
                    public void success(UserPetsResponse rsp, Response response) {
                        // A null response, missing data or an empty pet list starts no loader.
                        if(rsp!=null && rsp.data!=null && rsp.data.pets!=null && rsp.data.pets.size()!=0){
                            Gson gson = new Gson();
                            Bundle bundleData = new Bundle();

                            String dataStr = gson.toJson(rsp);
                            bundleData.putString("data", dataStr);
                            bundleData.putInt("action", Const.DB_SQL_USERPETS);
                            // The loader runs from inside the Retrofit success callback;
                            // registering under LOADER_INT_USERPETS ties the shared listener to it
                            // before forceLoad starts the load.
                            loader = new AsyncPetTaskLoader(UserPetsService.this, bundleData);
                            loader.registerListener(Const.LOADER_INT_USERPETS, onLoadCompleteListener);
                            loader.forceLoad();
                        }
                    }
                    // Failures are ignored: no loader starts and nothing is reported.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
                break;
            case Const.DB_SQL_ALLPETS:
                RestClient.api().petsResponse(SPrefsApi.getUID(this),SPrefsApi.getShell(this), new Callback<PetResponse>() {
                    @Override
                    public void success(PetResponse rsp, Response response) {
                        if(rsp!=null && rsp.data!=null && rsp.data.pets!=null && rsp.data.pets.size()!=0){

                            // The energy value is stored from the same response before the loader
                            // starts.
                            SPrefsApi.setPetEnergy(UserPetsService.this,rsp.data.energy);
                            Gson gson = new Gson();
                            Bundle bundleData = new Bundle();
                            String dataStr = gson.toJson(rsp);
                            bundleData.putString("data", dataStr);
                            bundleData.putInt("action", Const.DB_SQL_ALLPETS);

                            loader = new AsyncPetTaskLoader(UserPetsService.this, bundleData);
                            // Uses the same listener id as the user-pets case.
                            loader.registerListener(Const.LOADER_INT_USERPETS, onLoadCompleteListener);
                            loader.forceLoad();

                            // Sets the flag to true, then to false at the first pet whose owned
                            // value is "0", and stops. For example, owned values "1","0","1" leave
                            // it false. Because the list is non-empty here, the flag ends true
                            // only when no pet has "0".
                            int allpet = rsp.data.pets.size();
                            for(int i=0;i<allpet;i++){
                                SPrefsApi.setPetisAll(UserPetsService.this,true);
                                if("0".equals(rsp.data.pets.get(i).getOwned())){
                                    SPrefsApi.setPetisAll(UserPetsService.this,false);
                                    break;
                                }
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
                break;
            case Const.DB_SQL_DEL_PET:
                // The data extra may be null; it is passed on unchanged.
                Bundle bundleData = new Bundle();
                bundleData.putString("data",data);
                bundleData.putInt("action",Const.DB_SQL_DEL_PET);
                loader = new AsyncPetTaskLoader(this, bundleData);
                // Registers under DB_SQL_DEL_PET as the id, while the fetch cases use
                // LOADER_INT_USERPETS.
                loader.registerListener(Const.DB_SQL_DEL_PET, onLoadCompleteListener);
                loader.forceLoad();
                break;
        }
    }

    /**
     * Registered on every loader and removed in onDestroy; the results it receives are not used
     * here.
     */
    private Loader.OnLoadCompleteListener onLoadCompleteListener = new Loader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(Loader loader, Object data) {
        }
    };

    @Override
    public void onDestroy() {
        // Stays null when no case created a loader, for example for an unknown action.
        if(loader!=null){
            // Unregistering first keeps a load that finishes during teardown from reaching the
            // listener; the load is then cancelled and stopped.
            loader.unregisterListener(onLoadCompleteListener);
            loader.cancelLoad();
            loader.stopLoading();
        }
        super.onDestroy();
    }
}
