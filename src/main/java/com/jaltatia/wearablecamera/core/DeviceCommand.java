/*
 * Base for device requests that run on the context's single-thread executor. The constructor
 * captures the active connection and session. run checks for cancellation and session validity,
 * then calls the subclass's execute with those captured objects. It converts each checked
 * exception into a numeric errno and posts exactly one result per run. Results go out as
 * background DeviceEvents or as CommandEvents, depending on the high bit of flags.
 */
package com.jaltatia.wearablecamera.core;

import com.jaltatia.wearablecamera.core.beans.GroupResult;
import com.jaltatia.wearablecamera.core.beans.InvalidUriException;
import com.jaltatia.wearablecamera.utils.Logger;

import org.json.JSONException;

public abstract class DeviceCommand
        implements Runnable {

    /**
     * enabled starts true and cancelled starts false; setting cancelled before run makes run post
     * errno 256 instead of executing.
     */
    protected boolean enabled;
    protected boolean cancelled;
    DeviceContext context;
    CommandChannel connection;
    Session session;
    int cmdId;
    /**
     * flags doubles as the request id in posted results; the high bit 0x80000000 selects the
     * background event type.
     */
    int flags;

    public DeviceCommand(DeviceContext deviceContext, int cmdId, int flags) {

        enabled = true;
        cancelled = false;
        this.cmdId = cmdId;
        this.flags = flags;
        context = deviceContext;
        // Captured when the command is built, not when it runs, so a session replaced in between
        // is not seen by execute.
        connection = context.getActiveConnection();
        session = context.getSession();
    }

    public final void postResult(int errno, Object data) {

        // A set high bit posts a DeviceEvent, which DeviceMonitor.onEvent matches against its own
        // id that carries the same bit; otherwise a CommandEvent is posted.
        if ((flags & 0x80000000) != 0) {
            context.postEventBackground(flags, cmdId, errno, data);
            return;
        }

        context.postEvent(flags, cmdId, errno, data);
    }

    public final void postResult(GroupResult groupResult) {

        // Errno is 0 only when every grouped result succeeded; any failure gives 512, and the
        // whole GroupResult is still sent as data.
        int errno = 0;
        if (!groupResult.isAllSucceeded()) {
            errno = 512;
        }

        if ((flags & 0x80000000) != 0) {
            context.postEventBackground(flags, cmdId, errno, groupResult);
            return;
        }

        context.postEvent(flags, cmdId, errno, groupResult);
    }

    public abstract void execute(CommandChannel connection, Session session)
            throws InvalidReturnException, MessageIdMismatchException, MessageMismatchException, InvalidUriException, GenericException, ChannelException, JSONException;

    public void run() {
        if (cancelled) {
            Logger.flush();
            postResult(256, null);
        } else if (!session.isValid() && cmdId != 3) {
            Logger.error(DeviceContext.TAG, "Command dropped since session not valid");
            postResult(64, null);
            // This branch returns before the references below are cleared, unlike the cancelled
            // and executed paths.
            return;
        } else {
            try {
                // Each checked exception maps to one errno: channel 4, JSON 8, bad return value
                // 16, and the id, message, URI and generic errors 64.
                execute(connection, session);
            } catch (ChannelException channelException) {
                Logger.error(DeviceContext.TAG, "Channel error", channelException);
                postResult(4, channelException);
            } catch (JSONException jsonException) {
                Logger.error(DeviceContext.TAG, "Malformed data", jsonException);
                postResult(8, jsonException);
            } catch (InvalidReturnException invalidReturnException) {
                int rval = invalidReturnException.returnValue;
                // A return value of -2 replaces the context's session with a default one before
                // the error is reported; setSession then posts SessionChangedEvent.
                if (rval == -2) {
                    context.setSession(context.createDefaultSession());
                }
                Logger.error(DeviceContext.TAG, "RVal error", invalidReturnException);
                postResult(16, rval);
            } catch (MessageIdMismatchException messageIdMismatchException) {
                Logger.error(DeviceContext.TAG, "Internal error", messageIdMismatchException);
                postResult(64, messageIdMismatchException);
            } catch (InvalidUriException invalidUriException) {
                Logger.error(DeviceContext.TAG, "Internal error", invalidUriException);
                postResult(64, invalidUriException);
            } catch (GenericException genericException) {
                Logger.error(DeviceContext.TAG, "Internal error", genericException);
                postResult(64, genericException);
            } catch (MessageMismatchException messageMismatchException) {
                Logger.error(DeviceContext.TAG, "Internal error", messageMismatchException);
                postResult(64, messageMismatchException);
            }
        }

        context.doNothing();
        // Dropping the references after the result is posted lets the context and session be
        // collected while the command object lingers.
        connection = null;
        session = null;
        context = null;
    }

}
