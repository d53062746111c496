/*
 * Runs pet database work off the main thread as a support-library loader. The constructor reads a
 * JSON payload, an action code and a page from the Bundle and takes the user id from shared
 * preferences. loadInBackground then hands these to a new DBPetManager: actions 11 and 12 parse
 * the JSON and store the pets, 14 reads the user's pets back, and 15 deletes one pet by the id
 * held in data.
 */
package so.nian.android.db;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.util.List;

import so.nian.android.datareponse.PetResponse;
import so.nian.android.datareponse.UserPetsResponse;
import so.nian.android.model.Pet;
import so.nian.model.local.SPrefsApi;

public class AsyncPetTaskLoader extends AsyncTaskLoader {
    private String data;
    private int action;
    private int page;
    private Context context;
    private String uid;

    public AsyncPetTaskLoader(Context context, Bundle bundle) {
        super(context);
        this.data = bundle.getString("data");
        this.action = bundle.getInt("action");
        this.page = bundle.getInt("page");
        this.context = context;
        this.uid =  SPrefsApi.getUID(context);
        // The loader has not been started yet, so this only flags its content as changed; no load
        // begins here.
        onContentChanged();
    }

    @Override
    public Object loadInBackground() {
        List<Pet> list = null;
        DBPetManager dbmanager = new DBPetManager(context);
        try {

            // Only action 14 sets the list. Every other code, including an unknown one, returns
            // null.
            switch (action){
                case 11:{
                    UserPetsResponse object = new Gson().fromJson(data,UserPetsResponse.class);
                    // A null response, data or pets field throws here; the catch below logs it and
                    // the loader returns null.
                    dbmanager.add(object.data.pets,uid);
                }
                    break;//添加小猫，存入数据库

                case 12:{
                    PetResponse objectall = new Gson().fromJson(data, PetResponse.class);
                    if(objectall != null && objectall.data != null&& objectall.data.pets!=null) {
                        // addAllDefault updates rows whose id is already stored and inserts the
                        // rest.
                        dbmanager.addAllDefault(objectall.data.pets,uid);
                    }
                }
                    break;
                case 14:
                    list = dbmanager.queryAllDefault(uid);
                    break;
                case 15:{
                    dbmanager.deleteItem(data,uid);
                }
                    break;
            }


        } catch (Exception e) {
            // Parse or database failures are only logged, and the loader returns null.
            ThrowableExtension.printStackTrace(e);
        }
        return list;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }
}
