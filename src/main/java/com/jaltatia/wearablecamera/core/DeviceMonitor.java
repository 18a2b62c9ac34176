/*
 * Keeps the device's task info, status flags and counters current and republishes them as events
 * through the context's bus. The constructor posts initial sticky values and registers itself and
 * two listeners. start opens a HandlerThread, fetches task info and status flags once, then starts
 * two polling tasks. Their results come back as DeviceEvents to onEvent, which stores the data and
 * re-arms the tasks on the handler. Clearing polling, by stopPolling, a WIFI disconnect or an
 * invalid session, ends the cycle.
 */
package com.jaltatia.wearablecamera.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;

public class DeviceMonitor {

    static final String TAG;

    /**
     * The high bit is set so that results of commands posted with this id arrive as DeviceEvents,
     * which onEvent filters on.
     */
    protected int deviceId;
    protected boolean disposed;
    protected DeviceContext context;
    protected Counters counters;
    /**
     * Counts statistics attempts; PollStatisticsTask increments it and onEvent gives up once it
     * reaches 5.
     */
    protected int statRetryCount;
    /**
     * Number of listeners added through subscribeIfAbsent; TaskInfoEvent is only posted while it
     * is above zero.
     */
    protected int subscriberCount;
    protected Runnable pollStatusTask;
    protected Runnable pollInfoTask;
    protected Runnable statTask;
    /**
     * Checked by every poll task before it sends anything, so clearing it also stops callbacks
     * that are already queued.
     */
    boolean polling;
    protected StatusFlags statusFlags;
    protected TaskInfo taskInfo;
    private Object wifiListener;
    private Object sessionListener;
    private HandlerThread handlerThread;
    protected Handler handler;
    protected TaskPair taskPair;
    protected TaskChangedEvent taskChangedEvent;

    static {
        TAG = DeviceMonitor.class.getSimpleName();
    }

    public DeviceMonitor(DeviceContext deviceContext) {

        subscriberCount = 0;
        // pollStatusTask runs PollDeviceInfoTask and pollInfoTask runs PollStatusTask; onEvent
        // re-arms them by these field names.
        pollStatusTask = new PollDeviceInfoTask(this);
        pollInfoTask = new PollStatusTask(this);
        statRetryCount = 0;
        statTask = new PollStatisticsTask(this);
        wifiListener = new WifiDisconnectListener(this);
        sessionListener = new SessionStateListener(this);
        context = deviceContext;
        disposed = false;
        deviceId = WearableCameraApplication.getInstance().nextRequestId() | 0x80000000;
        taskInfo = null;
        statusFlags = null;
        taskChangedEvent = null;
        taskPair = null;
        // Sticky placeholders ("idle" task info, empty flags, zero counters) are posted at once,
        // so early sticky listeners get a value before the first poll.
        TaskInfo taskInfoNew = new TaskInfo("idle");
        taskChangedEvent = new TaskChangedEvent(null, taskInfoNew);
        postTaskChanged(taskChangedEvent);
        StatusFlags statusFlagsNew = new StatusFlags();
        taskPair = new TaskPair(null, statusFlagsNew);
        postTaskPair(taskPair);
        counters = new Counters();
        postCounters(counters);
        // The monitor itself receives DeviceEvents, wifiListener goes to the connection manager,
        // and sessionListener is registered sticky so it gets the current session state straight
        // away.
        context.registerListener(this);
        context.subscribe(wifiListener);
        context.registerStickyListener(sessionListener);
    }

    public static void doNothing() {
    }

    private void postTaskPair(TaskPair taskPair) {

        context.postStickyEvent(taskPair);
    }

    private void postCounters(Counters counters) {

        context.postEvent(counters);
    }

    private void postTaskChanged(TaskChangedEvent taskChangedEvent) {

        context.postStickyEvent(taskChangedEvent);
    }

    private void setStatusFlags(StatusFlags statusFlags) {

        StatusFlags oldStatusFlags = this.statusFlags;
        this.statusFlags = statusFlags;
        // The sticky BatteryTemperatureEvent is posted only when the hidden flag goes from unset
        // or false to true, and it is removed whenever the flag is false.
        if (this.statusFlags.isHidden()) {
            if (oldStatusFlags == null || !oldStatusFlags.isHidden()) {

                BatteryTemperatureEvent batteryTinfo = new BatteryTemperatureEvent(this.statusFlags);
                context.postStickyEvent(batteryTinfo);
            }
        } else {
            context.removeStickyEvent(BatteryTemperatureEvent.class);
        }
        // TaskPair carries the previous and current flags so listeners can compare them.
        postTaskPair(new TaskPair(oldStatusFlags, this.statusFlags));
    }

    private void setTaskInfo(TaskInfo taskInfo) {

        TaskInfo oldTaskInfo = this.taskInfo;
        this.taskInfo = taskInfo;
        // A new sticky TaskChangedEvent is posted only when there was no earlier info or when the
        // sequence or status differs. Otherwise the info on the already posted event object is
        // updated in place, so sticky readers see fresh data without a change notice.
        if (oldTaskInfo == null || oldTaskInfo.sequence != this.taskInfo.sequence || !oldTaskInfo.status.equals(this.taskInfo.status)) {
            taskChangedEvent = new TaskChangedEvent(oldTaskInfo, this.taskInfo);
            postTaskChanged(taskChangedEvent);
        } else {
            taskChangedEvent.info = this.taskInfo;
        }
        if (subscriberCount > 0) {
            TaskInfoEvent taskInfoEvent = new TaskInfoEvent(this.taskInfo);
            context.postEvent(taskInfoEvent);
        }
    }

