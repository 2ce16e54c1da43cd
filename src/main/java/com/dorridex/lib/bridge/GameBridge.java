package com.dorridex.lib.bridge;

import com.dorridex.lib.log.Logger;

import java.lang.reflect.Method;

public class GameBridge {

  private static GameBridge instance = null;
  public static GameBridge getInstance(){
    if (instance == null) {
      instance = new GameBridge();
    }
    return instance;
  }
  
  /**
   * Reflection keeps cocos2d-x out of the compile path. If the class, view or method is missing,
   * the failure is logged and the message dropped.
   */
  public final void postMessage(final String name,final String data){
    try {
      Class<?> c = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");
      Method m0 = c.getMethod("getInstance");
      Method m1 = c.getMethod("queueEvent", Runnable.class);
      final Object view = m0.invoke(c);
      // run the native call on the GL thread
      m1.invoke(view, new Runnable() {
        @Override
        public void run() {
          // Caught inside the Runnable so no exception escapes onto the GL thread.
          try {
              nativePostMessage(name, data);
          } catch (Exception e) {
           Logger.e("game", e);
          }
        }
      });
    } catch (Exception e) {
      Logger.e("game", e);
    }
  }
  
  private native void nativePostMessage(String name,String data);
}
