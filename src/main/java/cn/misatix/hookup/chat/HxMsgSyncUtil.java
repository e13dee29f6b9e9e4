/*
 * Pulls the server-side chat history of the logged-in user's conversations in the background and
 * skips conversations whose local sync record is already marked done. syncHxMsg keeps the
 * conversations whose record is missing or not done, deals them into three groups and submits one
 * HxMsgSyncRunnable per group to a shared three-thread pool. Each runnable pages through the
 * history of its conversations. It then writes the record back as done or failed and posts a
 * completion event for each conversation. A pending-task counter blocks a new round until every
 * task of the previous round has ended.
 */
package cn.misatix.hookup.chat;

import cn.misatix.hookup.database.DB;
import cn.misatix.hookup.database.dao.HxMsgSyncRecordDao;
import cn.misatix.hookup.database.entity.HxMsgSyncRecord;
import cn.misatix.hookup.event.HxMsgSyncCompleteEvent;
import cn.misatix.hookup.net.response.LoginInfo;
import cn.misatix.hookup.utils.L;
import cn.misatix.hookup.utils.UserUtil;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
* @Description: 开启线程池，增量拉取离线环信聊天消息
*/
public class HxMsgSyncUtil {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance. The
     * pool is assigned before it, so a thread that sees a non-null instance also sees the pool.
     */
    private static volatile HxMsgSyncUtil mInstance;

    /*拉取消息使用的线程池*/
    private static ThreadPoolExecutor executor;

    public static HxMsgSyncUtil getInstance() {
        if (mInstance == null) {
            synchronized (HxMsgSyncUtil.class) {
                if (mInstance == null) {
                    executor = new ThreadPoolExecutor(
                            3, 3, 1, TimeUnit.MINUTES,
                            new ArrayBlockingQueue<Runnable>(1024));
                    mInstance = new HxMsgSyncUtil();
                }
            }
        }
        return mInstance;
    }

    //正在同步的任务列表
    private HashMap<String, HxMsgSyncRecord> mCurrentSyncTask;

    //已提交但尚未结束的任务数
    private final AtomicInteger mPendingTasks = new AtomicInteger();