    /**
     * Also the point that WIFI-disconnect and invalid-session listeners reach; with no handler yet
     * there is nothing to remove.
     */
    final void stopPolling() {
        Logger.flush();
        polling = false;
        if (handler == null) {
            return;
        }

        handler.removeCallbacks(pollStatusTask);
        handler.removeCallbacks(pollInfoTask);
    }

    public final void postDirect(Object obj) {

        context.registerStickyListener(obj);
    }

    public final void postDirectAgain(Object obj) {

        context.registerStickyListener(obj);
    }

    public final void postSafe(Object obj) {

        context.unregisterListener(obj);
    }

    public final void postSafeAgain(Object obj) {

        context.unregisterListener(obj);
    }

    public final void postDirectLater(Object obj) {

        context.registerStickyListener(obj);
    }

    public final void postSafeLater(Object obj) {

        context.unregisterListener(obj);
    }

    public final void registerListener(Object deviceObj) {

        context.registerListener(deviceObj);
    }

    public final void postSafeLast(Object deviceObj) {

        context.unregisterListener(deviceObj);
    }

    /**
     * The count changes only when the object was not yet registered, so repeat calls do not
     * inflate it.
     */
    public final void subscribeIfAbsent(Object obj) {

        if (!context.isRegistered(obj)) {
            subscriberCount = 1 + subscriberCount;
            context.registerListener(obj);
        }
    }

    public final void unsubscribeIfPresent(Object obj) {

        if (context.isRegistered(obj)) {
            subscriberCount = -1 + subscriberCount;
            context.unregisterListener(obj);
        }
    }

    /**
     * Cancels the pending delayed run and polls immediately; requires start to have created the
     * handler.
     */
    public final void refreshNow() {

        handler.removeCallbacks(pollInfoTask);
        pollInfoTask.run();
    }

    public final void refreshStatistics() {

        handler.removeCallbacks(statTask);
        // The reset gives a fresh budget of attempts: this run makes the count 1, and onEvent
        // retries at 1 through 4, so at most five fetches are made before the stale counters are
        // reposted.
        statRetryCount = 0;
        statTask.run();
    }

    /**
     * After this the monitor no longer gets DeviceEvents or channel events, and the handler thread
     * is stopped.
     */
    public final void dispose() {

        disposed = true;
        context.unregisterListener(this);
        context.unsubscribe(wifiListener);
        context.unregisterListener(sessionListener);
        stopPolling();
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    public final TaskInfo getDeviceInfo() {

        return taskInfo;
    }

    /**
     * Any earlier thread and pending polls are stopped first, so calling start again does not
     * leave two loops running.
     */
    public final StatusHolder start() {

        stopThread();
        StatusHolder statusHolderNew = new StatusHolder();
        handlerThread = new HandlerThread("Device monitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        statusHolderNew.state = ErrorCode.GENERAL;
        try {
            setTaskInfo(context.getSystemModule().getStorageInfo());
            statusHolderNew.state = ErrorCode.NONE;
        } catch (ChannelException channelException) {
            channelException.printStackTrace();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (MessageIdMismatchException messageIdMismatchException) {
            messageIdMismatchException.printStackTrace();
        } catch (InvalidReturnException invalidReturnException) {
            invalidReturnException.printStackTrace();
        }
        // State is reset to GENERAL here, so the returned state reflects only the status-flag
        // fetch: a task-info failure followed by a successful flags fetch still gives NONE, which
        // InitTask accepts.
        statusHolderNew.state = ErrorCode.GENERAL;

        try {
            setStatusFlags(context.getSystemModule().getStatusFlags());
            statusHolderNew.state = ErrorCode.NONE;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (InvalidReturnException invalidReturnException) {
            invalidReturnException.printStackTrace();
        } catch (ChannelException channelException) {
            channelException.printStackTrace();
        } catch (MessageIdMismatchException messageIdMismatchException) {
            messageIdMismatchException.printStackTrace();
        }

        // polling is set before the first runs because both tasks do nothing while it is false.
        polling = true;
        pollStatusTask.run();
        pollInfoTask.run();

        return statusHolderNew;
    }

    public final void stopThread() {
        stopPolling();
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    public void onEvent(DeviceEvent deviceEvent) {

        // Ignores results meant for other requests; this id comes from the application counter
        // with the high bit set.
        if (deviceEvent.deviceId != deviceId) {
            return;
        }

        switch (deviceEvent.command) {
            case 73:
                if (deviceEvent.errno == 0) {
                    setTaskInfo((TaskInfo) deviceEvent.data);
                }
                break;

            case 82:
                if (deviceEvent.errno == 0) {
                    setStatusFlags((StatusFlags) deviceEvent.data);
                }
                break;

            case 119:
                if (deviceEvent.errno == 0) {
                    statRetryCount = 0;
                    HashMap hashMap = (HashMap) deviceEvent.data;
                    // The three map values are unboxed into the counters, which are then posted
                    // again as a non-sticky event.
                    counters.successCount = (Integer) hashMap.get("photo");
                    counters.failureCount = (Integer) hashMap.get("video");
                    counters.pendingCount = (Integer) hashMap.get("total_photos");
                    postCounters(counters);
                } else if (statRetryCount < 5) {
                    Logger.flush();
                    handler.postDelayed(statTask, 1000L);
                } else {
                    Logger.error(DeviceMonitor.TAG, "Fetch statistic info retry failed. Post old info event...");
                    postCounters(counters);
                }
                break;
        }

        // A successful or failed 73 reply re-arms pollStatusTask after 1 s, and an 82 reply
        // re-arms pollInfoTask after 10 s; this continues only while polling holds.
        if (polling) {
            switch (deviceEvent.command) {
                case 73:
                    handler.postDelayed(pollStatusTask, 1000L);
                    break;

                case 82:
                    handler.postDelayed(pollInfoTask, 10000L);
                    break;
            }
        }
    }
}
