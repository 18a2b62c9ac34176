/*
 * Holds the device's collection list for the download manager. getStatusHolder loads the list
 * synchronously through fetchDeviceList. onEventMainThread refills it from command events whose
 * requestId matches eventDepth; on a failed fetch or on event 17814 it unregisters itself from the
 * device context and posts EventMessage 263. onFinish and getPriority both empty the list, so
 * readers of getCollections must expect an empty list at any point.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class CollectionListCache extends TaskBase
{

    protected final String tag;
    /**
     * Volatile so readers outside the synchronized accessors see the latest list reference. It is
     * never null after construction, because setCollections replaces null with a new empty
     * ArrayList.
     */
    private volatile List collections;
    private int eventDepth;
    protected DownloadManager client;

    public CollectionListCache(DownloadManager downloadManager)
    {
        super(downloadManager);
        tag = CollectionListCache.class.getName();
        collections = Collections.emptyList();
        client = downloadManager;
    }

    private synchronized void setCollections(List list)
    {
        if(list == null)
            collections = new ArrayList();
        else
            collections = list;
    }

    public final synchronized List getCollections()
    {
        return collections;
    }

    /**
     * failed stays true only when command 114 carries an error other than code 16 with data -409;
     * that path posts 263 with -1. Command 17814 posts 263 with 0, and every other case keeps
     * listening.
     */
    public void onEventMainThread(CommandEvent commandevent)
    {
        boolean failed = true;
        if(commandevent.requestId == eventDepth)
        {
            boolean done;
            switch(commandevent.command)
            {
            case 114:
                if(commandevent.errorCode == 0)
                {
                    collections.clear();
                    collections.addAll((List)commandevent.data);
                    done = false;
                    failed = false;
                    break;
                }
                // Code 16 with data -409 is logged as an sdcard error and leaves an empty list
                // without ending the listener.
                if(commandevent.errorCode == 16 && ((Integer)commandevent.data).intValue() == -409)
                {
                    collections.clear();
                    Logger.warn(tag, "Failed profiling: fetch collections sdcard error!");
                    done = false;
                    failed = false;
                    break;
                }
                collections.clear();
                Logger.error(tag, "Failed profiling: fetch collections");
                done = false;
                break;
            case 17814:
                done = true;
                failed = false;
                break;
            default:
                done = false;
                failed = false;
                break;
            }
            // Stop listening and report the profiling outcome
            if(failed)
            {
                client.getDeviceContext().unregisterListener(this);
                client.getDeviceContext().postEvent(new EventMessage(263, -1));
            }
            else if(done)
            {
                client.getDeviceContext().unregisterListener(this);
                client.getDeviceContext().postEvent(new EventMessage(263, 0));
            }
        }
    }

    @Override
    public final boolean isReady()
    {
        return true;
    }

    @Override
    public final void onFinish()
    {
        super.onFinish();
        collections.clear();
        client.getDeviceContext().unregisterListener(this);
    }

    /**
     * The returned state is always NONE. A failed fetch shows only as an empty collection list and
     * a printed stack trace.
     */
    @Override
    public final StatusHolder getStatusHolder()
    {
        StatusHolder statusholder = new StatusHolder();
        statusholder.state = ErrorCode.GENERAL;
        try
        {
            setCollections(client.fetchDeviceList());
            statusholder.state = ErrorCode.NONE;
        }
        catch(ChannelException channelexception)
        {
            channelexception.printStackTrace();
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        catch(MessageIdMismatchException messageidmismatchexception)
        {
            messageidmismatchexception.printStackTrace();
        }
        catch(InvalidReturnException invalidreturnexception)
        {
            invalidreturnexception.printStackTrace();
        }
        if(statusholder.state != ErrorCode.NONE)
            setCollections(null);
        statusholder.state = ErrorCode.NONE;
        return statusholder;
    }

    @Override
    public final int getPriority()
    {
        setCollections(null);
        return 0;
    }

}
