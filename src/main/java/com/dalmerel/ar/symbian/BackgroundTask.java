package com.dalmerel.ar.symbian;

final class BackgroundTask implements Runnable {
    private TaskOwner owner;

    BackgroundTask(final TaskOwner owner) {
        this.owner = owner;
    }

    /**
     * Delegates to TaskOwner.runTask with the owner given at construction, on whatever thread runs
     * this.
     */
    public final void run() {
        TaskOwner.runTask(owner);
    }
}
