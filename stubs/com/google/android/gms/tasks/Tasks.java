// Stand-in for Google Play services' Tasks (play-services-tasks): waiting for a Task's result.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    /**
     * Returns the task's result, or throws an ExecutionException whose cause is its failure. The
     * stand-in tasks are finished when made, so there is nothing to wait for.
     */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (task.isSuccessful())
            return task.getResult();
        throw new ExecutionException(task.getException());
    }
}
