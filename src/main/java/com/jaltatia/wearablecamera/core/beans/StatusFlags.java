/*
 * Five fields describing an item's display state: a priority plus active, checked, hidden and
 * pinned flags. Items compare by priority first and then by the flags.
 */
package com.jaltatia.wearablecamera.core.beans;

public class StatusFlags implements Comparable {

    public boolean active;
    public boolean checked;
    public boolean hidden;
    public boolean pinned;
    public int priority;
    
    /**
     * Produces the same state as new StatusFlags(): priority 0 and every flag false.
     */
    public static StatusFlags create() {
        StatusFlags flags = new StatusFlags();
        flags.priority = 0;
        flags.checked = false;
        flags.active = false;
        flags.pinned = false;
        flags.hidden = false;
        return flags;
    }

    public final int getPriority() {
        return priority;
    }
    
    public final boolean isActive() {
        return active;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Returns 0 only when all five fields match. Otherwise a higher priority gives 1, a lower one
     * gives -1, and equal priority is ordered by checked, active, pinned, then hidden.
     */
    @Override
    public int compareTo(Object object) {
        StatusFlags flags = (StatusFlags) object;
        // For example, priority 5 against 2 gives 1. With equal priorities and only checked
        // differing, the result is 1 when this is checked, because Boolean.compare ranks false
        // below true.
        return this.priority == flags.priority
                && this.checked == flags.checked
                && this.active == flags.active
                && this.pinned == flags.pinned
                && this.hidden == flags.hidden
                    ? 0 : this.priority != flags.priority ? (this.priority > flags.priority ? 1 : -1)
                    : this.checked != flags.checked ? Boolean.compare(this.checked, flags.checked)
                    : this.active != flags.active ? Boolean.compare(this.active, flags.active)
                    : this.pinned != flags.pinned ? Boolean.compare(this.pinned, flags.pinned)
                    : Boolean.compare(this.hidden, flags.hidden);
    }

    public final boolean isChecked() {
        return checked;
    }
}
