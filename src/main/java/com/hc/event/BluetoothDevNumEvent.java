/*
 * Carries one device count, which is 0 until setDevNum is called.
 */
package com.hc.event;

public class BluetoothDevNumEvent {
	
	private int devNum=0;
	

	public void setDevNum(int num){
		
		devNum = num;
	}
	
	public int getDevNum(){
		
		return devNum;
		
	}

}
