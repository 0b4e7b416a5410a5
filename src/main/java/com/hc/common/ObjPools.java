/*
 * Holds process-wide shared objects: one Gson instance, an empty list and two synchronized pools.
 * One pool holds 100 DatagramPackets and the other 100 byte arrays of 2048 bytes, and the static
 * initializer fills both once. Callers acquire an object and must release it back when done. When
 * a pool is empty, its getter returns null.
 */
package com.hc.common;

import android.support.v4.util.Pools;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;

public class ObjPools {
	private static Gson _gson = new Gson();
	public static Gson getGson(){ return _gson; }
	
	public final static ArrayList _emptyArrList = new ArrayList();
	
	
	static final int MAX_1K_BYTE_POOL_SIZE = 10;
	static final int MAX_BYTEOS_POOL_SIZE = 5;
	static final int MAX_512_BYTE_POOL_SIZE = 10;
	static final int MAX_256_BYTE_POOL_SIZE = 10;
	static final int MAX_2K_BYTE_POOL_SIZE = 100;

	static final int MAX_DGPACKET_POOL_SIZE = 100;
	private static Pools.Pool<byte[]> _2kByteArrayPool = new Pools.SynchronizedPool<>(100);
	private static Pools.Pool<DatagramPacket> _dgPacketPool;


	static {
		// Packets start with a 1-byte placeholder buffer, which getDatagramPacket replaces with
		// the caller's array through setData.
		_dgPacketPool = new Pools.SynchronizedPool<>(MAX_DGPACKET_POOL_SIZE);

		for(int i=0;i< MAX_DGPACKET_POOL_SIZE;i++){
			DatagramPacket dgp = new DatagramPacket(new byte[1], 1);
			_dgPacketPool.release(dgp);
		}
		for(int i=0;i< MAX_2K_BYTE_POOL_SIZE;i++){
			byte[] dgp = new byte[2048];
			_2kByteArrayPool.release(dgp);
		}
	}


	/**
	 * Points a pooled packet at the first len bytes of data and sets its destination; returns null
	 * when all 100 are in use, so callers must check.
	 */
	public static DatagramPacket getDatagramPacket(byte[] data,int len, InetAddress addr, int port){
		DatagramPacket dgp = _dgPacketPool.acquire();
		if (dgp == null){
			System.out.println("no obj in _dgPacketPool with 4 params");
		}else{
			dgp.setData(data,0,len);
			dgp.setAddress(addr); dgp.setPort(port);
		}
		return dgp;
	}

	/**
	 * Sets only the buffer, so address and port keep whatever the previous user left.
	 */
	public static DatagramPacket getDatagramPacket(byte[] data,int len){
		DatagramPacket dgp = _dgPacketPool.acquire();
		if (dgp == null){
			System.out.println("no obj in _dgPacketPool with 2 params");
		}else{
			dgp.setData(data,0,len);
		}
		return dgp;
	}
	/**
	 * Releasing an object that is still in the pool makes the support-library pool throw
	 * IllegalStateException.
	 */
	public static void freeDatagramPacket(DatagramPacket obj){
		_dgPacketPool.release(obj);
	}


	/**
	 * Returns null once all 100 buffers are out.
	 */
	public static byte[] get2kByte(){
		byte[] buff = _2kByteArrayPool.acquire();
		if (buff==null){
			System.out.println("no obj in _dgPacketPool 2kByte");
		}
		return buff;
	}
	public static void free2kByte(byte[] obj){
		_2kByteArrayPool.release(obj);
	}


}
