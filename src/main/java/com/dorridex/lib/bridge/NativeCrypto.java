/*
 * Wraps native routines that encrypt and decrypt byte arrays, chosen by an integer key type, with
 * a zip flag passed to the native side as 1 or 0.
 */
package com.dorridex.lib.bridge;

public class NativeCrypto {
  private static NativeCrypto instance;
  
  public static NativeCrypto getInstance(){
    if (instance == null) {
      instance = new NativeCrypto();
    }
    return instance;
  }
  
  public final byte[] decrypt(byte[] data,int keyType,boolean zipData){
    // The boolean is turned into the int flag the native method takes: true gives 1, false gives
    // 0.
    return nativeDecrypt(data, keyType, zipData ? 1 : 0);
  }
  
  private native byte[] nativeDecrypt(byte decryBuf[],int keyType,int zipData);
  public   native byte[] nativeEncrypt(byte[] data,int keyType,int zipData);
}
