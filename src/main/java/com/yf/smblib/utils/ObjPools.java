/*
 * Keeps fixed-size pools of DatagramPacket objects and 2 KB byte arrays, filled once when the
 * class loads. The getters take an object from a pool and return null when the pool is empty.
 * Callers hand objects back through the free methods so they can be reused. Each pool is a
 * SynchronizedPool, so acquire and release are serialized by a lock.
 */
package com.yf.smblib.utils;

import android.support.v4.util.Pools;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;

public final class ObjPools {

    public final static ArrayList _emptyArrList = new ArrayList();

    static final int MAX_256_BYTE_POOL_SIZE = 10;
    static final int MAX_512_BYTE_POOL_SIZE = 10;
    static final int MAX_1K_BYTE_POOL_SIZE = 10;
    static final int MAX_2K_BYTE_POOL_SIZE = 100;
    static final int MAX_BYTEOS_POOL_SIZE = 5;
    static final int MAX_DGPACKET_POOL_SIZE = 100;

    /**
     * Capacity equals the number preloaded, so releasing objects beyond it returns false and those
     * objects are dropped.
     */
    private static Pools.Pool<byte[]> _2kByteArrayPool = new Pools.SynchronizedPool<>(MAX_2K_BYTE_POOL_SIZE);
    private static Pools.Pool<DatagramPacket> _dgPacketPool = new Pools.SynchronizedPool<>(MAX_DGPACKET_POOL_SIZE);

    static{
        int i;
        for (i = 0 ; i < MAX_DGPACKET_POOL_SIZE; i++){
            // Placeholder packets with a 1-byte buffer; the getters swap in the caller's buffer
            // with setData.
            DatagramPacket dgp = new DatagramPacket(new byte[1], 1);
            _dgPacketPool.release(dgp);
        }
        for (i = 0; i < MAX_2K_BYTE_POOL_SIZE; i++){
            byte[] dgp = new byte[2 * 1024];
            _2kByteArrayPool.release(dgp);
        }
    }

    /**
     * 获取DatagramPacket(4params)
     */
    public static DatagramPacket getDatagramPacket(byte[] data, int length, InetAddress address,int port){
        // Returns null when all 100 packets are checked out, and callers must check for it.
        DatagramPacket dgp = _dgPacketPool.acquire();
        if(dgp == null){
            System.out.println("no obj in _dgPacketPool with 4 params");
            dgp = null;
        }else{
            dgp.setData(data,0,length);
            dgp.setAddress(address);
            dgp.setPort(port);
        }
        return dgp;
    }

    /**
     * 获取DatagramPacket(2params)
     */
    public static DatagramPacket getDatagramPacket(byte[] data, int length){
        DatagramPacket dgp = _dgPacketPool.acquire();
        if(dgp == null){
            System.out.println("no obj in _dgPacketPool with 2 params");
            dgp = null;
        }else{
            // Address and port are not reset here, so a reused packet keeps whatever an earlier
            // 4-parameter call set.
            dgp.setData(data,0,length);
        }
        return dgp;
    }

    /**
     * 回收DatagramPacket
     */
    public static void freeDatagramPacket(DatagramPacket obj){
        // Pool release throws IllegalStateException if the same object is already in the pool, so
        // each packet must be freed only once.
        _dgPacketPool.release(obj);
    }

    /**
     * 获取2K byte[]
     */
    public static byte[] get2kByte(){
        byte[] tmp = _2kByteArrayPool.acquire();
        if(tmp == null){
            System.out.println("no obj in _dgPacketPool 2kByte");
            tmp = null;
        }
        return tmp;
    }

    /**
     * 回收2K byte[]
     */
    public static void free2kByte(byte[] obj){
        // The length is not checked, so only arrays obtained from get2kByte should be returned
        // here.
        _2kByteArrayPool.release(obj);
    }

}
