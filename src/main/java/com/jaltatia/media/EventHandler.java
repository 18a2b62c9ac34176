/*
 * Delivers player events on the given Looper to PlayerListener objects held through weak
 * references. addListener and removeListener maintain the list. handleMessage walks it for code 2
 * (video size), 3 (ready), 4 (completion) and 7 (error), skipping listeners already collected, and
 * ignores all other codes.
 */
package com.jaltatia.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class EventHandler extends Handler {

   /**
    * Each element is a WeakReference to a PlayerListener, so being registered does not keep a
    * listener alive.
    */
   private final List listeners;
   final MediaPlayerWrapper engine;

   public EventHandler(MediaPlayerWrapper engine, Looper looper) {
      super(looper);
      this.listeners = new ArrayList();
      this.engine = engine;
   }

   /**
    * Null is ignored. The scan compares by identity, so a listener already present is not added
    * twice, and references cleared by the garbage collector are pruned along the way.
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
            }
            else {
               if (l == target) {
                  exists = true;
               }
            }
         }

         if (!exists) {
            this.listeners.add(new WeakReference(l));
         }
      }
   }

   /**
    * Null is ignored, and matching is by identity, not equals.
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
      case 2:
         iterator = this.listeners.iterator();
         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               // arg1 and arg2 are passed through in the same order they were put into the
               // message.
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
               target.onPlayerReady(this.engine);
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
      case 7:
         iterator = this.listeners.iterator();
         while(iterator.hasNext()) {
            ref = (WeakReference)iterator.next();
            target = (PlayerListener)ref.get();
            if (target != null) {
               // For code 7, msg.obj must be a PlayError, as ErrorListener posts; any other object
               // would fail this cast.
               target.onError((PlayError)msg.obj);
            }
         }
         break;
      default:
         break;
      }
   }
}