    /**
     * Raises the counter before queueing and lowers it in finally, even if the task throws, so
     * syncHxMsg can refuse to start a round that would overlap an earlier one.
     */
    private void submitTask(final Runnable task) {
        mPendingTasks.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    mPendingTasks.decrementAndGet();
                }
            }
        });
    }

    /**
     * 分配任务，开启拉取数据
     *
     * @param conversations 当前拉取的总消息对象
     */
    public synchronized void syncHxMsg(List<EMConversation> conversations) {

        // Only one sync round at a time. A call made while any task of the last round is queued
        // or running is dropped, not queued.
        if (mPendingTasks.get() > 0) {
            return;//有线程执行中，不能再新起任务。
        }

        // With no login there is no user name for the record lookups, so the round ends before
        // touching the database. HxMsgSyncRunnable's constructor reads the login again without a
        // null check and relies on this one.
        LoginInfo loginInfo = UserUtil.getInstance().latestLoginInfo();

        if (loginInfo == null) {
            return;
        }

        HxMsgSyncRecordDao syncRecordDao = DB.getInstance().getAppDB().hxMsgSyncRecordDao();

        // Replaced each round. It maps every conversation of the latest round to its stored
        // record, or to null when no record exists yet, and isSynchronizing(String) reads it.
        mCurrentSyncTask = new HashMap<>();

        for (EMConversation conversation : conversations) {
            //查询历史同步状态，只同步未同步过和之前同步失败的
            //查询本地历史拉取 拉取失败继续拉取
            HxMsgSyncRecord syncRecord = syncRecordDao
                    .getSyncRecord(loginInfo.getHxUserName(), conversation.conversationId());

            // Only hasBeenSync 1 counts as finished. A record holding 2 (failed), or no record at
            // all, is pulled again.
            if (syncRecord != null && syncRecord.hasBeenSync == 1) {//已同步过，则跳过
                continue;
            }

            mCurrentSyncTask.put(conversation.conversationId(), syncRecord);
        }

        if (mCurrentSyncTask.isEmpty()) {//网络任务为空，直接返回
            return;
        }

        HashMap<String, HxMsgSyncRecord> one = new HashMap<>();
        HashMap<String, HxMsgSyncRecord> two = new HashMap<>();
        HashMap<String, HxMsgSyncRecord> three = new HashMap<>();

        // Groups are filled round-robin in HashMap iteration order, not input order. With 4
        // conversations, i = 0 and 3 go to one, 1 to two and 2 to three, giving sizes 2, 1 and 1.
        int i = 0;
        for (Map.Entry<String, HxMsgSyncRecord> entry : mCurrentSyncTask.entrySet()) {

            switch (i % 3) {//3组任务，3个线程同时拉取
                case 0:
                    one.put(entry.getKey(), mCurrentSyncTask.get(entry.getKey()));
                    break;
                case 1:
                    two.put(entry.getKey(), mCurrentSyncTask.get(entry.getKey()));
                    break;
                case 2:
                    three.put(entry.getKey(), mCurrentSyncTask.get(entry.getKey()));
                    break;
            }
            i++;
        }

        // All three are submitted even when a group is empty. The runnable for an empty group
        // returns at once but still counts as pending until it ends.
        submitTask(new HxMsgSyncRunnable(one));
        submitTask(new HxMsgSyncRunnable(two));
        submitTask(new HxMsgSyncRunnable(three));
    }

    public boolean isSynchronizing() {
        if (executor == null) {
            return false;
        }
        return executor.getActiveCount() > 0;
    }

    /**
     * 判断是否正在同步指定会话的消息
     */
    public boolean isSynchronizing(String conversationId) {
        // True when any pool thread is running and the id belongs to the latest round, even if
        // that id's own group has already finished.
        if (executor == null) {
            return false;
        } else if (executor.getActiveCount() > 0 &&
                mCurrentSyncTask != null && !mCurrentSyncTask.isEmpty() && mCurrentSyncTask.containsKey(conversationId)) {
            return true;
        }
        return false;
    }


    /**
    * @Description: 具体的拉取任务
    */
    public static class HxMsgSyncRunnable implements Runnable {

        private String myHxUserId;
        private HxMsgSyncRecordDao hxMsgSyncRecordDao;
        private HashMap<String, HxMsgSyncRecord> conversationsId;

        public HxMsgSyncRunnable(HashMap<String, HxMsgSyncRecord> conversationsId) {
            this.conversationsId = conversationsId;
            myHxUserId = UserUtil.getInstance().latestLoginInfo().getHxUserName();
            hxMsgSyncRecordDao = DB.getInstance().getAppDB().hxMsgSyncRecordDao();
        }

        @Override
        public void run() {

            L.d(Thread.currentThread().getName() + "+++++++++开始执行任务+++++++++");

            if (conversationsId == null || conversationsId.isEmpty()) {
                L.d(Thread.currentThread().getName() + "——————————任务执行完成（无需执行）——————————");
                return;
            }

            EMChatManager emChatManager = EMClient.getInstance().chatManager();

            EMCursorResult<EMMessage> emMessageEMCursorResult;

            for (Map.Entry<String, HxMsgSyncRecord> all : conversationsId.entrySet()) {
                //一个会话一个会话的去拉取消息
                int pageSize = 50;

                // Null for the first fetch. After each full page it becomes the id of the page's
                // first message, and the next fetch continues from there.
                String startMsgId = null;

                boolean hasHappenException = false;

                while (true) {
                    try {
                        emMessageEMCursorResult = emChatManager
                                .fetchHistoryMessages(all.getKey(), EMConversation.EMConversationType.Chat, pageSize, startMsgId);

                        if (emMessageEMCursorResult == null) {
                            break;//本次拉取结果为空，结束该会话的拉取
                        }

                        List<EMMessage> emMessages = emMessageEMCursorResult.getData();

                        // A short page ends paging. If the server returns 50, 50 and 20 messages,
                        // the third page stops the loop. With exactly 100, the third fetch comes
                        // back empty and stops it.
                        if (emMessages == null || emMessages.isEmpty() || (emMessages.size() < pageSize)) {

                            break;//本次拉取数据不足pageSize，则已经拉取完毕
                        } else {

                            EMMessage emMessage = emMessages.get(0);
                            startMsgId = emMessage.getMsgId();
                        }

                    } catch (HyphenateException e) {
                        L.d("拉取消息出错（HyphenateException），结束当前线程的任务");
                        e.printStackTrace();
                        // An error ends only this conversation's paging. The outer loop goes on to
                        // the next conversation, and the record is saved as 2 so a later round
                        // retries it.
                        hasHappenException = true;
                        break;
                    } catch (Exception e) {
                        L.d("拉取消息出错（Exception），结束当前线程的任务");
                        e.printStackTrace();
                        hasHappenException = true;
                        break;
                    }
                }

                //更新数据库，如失败则更新状态
                HxMsgSyncRecord record = all.getValue();

                if (record == null) {
                    record = new HxMsgSyncRecord();
                    record.hasBeenSync = hasHappenException ? 2 : 1;
                    record.myHxUserId = myHxUserId;
                    record.friendHxUserId = all.getKey();

                    hxMsgSyncRecordDao.insert(record);
                } else {
                    record.hasBeenSync = hasHappenException ? 2 : 1;
                    hxMsgSyncRecordDao.update(record);
                }

                // Posted once per conversation, for failed ones too, only after the record has
                // been written.
                EventBus.getDefault().post(new HxMsgSyncCompleteEvent(all.getKey()));
            }

            L.d(Thread.currentThread().getName() + "——————————任务执行完成——————————");

            // Running this instance again returns at the empty check, because the map is now null.
            conversationsId = null;
            myHxUserId = null;
            hxMsgSyncRecordDao = null;
        }
    }
}
