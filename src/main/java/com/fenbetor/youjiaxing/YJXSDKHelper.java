/*
 * Extends the chat SDK helper with this app's handling of incoming chat and push messages, its
 * notification texts and launch intents, and an in-memory cache of contacts keyed by chat id.
 * initListener registers one chat event listener and one push listener. New chat and push messages
 * are only acted on while activityList, filled by pushActivity and popActivity, is empty. A chat
 * message is matched to a cached user, or to one fetched from the server, stored and cached,
 * before the notifier is told. A push message triggers a fetch of all messages, which are synced
 * into the local database; selected public notices are then notified according to the user's
 * notice settings, and on network errors the push message is saved as JSON for a later retry.
 */
package com.fenbetor.youjiaxing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import cn.com.renvetra.chat.controller.HXSDKHelper;
import cn.com.renvetra.chat.model.EMessage;
import cn.com.renvetra.chat.model.HXNotifier;
import cn.com.renvetra.chat.model.HXSDKModel;
import cn.com.renvetra.net.api.ApiMessage;
import cn.com.renvetra.net.api.ApiNoticeSetting;
import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Message;
import cn.com.renvetra.net.model.MessageAction;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.push.model.JMessage;
import cn.com.renvetra.push.model.JPushEventListener;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.activity.ChatAllHistoryActivity;
import com.fenbetor.youjiaxing.activity.MyNoticeListActivity;
import com.fenbetor.youjiaxing.adapter.MyNoticeListAdapter;
import com.fenbetor.youjiaxing.database.dao.MessageDao;
import com.fenbetor.youjiaxing.database.dao.UserDao;
import com.fenbetor.youjiaxing.notifier.YJXNotifier;
import com.fenbetor.youjiaxing.util.CommonUtils;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YJXSDKHelper extends HXSDKHelper{
   private static final String TAG = "YJXSDKHelper";
    
   /**
    * Chat event listener created in initEventListener and registered with EMChatManager.
    */
   protected EMEventListener eventListener = null;
   /**
    * Created in initEventListener, so registering or unregistering push listeners requires that
    * method to have run first.
    */
   protected List<JPushEventListener> jPushEventListeners;

   /**
    * Activities currently tracked, newest first. While the list is empty, incoming chat and push
    * messages produce notifications.
    */
   private List<Activity> activityList = new ArrayList<Activity>();
   /**
    * Contacts keyed by chat id. getContactList loads them lazily from the model, and clearUsers
    * resets the field to null.
    */
   private Map<String, User> contactList;

   public void pushActivity(Activity activity) {
       // Skipping duplicates keeps each activity in the list at most once; inserting at index 0
       // keeps the newest first.
       if(!activityList.contains(activity)) {
           activityList.add(0, activity);
       }
   }
   
   public void popActivity(Activity activity) {
	   // Removing an activity that is not in the list leaves the list unchanged.
	   activityList.remove(activity);
   }
   
   @Override
   public synchronized boolean onInit(Context context) {
       // The GCM project number is set only when the base initialisation reports success;
       // otherwise false is returned and nothing more is done.
       if (super.onInit(context)) {
           // 设置gcm project number
           String projectNumber = "YOUR_GCM_PROJECT_NUMBER";
           EMChatManager.getInstance().setGCMProjectNumber(projectNumber);
           return true;
       }
       return false;
   }

   @Override
   protected void initHXOptions(){
       // The base options are set first. The notifier is cast to the YJXNotifier made by
       // createNotifier and receives the push notification texts from getJNotificationListener.
       super.initHXOptions();
       ((YJXNotifier)notifier).setJNotificationInfoProvider(getJNotificationListener());
       
       // 获取到EMChatOptions对象
       EMChatOptions options = EMChatManager.getInstance().getChatOptions();
       // 设置是否允许聊天室所有者离开
       options.allowChatroomOwnerLeave(getModel().isChatroomOwnerLeaveAllowed());
   }
   
   @Override
   protected void initListener() {
       // The base listeners are set up before this app's chat and push listeners.
       super.initListener();
       initEventListener();
   }
   
   /**
    * 自定义消息监听和本地预设消息监听
    */
   protected void initEventListener() {
       // One listener handles every chat event. The broadcast receiver it holds is created and
       // registered once, on the first pass-through command.
       eventListener = new EMEventListener() {
           private BroadcastReceiver broadCastReceiver = null;
           
           @Override
           public void onEvent(EMNotifierEvent event) {
               EMMessage message = null;
               // Only single-message events carry an EMMessage. Offline events carry a list, so
               // message stays null for them.
               if(event.getData() instanceof EMMessage){
                   message = (EMMessage)event.getData();
                   EMLog.d(TAG, "receive the event : " + event.getEvent() + ",id : " + message.getMsgId() + ",name," + message.getFrom());
               }
               
               switch (event.getEvent()) {
               case EventNewMessage:
                   // A new chat message is handled only while activityList is empty.
                   if (activityList.size() <= 0) {
                       onNewMsg(message);
                   }
                   break;
               case EventOfflineMessage:
                   if (activityList.size() <= 0) {
                       EMLog.d(TAG, "received offline messages");
                       List<EMMessage> messages = (List<EMMessage>) event.getData();
                       // Only the last message of the offline batch is passed on, so the batch
                       // leads to a single onNewMsg call.
                       onNewMsg(messages.get(messages.size() - 1));
                   }
                   break;
               case EventNewCMDMessage:
                 {
                     EMLog.d(TAG, "收到透传消息");
                     //获取消息body
                     CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                     //获取及透传的动作
                     String action = cmdMsgBody.action;//获取自定义action
                     EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action,message.toString()));
                     String passthroughText = appContext.getString(R.string.receive_the_passthrough);
                     
                     //累加透传的动作推送
                     final String CMD_TOAST_BROADCAST = "easemob.demo.cmd.toast";
                     IntentFilter cmdFilter = new IntentFilter(CMD_TOAST_BROADCAST);
                     
                     // Registered lazily on the first command message and kept in the listener's
                     // field, so later commands reuse it instead of registering again. Each
                     // command then sends a broadcast that this receiver shows as a toast.
                     if (broadCastReceiver == null) {
                         broadCastReceiver = new BroadcastReceiver() {
                          
                             @Override
                             public void onReceive(Context context, Intent intent) {
                                 Toast.makeText(appContext, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
                             }
                         };

                         //注册广播接收者
                         appContext.registerReceiver(broadCastReceiver, cmdFilter);
                     }
                     
                     Intent broadcastIntent = new Intent(CMD_TOAST_BROADCAST);
                     // The toast text is the pass-through string with the action appended
                     // directly, with no separator.
                     broadcastIntent.putExtra("cmd_value", passthroughText+action);
                     appContext.sendBroadcast(broadcastIntent, null);
                     
                     break;
                 }
               case EventDeliveryAck:
                   // Delivery and read acknowledgements mark the message carried by the event in
                   // place.
                   message.setDelivered(true);
                   break;
               case EventReadAck:
                   message.setAcked(true);
                   break;
               default:
                   break;
               }

           }
       };

       EMChatManager.getInstance().registerEventListener(eventListener);
       
       // 添加jpush接收监听
       jPushEventListeners = new ArrayList<JPushEventListener>();
       // Push messages are handled the same way as chat messages: only while activityList is
       // empty, and with notifications on.
       JPushEventListener jPushEventListener = new JPushEventListener() {
           @Override
           public void onJPushEvent(JMessage jMessage) {
               if (activityList.size() <= 0) {
                   onNewJMsg(jMessage, null, true);
               }
           }
       };
       registerJPushEventListener(jPushEventListener);
   }
   
   @Override
   protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
   
       // Builds the texts and launch intent for chat notifications from the EMessage, which wraps
       // a message together with its sender.
       return new HXNotifier.HXNotificationInfoProvider() {
   
           @Override
           public String getTitle(EMessage message) {
               //修改标题,这里使用默认
               return null;
           }
   
           @Override
           public int getSmallIcon(EMessage message) {
               //设置小图标，这里为默认
               return 0;
           }
   
           @Override
           public String getDisplayedText(EMessage message) {
               // The sender's nickname is put before the digest; for example, a sender named Ann
               // gives "Ann: " plus the digest. Without a user, the prefix is "unknow".
               String ticker = CommonUtils.getMessageDigest(message.getMessage(), appContext);
               if(message.getUser()!=null){
                   return message.getUser().getNickName() + ": " + ticker;
               }else{
                   return "unknow" + ": " + ticker;
               }
           }
   
           @Override
           public String getLatestText(EMessage message, int fromUsersNum, int messageNum) {
               // The summary line is fixed and does not use the sender or message counts.
               return "您有新的私信";
           }
   
           @Override
           public Intent getLaunchIntent(EMessage message) {
               // 设置点击通知栏跳转事件
               Intent intent = new Intent(appContext, ChatAllHistoryActivity.class);
               
               intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               
               // Sender details are added only for one-to-one chats with a known user; other chats
               // open the history screen without extras.
               EMMessage.ChatType chatType = message.getMessage().getChatType();
               if (chatType == EMMessage.ChatType.Chat && message.getUser() != null) { // 单聊信息
                   intent.putExtra("easemobeId", message.getUser().getEmName());
                   intent.putExtra("userId", message.getUser().getId());
                   intent.putExtra("userName", message.getUser().getNickName());
                   intent.putExtra("userAvatar", message.getUser().getPhoto());
               } 
               return intent;
           }
       };
   }
   
   /**
    * Texts and launch intent for push notifications; initHXOptions sets this provider on the
    * YJXNotifier.
    */
   protected YJXNotifier.JNotificationInfoProvider getJNotificationListener() {
       
       return new YJXNotifier.JNotificationInfoProvider() {
   
           @Override
           public String getTitle(JMessage message) {
               //修改标题,这里使用默认
               return null;
           }
   
           @Override
           public int getSmallIcon(JMessage message) {
               //设置小图标，这里为默认
               return 0;
           }
   
           @Override
           public String getDisplayedText(JMessage jMessage) {
               // The push message text is wrapped in a fixed Chinese phrase.
               return "您有一条" + jMessage.getMessage() + "消息";
           }
   
           @Override
           public String getLatestText(JMessage jMessage, int fromUsersNum, int messageNum) {
               return "您有新的消息";
           }
   
           @Override
           public Intent getLaunchIntent(JMessage jMessage) {
               // 设置点击通知栏跳转事件
               Intent intent = new Intent(appContext, MyNoticeListActivity.class);
               // Opens the notice list on its public notices tab; SINGLE_TOP reuses the activity
               // when it is already on top.
               intent.putExtra("tabIndex", MyNoticeListAdapter.NOTICE_PUBLIC);
               intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               return intent;
           }
       };
   }

   @Override
   protected void onConnectionConflict() {
   
   }

   @Override
   protected void onCurrentAccountRemoved() {
   
   }

   @Override
   protected HXSDKModel createModel() {
       return new YJXHXSDKModel(appContext);
   }

   @Override
   public HXNotifier createNotifier(){
       return new YJXNotifier();
   }
   
   @Override
   public YJXHXSDKModel getModel(){
       return (YJXHXSDKModel)hxModel;
   }
   
   @Override
   public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
       // Any ongoing call is ended before logging out. endCall catches and prints a failure there,
       // so it does not stop the logout.
       endCall();
       // The wrapper forwards each callback only when the caller supplied one, so callback may be
       // null.
       super.logout(unbindDeviceToken, new EMCallBack() {
           
           @Override
           public void onSuccess() {
               if(callback != null){
                   callback.onSuccess();
               }
           }
           
           @Override
           public void onError(int code, String message) {
               if(callback != null){
                   callback.onError(code, message);
               }
           }
           
           @Override
           public void onProgress(int progress, String status) {
               if(callback != null){
                   callback.onProgress(progress, status);
               }
           }
       });
   }
   
   
   void endCall(){
       try {
           EMChatManager.getInstance().endCall();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
   
    // ============================ 处理消息业务 ======================================

    public void onNewMsg(EMMessage message) {
        // Same as the two-argument form, with no loading listener.
        onNewMsg(message, null);
    }

    public void onNewMsgs(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            onNewMsg(message);
        }
    }

    /**
     * If the sender is cached, notifies at once. Otherwise it fetches the sender by chat id from
     * the server and notifies inside the response callback, so in that case the notification comes
     * asynchronously.
     */
    public void onNewMsg(final EMMessage message, final OnUserDataLoadingListener dataLoadingListener) {
        User user = null;
        // contactList is not loaded here; until getContactList has filled it, every message goes
        // through the server request.
        if (contactList != null && contactList.get(message.getFrom()) != null) {// 好友列表已经初始化的情况下
            user = contactList.get(message.getFrom());
            EMessage emsg = new EMessage(message, user);
            HXSDKHelper.getInstance().getNotifier().onNewMsg(emsg);
            if (dataLoadingListener != null) {
                dataLoadingListener.onLoadingFinish();
            }
        } else {
            ApiUser userApi = new ApiUser();
            userApi.getUserByEasemobId(appContext, null, message.getFrom(), new Response.Listener<ApiUser.GetBBSUserResponse>() {
                @Override
                public void onResponse(ApiUser.GetBBSUserResponse response) {
                    switch (response.getRetCode()) {
                    // On success the fetched profile is copied into a new User, written to the
                    // database through UserDao and added to the cache by saveUser before the
                    // notifier is called.
                    case ResponseCode.STATUS_OK:
                        UserDao userDao = new UserDao(appContext);
                        User user = new User();
                        user.setNickName(response.getNickName());
                        user.setPhoto(response.getPhoto());
                        user.setMobile(response.getMobile());
                        user.setArea(response.getAddress());
                        user.setSex(response.getGender());
                        user.setCreatedGroupIds(response.getCreatedGroupIds());
                        user.setGroupIds(response.getGroupIds());
                        user.setPoints(response.getPoints());
                        user.setGold(response.getGold());
                        user.setLevelName(response.getLevelName());
                        user.setLevel(response.getLevel());
                        user.setAddTime(response.getAddTime());
                        user.setFavoriteCount(response.getFavoriteCount());
                        user.setFollowCount(response.getFollowCount());
                        user.setPublishTopicCount(response.getEmitPostCount());
                        user.setReplyTopicCount(response.getReplyPostCount());
                        user.setCollectionCount(response.getCollectPostCount());
                        user.setEmName(response.getEmName());
                        user.setId(response.getUserId());

                        userDao.addUser(user);
                        EMessage emsg = new EMessage(message, user);
                        // Caching under the chat id lets later messages from the same sender skip
                        // the server request.
                        saveUser(user);
                        HXSDKHelper.getInstance().getNotifier().onNewMsg(emsg);
                        if (dataLoadingListener != null) {
                            dataLoadingListener.onLoadingFinish();
                        }
                        break;

                    // Any other return code, like a Volley error, reports failure to the listener
                    // and shows no notification.
                    default:
                        if (dataLoadingListener != null) {
                            dataLoadingListener.onLoadingFailure();
                        }
                        break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dataLoadingListener != null) {
                        dataLoadingListener.onLoadingFailure();
                    }
                }
            });
        }
    }
   
   /**
    * The content of the push message does not affect the load: it fetches all private and public
    * messages and syncs them into the local database. message is used only for the notification
    * and for the saved retry copy; showNotifier false loads without notifying.
    */
   public void onNewJMsg(final JMessage message, final onMessageLoadListener listener, final boolean showNotifier) {
       
       ApiMessage messageApi = new ApiMessage();
       messageApi.messages(appContext, null, new Response.Listener<ApiMessage.MessageResponse>() {

           @Override
           public void onResponse(ApiMessage.MessageResponse response) {

               switch (response.getRetCode()) {
               case ResponseCode.STATUS_OK:
                ApiNoticeSetting setting = new ApiNoticeSetting();
                   // 保存信息
                   MessageDao msgDao = new MessageDao(appContext);
                   // The sync runs before the listener is told, so onLoadFinish can read the saved
                   // messages.
                   msgDao.syncMessages(response.getPri(), response.getPub());

                   if (listener != null) {
                       listener.onLoadFinish();
                   }

                   // A notification needs three things: showNotifier true, a non-empty public list
                   // and the master notice switch on.
                   if (showNotifier && null != response.getPub() && response.getPub().size() != 0) {
                       boolean totalSwitch = setting.getTotalNotice(appContext);
                       if (totalSwitch) {
                           // Each public message whose action is enabled triggers its own
                           // notification for the same push message. For example, one licence
                           // change and one violation, both enabled, give two calls.
                           for (int i = 0; i < response.getPub().size(); i++) {
                               Message msg = response.getPub().get(i);
                               String action = msg.getAction();
                               // Licence change, violation and limited actions each have their own
                               // setting; any other action is never notified.
                               if ((MessageAction.BASIC_CHANGE_LICENSE.value().equals(action) && setting.getLincenceNotice(appContext))
                                  || (MessageAction.BASIC_TRANSGRESS.value().equals(action) && setting.getIllegalNotice(appContext))
                                  || (MessageAction.BASIC_LIMITED.value().equals(action) && setting.getInspectionNotice(appContext))) {
                                   ((YJXNotifier) HXSDKHelper.getInstance().getNotifier()).onNewJMsg(message);
                               }
                           }
                       }
                   }

                   break;
    
               default:
                   break;
               }
               // Any response, with an OK code or not, clears the saved retry copy.
               SharedPreferencesUtils.clearPrefrenceForKey(appContext, "failed_notice");
           }
       }, new Response.ErrorListener() {

           @Override
           public void onErrorResponse(VolleyError error) {
               // Only connection-type failures save the push message as JSON, for YJXApplication
               // to retry after reconnecting; other errors do not store it.
               if (error instanceof TimeoutError || error instanceof NetworkError || error instanceof NoConnectionError) {
                   String messageJsonStr = new Gson().toJson(message);
                   SharedPreferencesUtils.setStringPreference(appContext, "failed_notice", messageJsonStr);
               }
               if (listener != null) {
                   listener.onLoadFailure();
               }
           }
       });
   }
   
   // ============================ 用户数据管理操作 ======================================    

    public void saveUser(User user) {
        // getContactList loads the cache first if needed, so put works on a loaded map. The user
        // is keyed by chat id and replaces any earlier entry with the same id.
        getContactList();
        contactList.put(user.getEmName(), user);
    }

    public Map<String, User> getContactList() {
        if (contactList == null) {
            // Reads the model's contact map once; later calls return the same cached map until
            // clearUsers runs.
            contactList = getModel().getContactList();
        }
        return contactList;
    }

    public void clearUsers() {
        if (contactList != null) {
            // After clearing, the next getContactList reloads the map from the model.
            contactList.clear();
            contactList = null;
        }
    }
   
   /** 
   * 通过环信用户id 查找用户
   */ 
   public User getUserByEmId(String id){
	   if(contactList == null){
		   getContactList();
	   }
	   // Returns null for an id with no cached contact.
	   return contactList.get(id);
   }
   
   public void registerJPushEventListener(JPushEventListener listener) {
       jPushEventListeners.add(listener);
   }
   
   public void unRegisterJPushEventListener(JPushEventListener jPushEventListener) {
       // Compares by identity and breaks right after removing. The loop therefore stops as soon as
       // the list changes, since iterating further would throw ConcurrentModificationException.
       for (JPushEventListener listener : jPushEventListeners) {
           if (listener == jPushEventListener) {
               jPushEventListeners.remove(listener);
               break;
           }
       }
   }
   
   public List<JPushEventListener> getJPushEventListeners() {
	   // Returns the field itself, so callers see and change the live list.
	   return jPushEventListeners;
   }
   
   // 信息加载监听
   public interface onMessageLoadListener {
	   /**
	    * onNewJMsg calls this after a successful sync and onLoadFailure after a request error; a
	    * non-OK return code calls neither.
	    */
	   void onLoadFinish();
	   void onLoadFailure();
   }
   
   public interface OnUserDataLoadingListener{
	   /**
	    * onNewMsg calls this after the notifier has been told; failure covers both a non-OK code
	    * and a request error.
	    */
	   void onLoadingFinish();
	   void onLoadingFailure();
   }
   
}
