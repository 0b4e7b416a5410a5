/*
 * Sends a fixed heartbeat packet on the given channel every three seconds. Once a send fails or
 * the sleep is interrupted, it posts a single SessionConnectFailEvent.
 */
package com.hc.common.p2p;

import android.content.Context;

import com.hc.event.SessionConnectFailEvent;
import com.hc.util.EcsLog;
import com.tutk.IOTC.IOTCAPIs;

import de.greenrobot.event.EventBus;

public class TUTKStatusCheckThread extends Thread
{
	private static byte[] _sessionAlived = new byte[] { 0x10, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01 };
	private int _channelId;
	private int _writeRet = -1;
	private int _tineoutCount = 0;
	private ClientTunnelService _clientTunnelService;

	public TUTKStatusCheckThread(int channelId, Context context)
	{
		this._channelId = channelId;
		this._clientTunnelService = ClientTunnelService.getClientInst(context);
	}

	@Override
	public void run()
	{
		do
		{
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
				break;
			}
			// Each heartbeat is a reliable write with a 2000 ms timeout. Any negative result ends
			// the loop; the branches below only decide whether the failure adds to the timeout
			// count before logging.
			_writeRet = IOTCAPIs.IOTC_Session_Write_Reliable(_clientTunnelService.getIOTCSessionID(), _sessionAlived, _sessionAlived.length, _channelId, 2000);
			// 心跳发送失败，退出检测
			if (_writeRet < 0)
			{
				if (_writeRet != IOTCAPIs.IOTC_ER_TIMEOUT && _tineoutCount <= 3)
				{
					EcsLog.e("Tutkwrite reliable failed:" + _writeRet);
				}
				else
				{
					_tineoutCount++;
					EcsLog.e("Tutkwrite reliable failed:" + _writeRet);
				}
				break;
			}
			else
			{
				_tineoutCount = 0;
			}
		}
		while (!Thread.currentThread().isInterrupted());
		EventBus.getDefault().post(new SessionConnectFailEvent());
	}

}
