/*
 * Hosts the game in a Cocos2d-x activity and wires the native payment module into its lifecycle.
 * onCreate sets up the game libraries and registers an MMPay channel, whose init creates the
 * native payment module. Activity results go to PayUtil first, and onDestroy tears the module down
 * before the activity itself.
 */
package com.dorridex.finalcs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorridex.easypay.PayUtil;
import com.dorridex.lib.interfaces.HQGameLib;
import com.dorridex.lib.interfaces.HQIPaymentChannel;
import com.dorridex.lib.interfaces.HQJniGameLib;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	// Only results the payment module did not consume reach the default handler.
    	if (!PayUtil.onActivityResult(this, requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    } 
    
    @Override
    public void onDestroy() {
    	// Native resources are released while the activity is still valid, before super.onDestroy.
    	PayUtil.destroy(this);
    	super.onDestroy();
    }
    
    //opengl视图配置
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Eight bits for stencil buffer could be useful if you want to use stencil for another library.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
    
    //应用创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HQGameLib.getInstance().init(this, false, false);
        HQJniGameLib.getInstance().init(this);
        
        MMPay mmpay = new MMPay();
        // MMPay.init ignores its parameter object, so null is passed.
        mmpay.init(this, null);
        HQGameLib.getInstance().setMircoPayChannel(this, new HQIPaymentChannel[] { mmpay });
        
        Log.d("lib", HQJniGameLib.getResourcePath());
    }
    
    //应用恢复前台执行
    @Override
    protected void onResume() {
    	super.onResume();
    	HQGameLib.getInstance().onResume(this);
    	HQJniGameLib.getInstance().onResume(this);
    }
    
    //应用暂停
    @Override
    protected void onPause() {
    	super.onPause();
    	HQGameLib.getInstance().onPause(this);
    	HQJniGameLib.getInstance().onPause(this);
    }
}
