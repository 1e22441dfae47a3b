/*
 * Auto-close callback that TorchService posts on its Handler; running it switches the torch off.
 */
package com.alretix.nexustorch;

class TorchStopTask implements Runnable {
    final TorchService service;

    TorchStopTask(TorchService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.turnOff();
    }
}
