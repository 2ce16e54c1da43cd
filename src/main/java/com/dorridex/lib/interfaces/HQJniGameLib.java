/*
 * Exposes static entry points that pass game requests on to HQGameLib and ReportManager, and most
 * of them run on the main thread through a Handler built in init. Asset copy, resource update and
 * payment are asynchronous: each call sets a WAIT status and posts the work, and the listener
 * later sets SUCCESS or FAIL and posts a named event through GameBridge. Callers can therefore
 * either poll the getters or wait for the event. The shared static appContext and mainHandler must
 * be set by init before any static method runs. A few queries, such as isSoundEnable and
 * getResourcePath, run directly on the calling thread.
 */
package com.dorridex.lib.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.bridge.GameBridge;
import com.dorridex.lib.recorder.Reporter;
import com.dorridex.lib.report.ReportManager;

import org.json.JSONException;

public class HQJniGameLib {
    /**
     * Created lazily by getInstance. The static methods do not use it; only init, onPause,
     * onResume and the instance pay reports do.
     */
    private static HQJniGameLib instance = null;

    /**
     * Polled status fields, written from callbacks that run on the main thread and read by the
     * getters. The progress fields hold the truncated float the listener last reported.
     */
    static int copyAssetsStatus = 0;
    static int copyAssetsProgress = 0;
    static int updateResStatus = 0;
    static int updateResProgress = 0;
    /**
     * All status fields start at 0, which matches none of the constants below, so a getter that
     * returns 0 means the operation has never been started.
     */
    static int mircoPayStatus = 0;
    private static Handler mainHandler;
    
    /**
     * The three status groups use values that do not overlap, so a status read from one getter
     * cannot be mistaken for another operation's.
     */
    public static final int COPY_ASSETS_STATUS_WAIT = 80;
    public static final int COPY_ASSETS_STATUS_FAIL = 81;
    public static final int COPY_ASSETS_STATUS_SUCCESS = 82;
    
    public static final int UPDATE_RES_STATUS_WAIT = 96;
    public static final int UPDATE_RES_STATUS_FAIL = 97;
    public static final int UPDATE_RES_STATUS_SUCCESS = 98;
    
    public static final int MIRCOPAYMENT_STATUS_WAIT = 48;
    public static final int MIRCOPAYMENT_STATUS_FAIL = 49;
    public static final int MIRCOPAYMENT_STATUS_SUCCESS = 50;
    
    /**
     * Event names and payloads posted through GameBridge; the success and fail strings are the
     * same for all three operations.
     */
    public static final String COPY_ASSETS_PROGRESS_EVENT = "COPY_ASSETS_PROGRESS";
    public static final String COPY_ASSETS_RETURN_EVENT = "COPY_ASSETS_RETURN";
    public static final String COPY_ASSETS_EVENT_SUCCESS = "success";
    public static final String COPY_ASSETS_EVENT_FAIL = "fail";
    
    public static final String UPDATE_RES_PROGRESS_EVENT = "UPDATE_RES_PROGRESS";
    public static final String UPDATE_RES_RETURN_EVENT = "UPDATE_RES_RETURN";
    public static final String UPDATE_RES_EVENT_SUCCESS = "success";
    public static final String UPDATE_RES_EVENT_FAIL = "fail";
    
    public static final String MIRCOPAYMENT_RETURN_EVENT = "PAY_RETURN";
    public static final String MIRCOPAYMENT_EVENT_SUCCESS = "success";
    public static final String MIRCOPAYMENT_EVENT_FAIL = "fail";

    /**
     * Replaced by init and by each onResume. Posted runnables read it when they run, so they use
     * the latest context, not the one that was current when they were posted.
     */
    protected static Context appContext;

    public static HQJniGameLib getInstance() {
        if (instance == null) {
            instance = new HQJniGameLib();
        }
        return instance;
    }

    /**
     * Must run before any static method, because mainHandler is null until this point and each
     * post would throw. The Handler targets the context's main looper, so all posted work runs on
     * the UI thread.
     */
    public void init(Context context) {
        appContext = context;
        mainHandler = new Handler(context.getMainLooper());
    }

    public void onPause(Context context) {

    }

    /**
     * Only swaps appContext; pending and later posts will use this context.
     */
    public void onResume(Context context) {
        appContext = context;
    }

    /**
     * Read from AppConfig on each call, not cached here.
     */
    public static boolean isDevBuild() {
        return AppConfig.getInstance().debugMode;
    }

