/*
 * Sends a bt_device_request command to one IPC over P2P up to three times, 500 ms apart. It stops
 * early once MyApp's new-version flag reads true or the thread is interrupted.
 */
package com.wf.thread;

import com.hc.util.IPCCtrlCmdUtil;
import com.p2p.core.P2PHandler;
import com.wf.global.MyApp;

public class BleDevReqThread extends Thread {

    private String IPC_ID = null;
    private String IPC_PWD = null;

    public BleDevReqThread(String IPC_ID, String IPC_PWD) {
        this.IPC_ID = IPC_ID;
        this.IPC_PWD = IPC_PWD;
    }

    @Override
    public void run() {
        super.run();
        int cnt = 0;
        try {
            do {
                // The flag is cleared before each send, so only a true set after this point ends
                // the loop.
                MyApp.setIsIPCNewVer(false);

                byte[] byCmd = IPCCtrlCmdUtil.unifiedIPCOperaCmd("bt_device_request", null);
                P2PHandler.getInstance().vSendDataToURAT(IPC_ID, IPC_PWD, byCmd, byCmd.length, false);

                sleep(500);
            } while (++cnt < 3 && !MyApp.isIPCNewVer() && !Thread.interrupted());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
