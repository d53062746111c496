/*
 * Runs message database work off the main thread as a loader, picking the job by the integer
 * action read from the Bundle along with a data string and a page number. loadInBackground makes a
 * DBMSGManager for each load and, by action, parses data as JSON with Gson and stores, updates or
 * deletes messages, or queries conversations for the current user ID from SharedPreferencesApi.
 * Action 3 also sends an update broadcast and then either sends the new chat message to the chat
 * screen or posts a notification through toNotify. lastMsg, lastName and lastUid carry the preview
 * of the newest kept message from the action 3 loop to that notification.
 */
package so.nian.android.db;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.R;
import so.nian.android.datareponse.MsgOfflinePullResponse;
import so.nian.android.datareponse.MsgPullResponse;
import so.nian.android.main.ChatA;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.Router;

public class AsyncMSGTaskLoader extends AsyncTaskLoader {

    /**
     * Selects the branch in loadInBackground; values 1 to 10 are handled and any other value
     * yields null.
     */
    private int action;
    /**
     * Raw payload: JSON for most actions, passed unparsed to the queries for actions 4 and 10, and
     * split on a dash for action 7.
     */
    private String data;
    private Context context;
    private int page;

    /**
     * Copies data, action and page from the Bundle; a missing key gives the Bundle defaults of
     * null or 0.
     */
    public AsyncMSGTaskLoader(Context context, Bundle bundle) {
        super(context);
        data = bundle.getString("data");
        action = bundle.getInt("action");
        page = bundle.getInt("page");
        this.context = context;
        // Marks the content as changed, so takeContentChanged() reports a pending change.
        onContentChanged();
    }


