/*
 * Runs device commands one at a time over the glnk client. ProtocolSendData queues a ProtocolTask
 * and, if no worker is draining the queue, starts a pool worker. The worker waits for the current
 * task to finish, then connects the next one. Listener events go to myHandler, which sends the
 * payload once the device authorizes. The handler then passes the reply or failure to the task's
 * IProtocolResponse and stops the task, which frees the worker. A separate pool job for each task
 * raises a timeout after sixty seconds.
 */
package com.zenratro.app.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenratro.app.model.DeviceModel;
import com.zenratro.app.utils.MyThreadPool;

import glnk.client.DataSourceListener2;

import java.util.LinkedList;

public class NetRequest {
    /**
     * 透传
     */
    public static final int TYPE_BARE_DATA = -987;
    private static final String TAG = "ProtocolRequest";
    /**
     * Codes for messages to myHandler. They only need to differ from one another and are not the
     * codes that reach callers.
     */
    private static final int CONNECTED_FAILED = -10;
    private static final int AUTHORIZED_SUCCEED = 0;
    private static final int AUTHORIZED_FAILED = -1;
    private static final int RETURN_DATA = 1;
    private static final int RETURN_MANU_DATA = 2;
    private static final int TIME_OUT = 3;
    /**
     * sdk调用超时时间
     **/
    private static final int time_out_value = (1000 * 60);
    private static volatile NetRequest singleton;
    /**
     * 是否正在处理上一个任务
     **/
    private boolean taskCompleted = true;
    /**
     * The task whose connection is open or being opened. The worker sets it, stopCurrentTask
     * clears it, and myHandler reads it to route every device event.
     */
    private ProtocolTask currentTask;
    private long lastTaskId;
    /**
     * Copied into each new task, where it chooses between the raw password and the one from
     * Encrypt.
     */
    private boolean PWD_ENCRY_DOOR = false; // 密码是否加密，默认不加密

    /**
     * The worker, the timeout and ProtocolSendData change the queue under the mTasks lock. It is
     * created only by getInstanse, so ProtocolSendData must be reached through it.
     */
    private static LinkedList<ProtocolTask> mTasks;

    /**
     * Uses double-checked creation, and makes the queue under the same lock. Construction also
     * creates myHandler. Handler() binds to the calling thread's Looper, so the first call must
     * come from a thread that has one. All device events are then handled on that thread.
     */
    public static NetRequest getInstanse() {
        if (singleton == null) {
            synchronized (NetRequest.class) {
                if (singleton == null) {
                    singleton = new NetRequest();
                }
                if (mTasks == null) {
                    mTasks = new LinkedList<>();
                }
            }
        }
        return singleton;
    }

    /**
     * 处理具体任务
     */
    public synchronized void ProtocolSendData(int taskType, DeviceModel taskDevice, byte[] dataArr, final IProtocolResponse callBack) {
        // This method holds the instance lock, so IDs from concurrent callers are assigned one at
        // a time.
        final ProtocolTask task = new ProtocolTask();
        // The millisecond clock is the ID, moved on by one where two tasks are queued in the same
        // millisecond, so hasTask and the current-task check below tell them apart.
        task.taskId = Math.max(System.currentTimeMillis(), lastTaskId + 1);
        lastTaskId = task.taskId;
        task.taskType = taskType;
        task.taskDevice = taskDevice;
        task.dataArr = dataArr;
        task.callBack = callBack;
        // Each task gets its own listener. All listeners post to the one myHandler, which acts on
        // whatever currentTask is at that moment.
        task.dataSoureListener = new DataSourcListener();
        task.setEncryDoor(PWD_ENCRY_DOOR);
        synchronized (mTasks) {
            mTasks.addLast(task);
        }
        // Called after the add, so a worker started here already sees the new task.
        executeTask();
        // 超时处理
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The job sleeps the full 60 s whatever happens. If the task has already
                    // finished, neither check below matches and nothing is sent.
                    Thread.sleep(time_out_value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 已添加但没有执行
                synchronized (mTasks) {
                    // The task is still queued: report the timeout and remove it, so the worker
                    // never connects it.
                    if (hasTask(task.taskId)) {
                        Log.v(TAG, "\ufffd\ufffd\u03b4\u05b4\ufffd\ufffd");
                        Message message = new Message();
                        message.what = TIME_OUT;
                        message.obj = callBack;
                        myHandler.sendMessage(message);
                        mTasks.remove(task);
                    }
                }
                // 已经执行但没有返回
                if (currentTask != null && currentTask.taskId == task.taskId) {
                    Message message = new Message();
                    message.what = TIME_OUT;
                    message.obj = callBack;
                    myHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 检查任务队列里是否存在任务; called under the mTasks lock.
     */
    private boolean hasTask(long taskId) {
        for (ProtocolTask t : mTasks) {
            if (t.taskId == taskId) {
                return true;
            }
        }

        return false;
    }

    /**
     * 取出任务队列中的任务并执行
     */
    private synchronized void executeTask() {
        // 如果没有任务，则不向下执行
        if (mTasks.size() <= 0) {
            taskCompleted = true;
            return;
        }
        // A running worker picks up the new task in its own loop, so nothing more is started here.
        if (taskCompleted) {
            taskCompleted = false;
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The inner wait polls every 50 ms until the running task reports complete.
                    // That happens once disconnectDev clears its flag or stopCurrentTask clears
                    // currentTask.
                    while (mTasks.size() > 0) {
                        while (currentTask != null && !currentTask.complete()) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        synchronized (mTasks) {
                            if (mTasks.size() > 0) {
                                // Closes any connection the previous task still holds before
                                // replacing it. A task the handler has already stopped is null
                                // here.
                                stopCurrentTask();
                                currentTask = mTasks.removeFirst();
                                // Runs under the queue lock, so ProtocolSendData and the timeout
                                // jobs wait until channel.start returns. If start fails, the task
                                // reports the failure and disconnects itself, so the loop moves on
                                // at once.
                                currentTask.connectToDev();
                                taskCompleted = false;
                            }
                        }
                    }
                    taskCompleted = true;
                    // A task added after the loop found the queue empty found taskCompleted still
                    // false and started no worker: start one for it now.
                    executeTask();
                }
            });
        }
    }