    public static boolean isPrintLog() {
        return AppConfig.getInstance().logEnabled;
    }

    /**
     * Returns an empty string when the terminal info cannot be serialized, after logging the
     * JSONException.
     */
    public static String getTerminalInfoStr() {
        HQTerminalInfo info = HQGameLib.getInstance().getTerminalInfo();
        String infoStr = "";
        try {
            infoStr = info.toJson();
        } catch (JSONException e) {
            Logger.errorException("game", e);
        }

        return infoStr;
    }

    /**
     * Runs on the calling thread with the current appContext, unlike the posted methods.
     */
    public static String getResourcePath() {
        return HQGameLib.getInstance().getResourcePath(appContext);
    }

    public static String getUUID() {
        return HQGameLib.getInstance().getUUID();
    }

    public static long getNtpVerifyTime() {
        return HQGameLib.getInstance().getNtpVerifyTime();
    }

    /**
     * Status and progress are reset before posting, so a poll made right after this call already
     * sees WAIT and 0 rather than a stale result.
     */
    public static void copyAssets() {
        copyAssetsStatus = COPY_ASSETS_STATUS_WAIT;
        copyAssetsProgress = 0;
        // Because the work is posted, the copy starts only after the caller returns, and status
        // updates arrive later from the listener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    HQGameLib.getInstance().copyAssets(appContext, new HQICopyResListener() {

                        @Override
                        public void onCopySuccess() {
                            copyAssetsStatus = COPY_ASSETS_STATUS_SUCCESS;
                            // Status is set before the event is posted, so a handler of the event
                            // that polls getCopyAssetsStatus sees SUCCESS.
                            GameBridge.getInstance().postMessage(COPY_ASSETS_RETURN_EVENT,COPY_ASSETS_EVENT_SUCCESS);
                        }

                        @Override
                        public void onCopyStep(float percent) {
                            // Each step keeps the status at WAIT, so only success or fail ends the
                            // wait.
                            copyAssetsStatus = COPY_ASSETS_STATUS_WAIT;
                            // The cast truncates, so 45.7 is stored as 45 while the event carries
                            // the full "45.7".
                            copyAssetsProgress = (int) percent;
                            GameBridge.getInstance().postMessage(COPY_ASSETS_PROGRESS_EVENT,percent+"");
                        }

                        @Override
                        public void onCopyFail() {
                            copyAssetsStatus = COPY_ASSETS_STATUS_FAIL;
                            GameBridge.getInstance().postMessage(COPY_ASSETS_RETURN_EVENT,COPY_ASSETS_EVENT_FAIL);
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the copy is reported exactly like
                    // onCopyFail, so the game sees one fail event either way.
                    Logger.errorException("game", e);
                    copyAssetsStatus = COPY_ASSETS_STATUS_FAIL;
                    GameBridge.getInstance().postMessage(COPY_ASSETS_RETURN_EVENT,COPY_ASSETS_EVENT_FAIL);
                }
            }
        });

    }

    /**
     * Stays WAIT until the listener or the catch settles it, then keeps the last result until the
     * next copyAssets call.
     */
    public static int getCopyAssetsStatus() {
        return copyAssetsStatus;
    }

    public static int getCopyAssetsProgress() {
         return copyAssetsProgress;
    }

    /**
     * Follows the same steps as copyAssets: reset to WAIT and 0, post the update, then let the
     * listener or a thrown exception settle the status and send UPDATE_RES_RETURN.
     */
    public static void updateRes() {
        updateResStatus = UPDATE_RES_STATUS_WAIT;
        updateResProgress = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    HQGameLib.getInstance().updateRes(appContext, new HQIUpdateResListener() {

                        @Override
                        public void onUpdateSuccess() {
                            updateResStatus = UPDATE_RES_STATUS_SUCCESS;
                            GameBridge.getInstance().postMessage(UPDATE_RES_RETURN_EVENT,UPDATE_RES_EVENT_SUCCESS);
                        }

                        @Override
                        public void onUpdateProgress(float percent) {
                            updateResStatus = UPDATE_RES_STATUS_WAIT;
                            // Truncated like the copy progress; the event string keeps the
                            // fraction.
                            updateResProgress = (int) percent;
                            GameBridge.getInstance().postMessage(UPDATE_RES_PROGRESS_EVENT,percent+"");
                        }

                        @Override
                        public void onUpdateFail() {
                            updateResStatus = UPDATE_RES_STATUS_FAIL;
                            GameBridge.getInstance().postMessage(UPDATE_RES_RETURN_EVENT,UPDATE_RES_EVENT_FAIL);
                        }
                    });
                } catch (Exception e) {
                    Logger.errorException("game", e);
                    // Uses the same fail path as onUpdateFail.
                    updateResStatus = UPDATE_RES_STATUS_FAIL;
                    GameBridge.getInstance().postMessage(UPDATE_RES_RETURN_EVENT,UPDATE_RES_EVENT_FAIL);
                }
            }
        });
    }

    public static int getUpdateResStatus() {
        return updateResStatus;
    }

    public static int getUpdateResProgress() {
         return updateResProgress;
    }

    /**
     * Synchronous passthrough to HQGameLib.
     */
    public static int getDefaultPayChannelId() {
        return HQGameLib.getInstance().getDefaultPayChannelId();
    }

    /**
     * Takes the payment as JSON text with the keys HQPaymentParm.fromJson reads. The status goes
     * to WAIT before posting, and no progress is tracked.
     */
    public static void mircoPay(final String json) {
        mircoPayStatus = MIRCOPAYMENT_STATUS_WAIT;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HQPaymentParm parm = new HQPaymentParm();
                    // fromJson logs and swallows its own parse errors, so malformed JSON does not
                    // reach the catch below. The payment goes ahead with whatever fields were
                    // read, and the rest keep their defaults.
                    parm.fromJson(json);
                    HQGameLib.getInstance().mircoPay(appContext, parm, new HQIPaymentListener() {
                        @Override
                        public void onPaySuccess(int amount) {
                            mircoPayStatus = MIRCOPAYMENT_STATUS_SUCCESS;
                            GameBridge.getInstance().postMessage(MIRCOPAYMENT_RETURN_EVENT,MIRCOPAYMENT_EVENT_SUCCESS);
                        }

                        @Override
                        public void onPayFail(String message) {
                            mircoPayStatus = MIRCOPAYMENT_STATUS_FAIL;
                            GameBridge.getInstance().postMessage(MIRCOPAYMENT_RETURN_EVENT,MIRCOPAYMENT_EVENT_FAIL);
                        }
                    });
                } catch (Exception e) {
                    Logger.errorException("game", e);
                    mircoPayStatus = MIRCOPAYMENT_STATUS_FAIL;
                    GameBridge.getInstance().postMessage(MIRCOPAYMENT_RETURN_EVENT,MIRCOPAYMENT_EVENT_FAIL);
                }
            }
        });

    }

    /**
     * WAIT from the start of mircoPay until a success, a fail or a thrown exception settles it.
     */
    public static int getMircoPayStatus() {
        return mircoPayStatus;
    }

    /**
     * Runs on the calling thread and returns HQGameLib's answer directly.
     */
    public static boolean hasQuitDeposit() {
        return HQGameLib.getInstance().hasQuitDeposit(appContext);
    }

    /**
     * Posted, so the quit happens later on the main thread and this method returns at once.
     */
    public static void quitGame() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().quitGame(appContext);
            }
        });
    }

    /**
     * Read synchronously. A setSoundEnable posted just before may not have run yet, so this can
     * still return the old value.
     */
    public static boolean isSoundEnable() {
        return HQGameLib.getInstance().isSoundEnable(appContext);
    }

    /**
     * The branch only passes enable through; the write is deferred to the main thread.
     */
    public static void setSoundEnable(final boolean enable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    HQGameLib.getInstance().setSoundEnable(appContext, true);
                } else {
                    HQGameLib.getInstance().setSoundEnable(appContext, false);
                }
            }
        });

    }

    public static void moreGame() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().moreGame(appContext);
            }
        });
    }

    /**
     * Skips the event entirely when Reporter.isBlank rejects the name. A parm that it treats as
     * blank is replaced by an empty string.
     */
    public static void report(final String name, final String parm) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!Reporter.isBlank(name)) {
                    if (Reporter.isBlank(parm)) {
                        HQGameLib.getInstance().reportEvent(appContext,name, "");
                    } else {
                        HQGameLib.getInstance().reportEvent(appContext,name, parm);
                    }
                }
            }
        });

    }

    /**
     * Instance method, unlike most reports here, so call it through getInstance(). It goes to
     * HQGameLib rather than ReportManager.
     */
    public void reportPaySuccess(int payChannelId,int hqPayCode,int payAmount,int triggerId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().reportPaySuccess(appContext,payChannelId,hqPayCode,payAmount,triggerId);
            }
        });
    }
  
    
    /**
     * Routed the same way as reportPaySuccess; the reason is passed through unchanged, whether
     * blank or not.
     */
    public void reportPayFail(int payChannelId,int hqPayCode,int payAmount,int triggerId,String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().reportPayFail(appContext,payChannelId,hqPayCode,payAmount,triggerId,reason);
            }
        });
    }

    /**
     * Level reports are posted and pass the level unchanged to HQGameLib.
     */
    public static void reportLevelBegin(int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().reportLevelBegin(appContext, level);
            }
        });
    }

    public static void reportPassLevel(int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().reportPassLevel(appContext,level);

            }
        });
    }

    /**
     * A blank reason is turned into an empty string before it reaches HQGameLib.
     */
    public static void reportFailLevel(int level, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!Reporter.isBlank(reason)) {
                    HQGameLib.getInstance().reportFailLevel(appContext,level, reason);
                } else {
                    HQGameLib.getInstance().reportFailLevel(appContext,level, "");
                }

            }
        });
    }

    /**
     * Coin and item reports go to ReportManager instead of HQGameLib; this one is named
     * reportGetCoin but calls reportGainCoin there.
     */
    public static void reportGetCoin(final String coinType, final String source, final int totalBalance, final int gain) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.getInstance().reportGainCoin(appContext, coinType, source, totalBalance, gain);
                    }
                });
    }

    public static void reportComsumeCoin(final String coinType, final String source, final int totalBalance, final int cost) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportComsumeCoin(appContext, coinType, source, totalBalance, cost);
            }
        });
    }
    
    public static void reportBuyItem(final String itemType, final String source, final int totalBalance, final String itemName, final int itemCost, final String coinType) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.getInstance().reportBuyItem(appContext, itemType, source, totalBalance, itemName, itemCost, coinType);
                    }
                });
    }

    public static void reportGetItem(final String itemType, final String source, final int totalBalance, final String itemName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportGetItem(appContext, itemType, source, totalBalance, itemName);
            }
        });
    }

    public static void reportComsumeItem(final String itemType, final String source, final int totalBalance, final String itemName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportComsumeItem(appContext, itemType, source, totalBalance, itemName);
            }
        });
    }
    
    /**
     * Instance method like reportPaySuccess, forwarded with the same arguments to HQGameLib's
     * in-level variant.
     */
    public void reportPaySuccessInLevel(int payChannelId,int hqPayCode,int payAmount,int triggerId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                HQGameLib.getInstance().reportPaySuccessInLevel(appContext,payChannelId,hqPayCode,payAmount,triggerId);
            }
        });
    }
    

    /**
     * The in-level variants forward every argument plus the level to the matching ReportManager
     * method, again mapping GetCoin to GainCoin.
     */
    public static void reportGetCoinInLevel(final String coinType, final String source, final int totalBalance, final int gain,
            final int level) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.getInstance().reportGainCoinInLevel(appContext, coinType, source, totalBalance, gain, level);
                    }
                });
    }

    public static void reportComsumeCoinInLevel(final String coinType, final String source, final int totalBalance,
            final int cost, final int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportComsumeCoinInLevel(appContext, coinType, source, totalBalance, cost, level);
            }
        });
    }
    
    public static void reportBuyItemInLevel(final String itemType, final String source, final int totalBalance, final String itemName,
            final int itemCost, final String coinType, final int level) {
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.getInstance().reportBuyItemInLevel(appContext, itemType, source, totalBalance, itemName,itemCost,coinType, level);
                    }
                });
    }

    public static void reportGetItemInLevel(final String itemType, final String source, final int totalBalance, final String itemName,
            final int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportGetItemInLevel(appContext, itemType, source, totalBalance, itemName, level);
            }
        });
    }

    public static void reportComsumeItemInLevel(final String itemType, final String source, final int totalBalance,
            final String itemName, final int level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportManager.getInstance().reportComsumeItemInLevel(appContext, itemType, source, totalBalance, itemName, level);
            }
        });

    }

    /**
     * A null or empty URL does nothing. Otherwise a VIEW intent is started from appContext, and
     * any exception, such as ActivityNotFoundException when no app handles the URI, is logged and
     * dropped.
     */
    public static void openUrl(final String url) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        appContext.startActivity(viewIntent);
                    }
                } catch (Exception e) {
                    Logger.errorException("base", e);
                }
            }
        });

    }

}
