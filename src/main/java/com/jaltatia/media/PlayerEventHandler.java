/*
 * Delivers player events on a Looper for MediaPlayerController, keeping listeners through weak
 * references with identity-based add and remove. reportPosition throttles position updates into
 * message -2, and -1 hands a deferred code back to player.postToHandler. Codes 2 to 6 reach every
 * live PlayerListener as size change, ready, completion, captured frame and error. Codes 7 and 8
 * only read message data when a snapshot listener is present.
 */
package com.jaltatia.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PlayerEventHandler extends Handler {

   private final List listeners = new ArrayList();
   /**
    * elapsedRealtime of the last posted position message, which reportPosition uses for
    * throttling.
    */
   private long lastPositionReportTime;
   private long positionIntervalMs;
   private boolean positionReportEnabled;
   private WeakReference positionListenerRef;
   private WeakReference snapshotListenerRef;
   final MediaPlayerController player;

   public PlayerEventHandler(MediaPlayerController player, Looper looper) {
      super(looper);
      this.player = player;
   }

   /**
    * Posts at most one -2 message per positionIntervalMs, and only while reporting is enabled.
    * With a 500 ms interval and a last report at 1000, a call at 1300 is dropped, while a call at
    * 1500 posts and moves the mark to 1500.
    */
   public final void reportPosition(long pos) {
      if (this.positionReportEnabled) {
         long currTime = SystemClock.elapsedRealtime();
         if (currTime - this.lastPositionReportTime >= this.positionIntervalMs) {
            this.lastPositionReportTime = currTime;
            // obtainMessage(what, obj) boxes pos into a Long, and case -2 unboxes it.
            this.sendMessage(this.obtainMessage(-2, pos));
         }

      }
   }

   /**
    * Null is ignored. Matching is by identity, duplicates are skipped, and cleared references are
    * pruned during the scan.
    */
   public final void addListener(PlayerListener l) {
      if (l != null) {
         boolean exists = false;
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            WeakReference ref = (WeakReference)iterator.next();
            PlayerListener target = (PlayerListener)ref.get();
            if (target == null) {
               iterator.remove();
            } else if (l == target) {
               exists = true;
            }
         }

         if (!exists) {
            this.listeners.add(new WeakReference(l));
         }

      }
   }

   /**
    * Null is ignored, and cleared references are removed in the same pass.
    */
   public final void removeListener(PlayerListener l) {
      if (l != null) {
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            WeakReference ref = (WeakReference)iterator.next();
            PlayerListener target = (PlayerListener)ref.get();
            // cleared references are dropped together with the given listener
            if (target == null || l == target) {
               iterator.remove();
            }
         }
      }
   }

   @Override
   public final void handleMessage(Message msg) {
      Iterator iterator;
      WeakReference ref;
      PlayerListener target;
      switch(msg.what) {
      case -2:
         // If the position listener has been collected, reporting is switched off so
         // reportPosition stops posting -2 messages.
         if ((PositionListener)positionListenerRef.get() != null) {
            ((Long)msg.obj).longValue();
         } else {
            MediaPlayerController.logError("lost position listener! player just hold weak reference");
            this.positionReportEnabled = false;
         }
         break;
      case -1:
         MediaPlayerController.logInfo("schedule when ready, msgWhat=" + msg.arg1);
         // arg1 carries the deferred message code and obj carries its payload, both handed back to
         // the controller.
         this.player.postToHandler(msg.arg1, msg.obj);
         break;
      case 2:
         iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               target.onVideoSizeChanged(msg.arg1, msg.arg2);
            }
         }
         break;
      case 3:
         iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               target.onPlayerReady(this.player);
            }
         }
         break;
      case 4:
         iterator = this.listeners.iterator();
         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               target.onCompletion();
            }
         }
         break;
      case 5:
         iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               // msg.obj must be a Bitmap, and the same bitmap object is given to every listener.
               Bitmap bmp = (Bitmap)msg.obj;
               // Message.getData creates an empty Bundle when none was set, so this read does not
               // fail on a message without data.
               msg.getData().getString("filePath");
               target.onFrameCaptured(bmp);
            }
         }
         break;
      case 6:
         iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               // In this handler errors travel as code 6, whereas EventHandler uses code 7 for
               // errors.
               target.onError((PlayError)msg.obj);
            }
         }
         break;
      case 7:
         // The reference is null-checked first because the snapshot listener may never have been
         // set.
         if (snapshotListenerRef != null && null != (SnapshotListener)snapshotListenerRef.get()) {
            msg.getData().getString("filePath");
         }
         break;
      case 8:
         if (snapshotListenerRef != null && null != (SnapshotListener)snapshotListenerRef.get()) {
            ((Long)msg.obj).longValue();
         }
         break;
      default:
         break;
      }
   }
}
