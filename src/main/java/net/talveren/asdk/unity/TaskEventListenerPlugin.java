/*
 * Forwards the platform's task events to Unity, filtered by the event kind and dialog type a game
 * asked for. registerTaskEventListener builds a listener that checks each event against two static
 * code tables and, on a match, sends OnReceivedTaskEvent to the game object. It stores the
 * listener under a key string and registers it with GreePlatform. unRegisterTaskEventListener
 * rebuilds the same key to find, drop and unregister it.
 */
package net.talveren.asdk.unity;

import java.util.Hashtable;
import java.util.Map;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreePlatformListener;
import net.talveren.asdk.core.GLog;

public class TaskEventListenerPlugin extends UnityMessageSender {

  private static String TAG = "TaskEventListenerPlugin";
  /**
   * Static fields initialize in order, so both tables exist before plugin's constructor fills
   * them; moving plugin above them would make the constructor hit null.
   */
  private static Hashtable<Integer,Integer> dialogTypeMap = new Hashtable<Integer,Integer>();
  private static Hashtable<Integer,Integer> eventTypeMap = new Hashtable<Integer,Integer>();
  private static TaskEventListenerPlugin plugin = new TaskEventListenerPlugin();
  private static Hashtable<String,GreePlatformListener.TaskEventListener> taskEventListenerList = new Hashtable<String,GreePlatformListener.TaskEventListener>();

  public static GreePlatformListener greePlatformListener;

  /**
   * Runs once, while the class initializes, so the tables are full before the static register
   * method can run.
   */
  private TaskEventListenerPlugin(){
    populateWindowTypeMap();
    populateEventTypeMap();
  }

  public static TaskEventListenerPlugin getInstance(){
          return plugin;
  }

  private static boolean isTheRightEvent(int taskEventType, int eventType){
    // A task type matches the event its table entry names, and task type 2 also matches event 3:
    // task type 3 accepts event 8, task type 2 accepts 2 and 3, and an unlisted task type such as
    // 4 matches nothing.
    return (eventTypeMap.containsKey(taskEventType) &&  (eventType == eventTypeMap.get(taskEventType))) || (eventType == 3 && taskEventType == 2);
  }

  // task event type -> platform event type
  private void populateEventTypeMap(){
    eventTypeMap.put(1, 1);
    eventTypeMap.put(2, 2);
    eventTypeMap.put(3, 8);
  }

  // dialog type -> platform class type
  private void populateWindowTypeMap(){
    dialogTypeMap.put(0, 1);
    dialogTypeMap.put(1, 2);
    dialogTypeMap.put(2, 101);
    dialogTypeMap.put(3, 102);
    dialogTypeMap.put(4, 103);
    dialogTypeMap.put(5, 104);
    dialogTypeMap.put(6, 105);
    // Dialog types 7, 8 and 4096 all map to class type 0, so each of them matches the same events.
    dialogTypeMap.put(7, 0);
    dialogTypeMap.put(8, 0);
    dialogTypeMap.put(4096, 0);
  }

  public static void registerTaskEventListener(final String gameObjectName, final String guid, final int taskEventType, final int dialogType, final String callbackMethodName){
    GLog.d(TAG, "registerTaskEventListener ");

    GreePlatformListener.TaskEventListener taskEventListener = new GreePlatformListener.TaskEventListener(){
      public void onEvent(Map<String,Object> params) {
        int type = GreePlatformListener.getClassType(params);
        int eventType = GreePlatformListener.getEventType(params);
        // An unlisted dialog type never matches, so its listener stays registered but sends
        // nothing.
        if(isTheRightEvent(taskEventType, eventType) && dialogTypeMap.containsKey(dialogType) && type == dialogTypeMap.get(dialogType)){
          GLog.d(TAG, "onEvent - eventType: " + eventType + " - DialogType: " + dialogType);
          sendSuccessTaskEventMessage(gameObjectName, guid, "");
        }
      }
    };

    // The key has the form "Method-dialogType-taskEventType", e.g. "OnTask-1-2". Unregister must
    // pass the same three values to find the listener. A listener already under the key is
    // replaced and unregistered.
    String listenerKey = callbackMethodName + "-" + dialogType + "-" + taskEventType;
    GreePlatformListener.TaskEventListener replaced = taskEventListenerList.put(listenerKey, taskEventListener);
    if (replaced != null) GreePlatform.instance().unRegisterTaskEventListener(replaced);
    GLog.d(TAG, "registerTaskEventListener");
    GreePlatform.instance().registerTaskEventListener(taskEventListener);
  }

  public void unRegisterTaskEventListener(final int taskEventType, final int dialogType, final String callbackMethodName){
      String listenerKey = callbackMethodName + "-" + dialogType + "-" + taskEventType;
      if(taskEventListenerList.containsKey(listenerKey)){
        GLog.d(TAG, "unRegister TaskEvent Listener  - eventType" + taskEventType + " - DialogType: " + dialogType);
        GreePlatformListener.TaskEventListener listenerToErase = taskEventListenerList.get(listenerKey);
        // Removed from the table before the platform unregisters it; a key that was never
        // registered only logs a warning.
        taskEventListenerList.remove(listenerKey);
        GreePlatform.instance().unRegisterTaskEventListener(listenerToErase);
      } else {
        GLog.w(TAG, "unRegisterTaskEventListener fails. NO Listener registered with that key");
      }
  }
}
