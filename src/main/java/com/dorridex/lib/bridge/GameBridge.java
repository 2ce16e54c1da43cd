/*
 * Sends a named message with string data from Java to the native game code. It finds the Cocos2d-x
 * GL surface view by class name through reflection and queues the native call on that view's event
 * queue. Any failure, whether in the lookup or in the native call, is logged under "game" and is
 * not rethrown.
 */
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
  
  public final void postMessage(final String name,final String data){
    try {
      Class<?> c = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");
      Method getInstance = c.getMethod("getInstance");
      Method queueEvent = c.getMethod("queueEvent", Runnable.class);
      // getInstance is static, so the receiver passed to invoke is ignored, and the result is the
      // view whose thread later runs the Runnable.
      final Object view = getInstance.invoke(c);
      // run the native call on the GL thread
      queueEvent.invoke(view, new Runnable() {
        @Override
        public void run() {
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
