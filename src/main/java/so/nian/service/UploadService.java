package so.nian.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;

import so.nian.model.NianMsgImg;
import so.nian.util.Const;
import so.nian.util.ImageUploader;

/**
 * Uploads one chat image to the "circle/" remote path and reports the outcome through an
 * ACTION_UPLOAD_CHAT_IMG_OK broadcast.
 */
public class UploadService extends IntentService {

    private ImageUploader imageUploader;
    private String remoteFile="";
    private String imgContent = "";
    private String realpath = "";
    private String uid;
    private int size[]=null;

    public UploadService() {
        super("uploadService");
    }

    public UploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // All four extras are read from the intent; a missing extra yields null, not the
        // empty-string defaults of the fields.
        realpath = intent.getStringExtra("realpath");
        remoteFile = intent.getStringExtra("remoteFile");
        imgContent = intent.getStringExtra("imgContent");
        uid = intent.getStringExtra("uid");

        imageUploader = new ImageUploader();
        // The remote name gets the "circle/" prefix here, so callers pass the bare file name.
        imageUploader.uploadWithWH(UploadService.this,realpath, "circle/"+remoteFile, "500", new ImageUploader.OnUploading(){
            @Override
            public void onPreExecute() {

            }
            @Override
            public void onResult(boolean flag) {
                // Success carries the local path and remote content serialized as NianMsgImg JSON
                // under "data"; failure sends only "state", so receivers must check state before
                // reading data.
                if(flag){
                    NianMsgImg item = new NianMsgImg();
                    item.local = realpath;
                    item.net = imgContent;
                    Gson gson = new Gson();
                    String msgStr = gson.toJson(item);

                    // This local intent shadows the handler's intent parameter; the original is
                    // not reused.
                    Intent intent = new Intent();
                    intent.setAction(Const.ACTION_UPLOAD_CHAT_IMG_OK);
                    intent.putExtra("data", msgStr);
                    intent.putExtra("state", Const.UPLOAD_CHAT_IMG_OK_SEND_OK);
                    sendBroadcast(intent);
                }else{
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
