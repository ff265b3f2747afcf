package com.dalmerel.ar.symbian;

final class BackgroundTask implements Runnable {
    private ProgressScreen owner;

    BackgroundTask(final ProgressScreen owner) {
        this.owner = owner;
    }

    /**
     * Delegates to ProgressScreen.runTask with the owner given at construction, on whatever thread
     * runs this.
     */
    public final void run() {
        ProgressScreen.runTask(owner);
    }
}