    /**
     * 停止当前任务
     */
    private void stopCurrentTask() {
        // Disconnecting makes the task's complete() return true. Clearing currentTask makes
        // myHandler drop any later events from that connection.
        if (currentTask != null) {
            currentTask.disconnectDev();
            currentTask = null;
        }
    }

    /**
     * 处理设备连接回调
     */
    class DataSourcListener extends DataSourceListener2 {

        @Override
        public void onPermision(int permission) {
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            Log.v(TAG, "connect device succeed");
            super.onConnected(mode, ip, port);
        }

        @Override
        public void onDisconnected(int invalidCode) {
            // Any disconnect, even one after authorization, is reported to the caller as
            // TLV_T_CONNECT_FAILED. invalidCode travels in arg1 but is not passed on.
            super.onDisconnected(invalidCode);
            Message message = new Message();
            message.what = CONNECTED_FAILED;
            message.arg1 = invalidCode;
            myHandler.sendMessage(message);
        }

        @Override
        public void onAuthorized(int ret) {
            super.onAuthorized(ret);
            // Only 1 counts as authorized. Any other value is forwarded to the caller as the
            // failure code.
            if (ret == 1) {
                Message message = new Message();
                message.what = AUTHORIZED_SUCCEED;
                myHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = AUTHORIZED_FAILED;
                message.arg1 = ret;
                myHandler.sendMessage(message);
            }
        }

        @Override
        public void onIOCtrl(int cmdID, byte[] data) {
            super.onIOCtrl(cmdID, data);
            Message message = new Message();
            message.what = RETURN_DATA;
            // cmdID becomes the type passed to onSuccessed, and Request compares it with the
            // response id it expects.
            message.arg1 = cmdID;
            message.obj = data;
            myHandler.sendMessage(message);
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            Message message = new Message();
            message.what = RETURN_MANU_DATA;
            message.obj = data;
            myHandler.sendMessage(message);
            super.onIOCtrlByManu(data);
        }

    }

    /**
     * 处理设备返回
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Every terminal case ends with stopCurrentTask, which is what releases the worker
            // loop for the next task. A reply that comes after its task was stopped is dropped.
            if (currentTask == null && message.what != TIME_OUT) {
                return;
            }
            switch (message.what) {
                case CONNECTED_FAILED:
                    Log.w(TAG, "connected fail");
                    currentTask.callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
                    stopCurrentTask();
                    break;
                case AUTHORIZED_SUCCEED:
                    Log.v(TAG, "authorized succeed");
                    // The task stays current after sending. It ends when a reply, a disconnect or
                    // the timeout arrives.
                    currentTask.sendData();
                    break;
                case AUTHORIZED_FAILED:
                    Log.w(TAG, "login fail");
                    currentTask.callBack.onFailed(message.arg1);
                    stopCurrentTask();
                    break;
                case RETURN_DATA:
                    currentTask.callBack.onSuccessed(message.arg1, message.obj);
                    stopCurrentTask();
                    break;
                case RETURN_MANU_DATA:
                    currentTask.callBack.onSuccessed(message.arg1, message.obj);
                    stopCurrentTask();
                    break;
                // Handled even when currentTask is null, because the callback to notify travels in
                // message.obj.
                case TIME_OUT:
                    Log.w(TAG, "time out");
                    ((IProtocolResponse) message.obj).onFailed(IProtocolResponse.TLV_T_TIME_OUT);
                    // A task that timed out while still queued leaves the running one alone.
                    if (currentTask != null && currentTask.callBack == message.obj) {
                        stopCurrentTask();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }

    };

}
