/*
 * Runs on the IntentService worker thread. It reads the file path, remote name, message content
 * and partner uid from the intent extras, then hands the file to ImageUploader. On the upload
 * result it either posts the message through RestClient or broadcasts a failure state. The
 * callbacks read uid and imgContent from the instance fields, not from the intent.
 */
package so.nian.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.MsgSendResponse;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.Const;
import so.nian.util.ImageUploader;

/**
 * Uploads one chat image to the "circle/" remote path, sends the image message to the chat
 * partner (the "uid" extra) and reports the outcome through an ACTION_UPLOAD_CHAT_IMG_OK
 * broadcast.
 */
public class UploadService extends IntentService {

    private ImageUploader imageUploader;
    private String remoteFile="";
    private String imgContent = "";
    private String realpath = "";
    private String uid;
    private int size[]=null;

    /**
     * The no-argument constructor lets the platform create the service; the name given to super
     * labels the worker thread.
     */
    public UploadService() {
        super("uploadService");
    }

    public UploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields null here, and concatenating a null remoteFile would form the
        // path "circle/null".
        realpath = intent.getStringExtra("realpath");
        remoteFile = intent.getStringExtra("remoteFile");
        imgContent = intent.getStringExtra("imgContent");
        uid = intent.getStringExtra("uid");

        imageUploader = new ImageUploader();
        // The remote path is remoteFile with the "circle/" prefix, so "abc.png" becomes
        // "circle/abc.png"; the "500" argument is passed as given.
        imageUploader.uploadWithWH(UploadService.this,realpath, "circle/"+remoteFile, "500", new ImageUploader.OnUploading(){
            @Override
            public void onPreExecute() {

            }
            @Override
            public void onResult(boolean flag) {
                // Once uploaded, the image goes out as a type "2" message; the send answer is
                // serialized as MsgSendResponse JSON under "data", which ChatF reads. A failed
                // send or upload sends only "state", so receivers must check state before reading
                // data.
                if(flag){
                    // The partner uid is the recipient. The sender uid, shell and msg sid are read
                    // from SharedPreferencesApi at send time, with the service as context.
                    RestClient.apiExpired().msgSendResponse(uid,
                            SharedPreferencesApi.getUID(UploadService.this),
                            SharedPreferencesApi.getShell(UploadService.this),
                            imgContent, "2",
                            SharedPreferencesApi.getMsgSid(UploadService.this),
                            new Callback<MsgSendResponse>() {
                                @Override
                                public void success(MsgSendResponse data, Response response) {
                                    // Each outcome builds a fresh Intent that carries only an
                                    // action, so every receiver registered for
                                    // ACTION_UPLOAD_CHAT_IMG_OK gets it.
                                    Intent intent = new Intent();
                                    intent.setAction(Const.ACTION_UPLOAD_CHAT_IMG_OK);
                                    // The response object is serialized with Gson so that it
                                    // travels as a String extra.
                                    intent.putExtra("data", new Gson().toJson(data));
                                    intent.putExtra("state", Const.UPLOAD_CHAT_IMG_OK_SEND_OK);
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Intent intent = new Intent();
                                    intent.setAction(Const.ACTION_UPLOAD_CHAT_IMG_OK);
                                    intent.putExtra("state", Const.UPLOAD_CHAT_IMG_OK_SEND_FAIL);
                                    sendBroadcast(intent);
                                }
                            });
                }else{
                    // When the upload fails, no send is attempted, and this is the only broadcast
                    // for the intent.
                    Intent intent = new Intent();
                    intent.setAction(Const.ACTION_UPLOAD_CHAT_IMG_OK);
                    intent.putExtra("state", Const.UPLOAD_CHAT_IMG_FAIL);
                    sendBroadcast(intent);
                }
            }
            @Override
            public void OnProgress(int percentage) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
