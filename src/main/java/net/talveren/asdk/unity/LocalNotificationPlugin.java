/*
 * Keeps track of local notifications scheduled for a Unity game and reports each firing back to
 * the game object that asked for it. set creates a ScheduledNotification, lists it under a fresh
 * message id and the caller's notify id, and passes a listener that, on firing, removes the entry
 * by message id and sends the caller's data through sendSuccessMessage. cancel cancels and removes
 * every entry sharing a notify id. The list is shared by calls and callbacks, so each loop over it
 * holds its lock.
 */
package net.talveren.asdk.unity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.talveren.asdk.api.alarm.ScheduledNotification;
import net.talveren.asdk.api.alarm.ScheduledNotificationListener;
import net.talveren.asdk.core.GLog;

public class LocalNotificationPlugin extends UnityMessageSender {
    private static LocalNotificationPlugin plugin
            = new LocalNotificationPlugin();

    private static final String TAG = "LocalNotificationPlugin";

    /**
     * Entries stay here from set until they fire, are cancelled, or fail to schedule; several may
     * share one notify id.
     */
    private List<ScheduledNotificationInfo> mList;

    private final AtomicInteger mNextMsgId = new AtomicInteger((int)System.currentTimeMillis());

    /**
     * Ties one scheduled notification to the two ids it is found by: mMsgId for its own callback
     * and mNotifyId for cancel.
     */
    private class ScheduledNotificationInfo {
        int mMsgId;
        int mNotifyId;
        ScheduledNotification mObj;
    }

    private LocalNotificationPlugin() {
        mList = Collections.synchronizedList(new LinkedList<ScheduledNotificationInfo>());
    }

    public static LocalNotificationPlugin getInstance() {
        return plugin;
    }

    /** キャンセル処理
     * @param notifyId 通知ID
     * @return true:リストあり false:リストなし
     */

    public boolean cancel(int notifyId) {
        GLog.v(TAG, "cancel");
        // A synchronized list still needs its lock held by hand while iterating, or a concurrent
        // set or callback could change it mid-loop.
        synchronized(mList){
          if(mList != null) {
            Iterator<ScheduledNotificationInfo> it = mList.iterator();
            while(it.hasNext()) {
              ScheduledNotificationInfo info = it.next();
              // Notify ids may repeat, so the loop keeps going after a match: setting id 7 twice
              // and then calling cancel(7) cancels and removes both.
              if(info.mNotifyId == notifyId) {
                info.mObj.cancel();
                it.remove();
                GLog.v(TAG,"canceled id="+notifyId);
              }
            }
            return true;
          }else{
            return false;
          }
        }
    }

    /** タイマ登録
     * @param gameObjectName ゲームオブジェクト名
     * @param guid GUID
     * @param notifyId 通知ID(重複可)
     * @param title タイトル
     * @param message メッセージ
     * @param barTitle 並存メッセージ
     * @param interval 表示までの秒数
     * @param cbParam コールバックパラメータ
     * @return true:成功 false:失敗
     */
    public boolean set(final String gameObjectName, final String guid,
            int notifyId, String title, String message, String barTitle, int interval, String cbParam) {
        GLog.v(TAG, "set notifyId = " + notifyId);
        final ScheduledNotificationInfo tmpInfo = new ScheduledNotificationInfo();
        // A counter started from the millisecond clock cut to int, so the value can be negative;
        // it is only the key onNotified uses to find this entry, one per set.
        tmpInfo.mMsgId = mNextMsgId.getAndIncrement();
        tmpInfo.mNotifyId = notifyId;
        tmpInfo.mObj = new ScheduledNotification();
        
        //リストに登録
        synchronized(mList){
          // The entry is listed before scheduling and taken out again below if set returns false.
          mList.add(tmpInfo);
        }
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", title);
        map.put("message", message);
        map.put("barMessage", barTitle);
        map.put("interval", Integer.toString(interval));
        map.put("notifyId", Integer.toString(notifyId));
        map.put("callbackParam", cbParam);
        // Replaces the value put just above, so the callback gets the message id in front: msgId
        // -12345 and cbParam "x" give "msgId=-12345&data=x"; a null cbParam becomes the text
        // "null".
        map.put("callbackParam", "msgId=" + tmpInfo.mMsgId + "&data=" + cbParam);
        
        ScheduledNotificationListener notificationListener = new ScheduledNotificationListener() {
            @Override
            public void onNotified(String callbackParam) {
                GLog.v(TAG, "callbackParam = " + callbackParam);
                // "msgId=-12345&data=x" splits to ["msgId=-12345", "x"]; with an empty cbParam,
                // "msgId=5&data=" splits to just ["msgId=5"], since trailing empty strings are
                // dropped, and the else branch sends "".
                String[] tmp = callbackParam.split("&data=");
                int st = callbackParam.indexOf('&');
                // The id is the text before the first '&': index 12 in the example, so substring
                // gives "msgId=-12345" and stripping the prefix leaves -12345.
                Integer i = Integer.valueOf(callbackParam.substring(0, st).replace("msgId=", ""));
                GLog.d(TAG, "List data remove. index=" + i.toString());
                try {
                    synchronized(mList){
                        Iterator<ScheduledNotificationInfo> it = mList.iterator();
                        while(it.hasNext()) {
                          ScheduledNotificationInfo delTarget = it.next();
                          // Each set call takes a new message id, so the loop stops at the first
                          // match.
                          if(delTarget.mMsgId == i) {
                            it.remove();
                            break;
                          }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e) {
                    GLog.e(TAG, "Exception detected. [" + e.toString() + "]");
                }
                if(null != tmp && 2 <= tmp.length){
                  sendSuccessMessage(gameObjectName, guid, tmp[1]);
                }else{
                  sendSuccessMessage(gameObjectName, guid, "");
                }
            }
        };

        boolean ret = tmpInfo.mObj.set(map, notificationListener);
        if (ret) {
            GLog.d(TAG, "Timer set success!");
        } else {
            GLog.d(TAG, "Timer set failed.");
            // Drops the entry so a failed schedule leaves nothing for cancel to find.
            mList.remove(tmpInfo);
        }
        return ret;
    }
}