    /**
     * Returns a list, a query result, the affected message or null, depending on action; actions 6
     * and 9 and every path of action 3 return null.
     */
    @Override
    public Object loadInBackground() {
        DBMSGManager dbmsgManager = new DBMSGManager(context);
        switch (action) {
            case 1:
                // Stores the offline batch as read with an empty action, then returns "0" and
                // lastid, so lastid "42" gives the list ["0", "42"].
                MsgOfflinePullResponse object = new Gson().fromJson(data, MsgOfflinePullResponse.class);
                dbmsgManager.add(object.items, SharedPreferencesApi.getUID(context), "1", "");
                ArrayList<String> list = new ArrayList<>();
                list.add("0");
                list.add(object.lastid);
                return list;
            case 2:
                return dbmsgManager.queryAllOffline(SharedPreferencesApi.getUID(context));
            case 3:
                MsgPullResponse.MsgOut objectMsgOut = new Gson().fromJson(data, MsgPullResponse.MsgOut.class);
                List<MsgOfflinePullResponse.Msg> items = new ArrayList<>();
                MsgOfflinePullResponse.Msg item;
                int length = objectMsgOut.msg.size();
                // Reset on each load, so a batch with no kept messages leaves lastUid empty and
                // skips the notification.
                lastMsg = "";
                lastName = "";
                lastUid = "";
                for (int i = 0; i < length; i++) {
                    // Only messages with totype "0" are converted and stored; the others are
                    // dropped from this batch.
                    if ("0".equals(objectMsgOut.msg.get(i).totype)) {
                        item = new MsgOfflinePullResponse.Msg();
                        item.id = objectMsgOut.msg.get(i).msgid;
                        item.uid = objectMsgOut.msg.get(i).from;
                        item.name = objectMsgOut.msg.get(i).fromname;
                        item.content = objectMsgOut.msg.get(i).msg;
                        item.type = objectMsgOut.msg.get(i).msgtype;
                        item.lastdate = objectMsgOut.msg.get(i).time;
                        item.action = "";
                        item.readed = "1";
                        item.soloid = SharedPreferencesApi.getUID(context);
                        items.add(item);
                        // Image messages of type "2" preview as a fixed label, and other content
                        // has its HTML stripped to plain text; each kept message overwrites the
                        // preview, so the last one wins.
                        lastMsg = "2".equals(item.type)? "[图片]" : Html.fromHtml(item.content).toString();
                        lastName = item.name;
                        lastUid = item.uid;
                    }
                }
                dbmsgManager.add(items, SharedPreferencesApi.getUID(context), "1", "");
                if ("".equals(lastUid)){

                }
                // Sent on every action 3 load, before the user check, so listeners refresh even
                // when no user is logged in.
                Router.sendBRwithStr(context, "come4", "push", "nian.so.android.broadcastreceiver.msgupdate");
                if (!SharedPreferencesApi.hasUser(context)){
                    return null;
                }
                // With UI updates on, the first operand inside the parentheses is false, so the
                // chat broadcast fires only when no chat user is set or the current chat user is
                // lastUid; otherwise the else branch notifies.
                if (!items.isEmpty() && SharedPreferencesApi.isMsgUpdateInUi(context) && (!SharedPreferencesApi.isMsgUpdateInUi(context) || "".equals(SharedPreferencesApi.getMsgCurrentChatUser(context)) || lastUid.equals(SharedPreferencesApi.getMsgCurrentChatUser(context)))) {
                    // This branch is only taken when the batch stored at least one message.
                    Router.sendBRwithStr(context, "chatuid", items.get(items.size() - 1).uid, "nian.so.android.broadcastreceiver.chatnewmsg");
                }else {
                    if ("".equals(lastUid)){
                        return null;
                    }
                    // The sender uid doubles as the notification id, so a newer message from the
                    // same sender replaces its earlier notification; a uid that is not a decimal
                    // int makes parseInt throw NumberFormatException.
                    int mNotificationId = Integer.parseInt(lastUid);
                    int color = context.getResources().getColor(R.color.cmask);
                    toNotify(lastName, lastUid, null, color,lastMsg, mNotificationId);
                }
                break;
            case 4:
                return dbmsgManager.queryAllC2C(SharedPreferencesApi.getUID(context), data, page);
            case 5:
                // soloid is taken out of the parsed message and passed as a separate argument,
                // together with readed and action from the same JSON.
                MsgOfflinePullResponse.Msg msg = new Gson().fromJson(data, MsgOfflinePullResponse.Msg.class);
                String soloid = msg.soloid;
                msg.soloid = "";
                dbmsgManager.add(msg, soloid, msg.readed, msg.action);
                return msg;
            case 6:
                msg = new Gson().fromJson(data, MsgOfflinePullResponse.Msg.class);
                soloid = msg.soloid;
                msg.soloid = "";
                dbmsgManager.update(msg, soloid, msg.readed, msg.action);
                break;
            case 7:
                // A limit of -1 keeps trailing empty parts, so "5-" gives ["5", ""]; data without
                // a dash has no datas[1] and throws ArrayIndexOutOfBoundsException.
                String ds = data;
                String[] datas = ds.split("-", -1);
                return dbmsgManager.queryNewC2C(SharedPreferencesApi.getUID(context), datas[0], datas[1], page);
            case 8:
                msg = new Gson().fromJson(data, MsgOfflinePullResponse.Msg.class);
                dbmsgManager.deleteItem4C2R(msg, SharedPreferencesApi.getUID(context));
                return msg;
            case 9:
                msg = new Gson().fromJson(data, MsgOfflinePullResponse.Msg.class);
                dbmsgManager.addItem2C2R(msg, SharedPreferencesApi.getUID(context));
                break;
            case 10://获取正在发送的消息
                return dbmsgManager.querySendingMsg(SharedPreferencesApi.getUID(context), data);

        }
        return null;
    }


    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }


    // 任务停止就会调用的方法

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

    }


    @Override
    protected void onReset() {
        super.onReset();

    }

    /**
     * Written only by action 3 and read right after by its notification branch.
     */
    private String lastMsg = "";
    private String lastName="";
    private String lastUid = "";

    /**
     * Builds and posts an auto-cancelling notification whose tap opens ChatA with the sender's
     * name and uid.
     */
    private void toNotify(String name, String uid, Bitmap bmp, int color,String msg, int notifyID){
        Intent resultIntent = new Intent(context, ChatA.class);
        resultIntent.putExtra("come4", "notify");
        resultIntent.putExtra("name", name);
        resultIntent.putExtra("uid", uid);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is used as the request code, so each sender's notification keeps
        // its own PendingIntent. Tapping it opens ChatA with that sender's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyID, resultIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle(name)
                .setContentText(msg)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg)).setAutoCancel(true);

        // API 21 and above get high priority and the accent color; older releases show the message
        // as a ticker instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setColor(getContext().getResources().getColor(R.color.accent));
        } else {
            mBuilder.setTicker(msg);
        }

        Notification noti = mBuilder.build();
        // The LED settings take effect only with FLAG_SHOW_LIGHTS, added below; the light blinks
        // 300 ms on and 1000 ms off.
        noti.ledARGB = 0xff0000ff;
        noti.ledOnMS = 300;
        noti.ledOffMS = 1000;

        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
        mNotifyMgr.notify(notifyID, noti);
    }

}
