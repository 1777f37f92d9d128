/*
 * Caches messages in the content provider's message table and reads them back in pages.
 * syncMessages bulk-inserts private and public messages through batched ContentProviderOperations.
 * loadMoreMessagesFromDB pages backwards by message_id for one type and recipient. Read state
 * lives in message_status, which markAllMessagesAsRead sets to 1 and loadUnReadNoticeCount counts
 * where it is 0. message2ContentValues and parseCursor2Message are the two halves of one column
 * mapping.
 */
package com.fenbetor.youjiaxing.database.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import cn.com.renvetra.net.model.Message;

import com.fenbetor.youjiaxing.database.YJXDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

    private Context mContext;
    /**
     * Flush threshold for syncMessages; because the check is index > 400, each full batch holds
     * 401 operations.
     */
    private static final int APPLY_BATCH_SIZE = 400;

    public MessageDao(Context context) {
        this.mContext = context;
    }

    /**
     * Several fields land in differently named columns: title in message_topic_name, mainPostId in
     * message_topic_id and postContent in message_topic_content. message_status is never put here,
     * so neither inserts nor updateGroupInventMessage set the read flag.
     */
    private ContentValues message2ContentValues(Message msg) {
        ContentValues values = new ContentValues();
        values.put("message_id", msg.getId());
        values.put("message_content", msg.getContent());
        values.put("message_topic_name", msg.getTitle());
        values.put("message_topic_id", msg.getMainPostId());
        values.put("message_post_id", msg.getPostId());
        values.put("message_action", msg.getAction());
        values.put("message_from_id", msg.getSendUserId());
        values.put("message_from_name", msg.getSendUserName());
        values.put("message_group_id", msg.getGroupId());
        values.put("message_time", msg.getAddTime());
        values.put("message_type", msg.getType());
        values.put("message_group_name", msg.getGroupName());
        values.put("message_to_id", msg.getReceiveUserId());
        values.put("message_to_name", msg.getReceiveUserName());
        values.put("message_topic_content", msg.getPostContent());
        values.put("message_topic_reply_layer", msg.getLayer());
        values.put("message_group_invent_state", msg.getGroupInventState());
        return values;
    }

    /**
     * Marks every message of the given type as read for all recipients, since the selection has no
     * message_to_id term.
     */
    public void markAllMessagesAsRead(String type) {
        ContentValues values = new ContentValues();
        values.put("message_status", 1);
        mContext.getContentResolver().update(YJXDatabaseHelper.MessageColumns.CONTENT_URI,
                values,
                "message_type=?",
                new String[]{type});
    }

    /**
     * Inverse of message2ContentValues; message_status is not read, so a loaded Message carries no
     * read state.
     */
    private void parseCursor2Message(Cursor cursor, Message msg) {
        msg.setType(cursor.getString(cursor.getColumnIndex("message_type")));
        msg.setAction(cursor.getString(cursor.getColumnIndex("message_action")));
        msg.setAddTime(cursor.getLong(cursor.getColumnIndex("message_time")));
        msg.setContent(cursor.getString(cursor.getColumnIndex("message_content")));
        msg.setGroupId(cursor.getLong(cursor.getColumnIndex("message_group_id")));
        msg.setGroupName(cursor.getString(cursor.getColumnIndex("message_group_name")));
        msg.setId(cursor.getLong(cursor.getColumnIndex("message_id")));
        msg.setTitle(cursor.getString(cursor.getColumnIndex("message_topic_name")));
        msg.setPostContent(cursor.getString(cursor.getColumnIndex("message_topic_content")));
        msg.setPostId(cursor.getLong(cursor.getColumnIndex("message_post_id")));
        msg.setMainPostId(cursor.getLong(cursor.getColumnIndex("message_topic_id")));
        msg.setLayer(cursor.getInt(cursor.getColumnIndex("message_topic_reply_layer")));
        msg.setReceiveUserId(cursor.getLong(cursor.getColumnIndex("message_to_id")));
        msg.setReceiveUserName(cursor.getString(cursor.getColumnIndex("message_to_name")));
        msg.setSendUserId(cursor.getLong(cursor.getColumnIndex("message_from_id")));
        msg.setSendUserName(cursor.getString(cursor.getColumnIndex("message_from_name")));
        msg.setGroupInventState(cursor.getInt(cursor.getColumnIndex("message_group_invent_state")));
    }

    /**
     * Private messages are queued before public ones, and every operation is a plain insert, so
     * whether an existing message_id is duplicated or replaced is up to the provider's table. Null
     * or empty lists are skipped, and with both empty nothing is sent.
     */
    public void syncMessages(List<Message> priMessages, List<Message> pubMessages) {
        List<Message> messages = new ArrayList<>();
        if (priMessages != null && priMessages.size() > 0) {
            messages.addAll(priMessages);
        }
        if (pubMessages != null && pubMessages.size() > 0) {
            messages.addAll(pubMessages);
        }
        if (messages != null && messages.size() != 0) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            int index = 0;
            for (Message msg : messages) {
                ContentProviderOperation operation = ContentProviderOperation.newInsert(YJXDatabaseHelper.MessageColumns.CONTENT_URI)
                        .withValues(message2ContentValues(msg))
                        .build();
                operations.add(operation);

                // flush in chunks so a single batch does not grow too large
                if (++index > APPLY_BATCH_SIZE) {
                    // Both exceptions are only printed; clear and the counter reset run only after
                    // a successful apply.
                    try {
                        mContext.getContentResolver().applyBatch("com.fenbetor.youjiaxing", operations);
                        operations.clear();
                        index = 0;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sends what is left after the loop, which is an empty list when the message count is
            // an exact multiple of 401.
            try {
                mContext.getContentResolver().applyBatch("com.fenbetor.youjiaxing", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A positive msgId returns only messages with smaller ids than it, i.e. older ones, while 0 or
     * less starts from the newest. A pageSize of 0 or less adds no limit.
     */
    public List<Message> loadMoreMessagesFromDB(long userId, long msgId, int pageSize, String type) {
        List<Message> messages = new ArrayList<>();
        String offsetSelection = "";
        if (msgId > 0) {
            offsetSelection = "message_id < " + msgId + " AND ";
        }
        String limitClause = "";
        if (pageSize > 0) {
            limitClause = " LIMIT " + pageSize + "";
        }
        Cursor cursor = null;
        try {
            // The limit rides on the sort-order argument. Example: userId 7, msgId 120, pageSize
            // 20 gives selection "message_id < 120 AND message_type = ? AND message_to_id = ?"
            // with args [type, "7"] and sort "message_id DESC  LIMIT 20".
            cursor = mContext.getContentResolver().query(YJXDatabaseHelper.MessageColumns.CONTENT_URI,
                    null,
                    offsetSelection + "message_type = ? AND message_to_id = ?",
                    new String[]{type, String.valueOf(userId)},
                    "message_id DESC " + limitClause);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Message msg = new Message();
                    parseCursor2Message(cursor, msg);
                    messages.add(msg);
                }
            }
        } catch (Exception e) {
            // return whatever was read before the failure
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Counts unread rows (message_status 0) for this recipient across all types by taking the
     * cursor's row count; a null cursor or an exception gives 0.
     */
    public int loadUnReadNoticeCount(long userId) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(YJXDatabaseHelper.MessageColumns.CONTENT_URI,
                    null,
                    "message_status = ? AND message_to_id = ?",
                    new String[]{String.valueOf(0), String.valueOf(userId)},
                    null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            // a failed query counts as no unread notices
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Deletes one type of message for one recipient only, unlike markAllMessagesAsRead, which
     * spans all recipients.
     */
    public void clearNotices(long userId, String type) {
        mContext.getContentResolver().delete(YJXDatabaseHelper.MessageColumns.CONTENT_URI,
                "message_type = ? AND message_to_id = ?",
                new String[]{type, String.valueOf(userId)});
    }

    /**
     * Every mapped column of the row with this message_id is overwritten from the object, not only
     * the invite state; message_status is left as it is.
     */
    public void updateGroupInventMessage(Message message) {
        mContext.getContentResolver().update(YJXDatabaseHelper.MessageColumns.CONTENT_URI,
                message2ContentValues(message),
                "message_id = ?",
                new String[]{String.valueOf(message.getId())});
    }

}
