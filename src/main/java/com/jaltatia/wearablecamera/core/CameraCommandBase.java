/*
 * Each async method wraps its arguments in a DeviceCommand subclass, hands it to executeCommand
 * and returns the caller's id unchanged, so the caller can match the posted result. The getters
 * instead query the channel directly with the device context's active connection and session,
 * returning or throwing at once. The module built by createModule comes from the subclass's
 * createQueue and is read back as a DeviceProfiler by getQueue. release ends by queuing a
 * ReconnectTask under the device id.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.core.beans.StatusFlags;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.core.beans.WifiConfig;

import java.util.Map;

import org.json.JSONException;

public abstract class CameraCommandBase extends DeviceModule
{

    public CameraCommandBase(DeviceContext devicecontext)
    {
        super(devicecontext);
    }

    /**
     * Private; only release calls it, after super.release().
     */
    private synchronized int reconnect(int i)
    {
        executeCommand(new ReconnectTask(this, getDeviceContext(), i));
        return i;
    }

    public final synchronized int reset(int i)
    {
        executeCommand(new ResetTask(this, getDeviceContext(), i));
        return i;
    }

    /**
     * The queued StringIntTask posts the channel's integer value for key s. Unlike its neighbours,
     * this method is not synchronized.
     */
    public final int loadPage(int i, String s)
    {
        executeCommand(new StringIntTask(this, getDeviceContext(), i, s));
        return i;
    }

    public final synchronized int uploadProfile(WifiConfig wificonfig, int i)
    {
        executeCommand(new ProfileUploadTask(this, getDeviceContext(), i, wificonfig));
        return i;
    }

    public final synchronized int setValue(String s, Object obj, int i)
    {
        executeCommand(new SetValueTask(this, getDeviceContext(), i, s, obj));
        return i;
    }

    /**
     * The device context's resetDevice call comes after the MapApplyTask is queued, within the
     * same synchronized call.
     */
    public final synchronized int applyMap(Map map, int i)
    {
        executeCommand(new MapApplyTask(this, getDeviceContext(), i, map));
        getDeviceContext().resetDevice();
        return i;
    }

    protected abstract DeviceProfiler createQueue();

    /**
     * The queued ModeSwitchTask makes the same getTaskInfo request (mode -1, includeAll true) that
     * getStorageInfo makes directly.
     */
    public final synchronized int startBackground(int i)
    {
        executeCommand(new ModeSwitchTask(this, getDeviceContext(), i));
        return i;
    }

    protected abstract void onStart();

    @Override
    protected final TaskBase createModule()
    {
        return createQueue();
    }

    public final synchronized int queryStatus(int i)
    {
        executeCommand(new StorageStatusTask(this, getDeviceContext(), i));
        return i;
    }

    /**
     * Returns null before a module exists; otherwise it casts the module, which relies on
     * createModule having returned createQueue's DeviceProfiler.
     */
    public final DeviceProfiler getQueue()
    {
        if(module == null)
            return null;
        else
            return (DeviceProfiler)module;
    }

    /**
     * Queues CountTask, whose posted result is the channel's getVersion value as an Integer.
     */
    public final synchronized int countItems(int i)
    {
        executeCommand(new CountTask(this, getDeviceContext(), i));
        return i;
    }

    public final DevInfo getSettings()
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        return channel.getStatus(getDeviceContext().getActiveConnection(), getDeviceContext().getSession());
    }

    public Map getConfigMap()
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        return channel.getTaskMap(getDeviceContext().getActiveConnection(), getDeviceContext().getSession(), getDeviceContext());
    }

    public final WifiConfig getDeviceInfo()
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        return channel.updateSettings(getDeviceContext().getActiveConnection(), getDeviceContext().getSession(), new WifiConfig(getDeviceContext()));
    }

    public Map getAllSettings()
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        return channel.getDeviceMap(getDeviceContext().getActiveConnection(), getDeviceContext().getSession());
    }

    @Override
    public final synchronized void release()
    {
        super.release();
        reconnect(getDeviceId());
    }

    public final TaskInfo getStorageInfo()
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        return channel.getTaskInfo(getDeviceContext().getActiveConnection(), getDeviceContext().getSession(), -1, true);
    }

    /**
     * When the system module's queue is disabled, no request is sent and a fresh
     * StatusFlags.create() is returned. StorageStatusTask, queued by queryStatus, applies the same
     * rule.
     */
    public final StatusFlags getStatusFlags()
        throws InvalidReturnException, MessageIdMismatchException, ChannelException, JSONException
    {
        if(!deviceContext.getSystemModule().getQueue().isEnabled())
        {
            return StatusFlags.create();
        } else
        {
            StatusFlags statusflags = channel.createSession(getDeviceContext().getActiveConnection(), getDeviceContext().getSession());
            return statusflags;
        }
    }
}
