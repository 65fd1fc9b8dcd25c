// Stand-in for Google Play services' Task (play-services-tasks): the result of an operation. The
// stand-in operations finish when they are made, so a Task here is always complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException when the task failed. */
    public abstract TResult getResult();

    /** The failure, or null when the task succeeded. */
    public abstract Exception getException();
}
