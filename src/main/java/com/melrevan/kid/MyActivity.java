/*
 * Hosts the Unity game on Android and ties it to analytics, an ad SDK, interstitial and native
 * banner ads, and the HMS game account. onCreate sets up analytics and creates seven empty ad
 * configs. It then starts the chain of connect, update check and login, builds the ad views, and
 * fills the ad configs on a worker thread. The public ad, banner and quit methods post their work
 * to the UI thread. The last four methods send messages back into the Unity scene.
 */
package com.melrevan.kid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.melrevan.kid.ad.InterstitialManager;
import com.melrevan.kid.ad.nativebanner.NativeBanner;
import com.melrevan.kid.bean.AdBean;
import com.melrevan.kid.grant.PermissionsManager;
import com.melrevan.kid.util.Utils;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

public class MyActivity extends UnityPlayerActivity {

    private Activity mActivity;
    /**
     * Time in milliseconds of the last ad request that passed the throttle in showAd; it starts at
     * 0, so the first request always passes.
     */
    long callAdLastTime;
    private SharedPreferences sharedPreferences;
    private InterstitialManager mInterstitialManager;
    private NativeBanner mBannerAd;
    /**
     * One config per interstitial placement, matched to showMyAd's param 0 to 6 in declaration
     * order; each is created empty in onCreate and filled in place later by the worker thread in
     * initTime.
     */
    private AdBean mAdBean_play;
    private AdBean mAdBean_select;
    private AdBean mAdBean_home;
    private AdBean mAdBean_reSet;
    private AdBean mAdBean_reStart;
    private AdBean mAdBean_winner;
    private AdBean mAdBean_next;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        String appid = getResources().getString(R.string.talkingdate_appid);
        String channelid = getResources().getString(R.string.talkingdate_channel);
        // A blank channel resource falls back to a fixed channel label.
        if (TextUtils.isEmpty(channelid)) {
            channelid = "白包";
        }
        // Analytics starts only when an app id resource is set; otherwise neither init nor
        // setAccount runs.
        if (!TextUtils.isEmpty(appid)) {
            TalkingDataGA.init(this, appid, channelid);
            // The analytics device id doubles as the account id, so each device is reported as one
            // account.
            TDGAAccount.setAccount(TalkingDataGA.getDeviceId());
        }
        // The beans must exist before initTime's thread fills them and before showMyAd hands them
        // to the interstitial manager.
        mAdBean_play = new AdBean();
        mAdBean_select = new AdBean();
        mAdBean_home = new AdBean();
        mAdBean_reSet = new AdBean();
        mAdBean_reStart = new AdBean();
        mAdBean_winner = new AdBean();
        mAdBean_next = new AdBean();
        // connect only starts an asynchronous chain; the ad setup below runs without waiting for
        // it.
        connect();
        initSdk();
        initAD();
        initTime();
    }

    private void initAD() {
        // showMyAd calls this manager with no null check, so it relies on this field being set
        // here in onCreate.
        mInterstitialManager = new InterstitialManager(this);
        mInterstitialManager.initInterstitial();
        // The banner starts without an AdBean; initTime supplies one later from its worker thread.
        mBannerAd = new NativeBanner(this, Color.WHITE);
    }

    private void initTime() {

        // The work runs on a new thread so the UI thread does not wait for it. Each placement's id
        // comes from its own string resource, together with the app version code and the IP.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String ip = Utils.getIp();
                int versioncode = Utils.getVersionCode(mActivity);
                try {
                    // Each call fills an existing bean in place. If one throws, every later one,
                    // including the banner's, is skipped and the error is only printed.
                    Utils.newAdBean(mAdBean_play, mActivity.getResources().getString(R.string.open_id_play), versioncode, ip);
                    Utils.newAdBean(mAdBean_select, mActivity.getResources().getString(R.string.open_id_select), versioncode, ip);
                    Utils.newAdBean(mAdBean_home, mActivity.getResources().getString(R.string.open_id_home), versioncode, ip);
                    Utils.newAdBean(mAdBean_reSet, mActivity.getResources().getString(R.string.open_id_reSet), versioncode, ip);
                    Utils.newAdBean(mAdBean_reStart, mActivity.getResources().getString(R.string.open_id_reStart), versioncode, ip);
                    Utils.newAdBean(mAdBean_winner, mActivity.getResources().getString(R.string.open_id_winner), versioncode, ip);
                    Utils.newAdBean(mAdBean_next, mActivity.getResources().getString(R.string.open_id_next), versioncode, ip);

                    // The banner gets a newly built bean rather than a field; its limit is set to
                    // -1 before it is handed over.
                    AdBean ad = Utils.newAdBean(mActivity.getResources().getString(R.string.open_id_banner), versioncode, ip);
                    ad.setLimit(-1);
                    mBannerAd.setAdBean(ad);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // adsdk 初始化
    public void initSdk() {
        // Every callback of this listener only writes an empty log entry, so no ad SDK event
        // changes the activity's state.
        com.umeng.analytics.sdk.ApiS_Common.adInit(this, new com.umeng.analytics.sdk.Listener() {

            @Override
            public void onAdClick(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdClosed(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdFailed(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdInitFailed(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdInitSucessed(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdNoAd(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdPresent(String arg0) {
                Log.e("", "");
            }

            @Override
            public void onAdReward() {
                Log.e("", "");
            }

        });
    }

    public void connect() {
        // The connect result rst is ignored; the update check runs whatever the outcome.
        HMSAgent.connect(this, new ConnectHandler() {

            @Override
            public void onConnect(int rst) {
                updataApp();
            }
        });
    }


    public void updataApp() {
        // 应用内更新
        HMSAgent.checkUpdate(this, new CheckUpdateHandler() {

            @Override
            public void onResult(int rst) {
                // login starts from this callback whatever rst is, so the login always waits for
                // the update check to finish.
                login();
                Log.e("MyActivity", "check app update rst:" + rst);
            }
        });
    }

    /**
     * Set true only after a successful sign check in login; onResume and onPause read it to decide
     * whether to show or hide the floating window.
     */
    boolean hasLogined;

    public void login() {
        // Reset on every attempt, including retries and account changes, so the floating window
        // stays off until a new sign check succeeds.
        hasLogined = false;
        HMSAgent.Game.login(new LoginHandler() {
            // 登录回调
            @Override
            public void onResult(int rst, GameUserData gameUserData) {
                String logInfo = "game login: onResult: retCode=" + rst;
                // Success needs both rst 0 and non-null user data; any other result starts a fresh
                // login at once.
                if (rst == 0 && gameUserData != null) {
                    logInfo += "  user=" + gameUserData.getDisplayName() + "|" + gameUserData.getPlayerId()
                            + "|" + gameUserData.getIsAuth()+"|"+gameUserData.getPlayerLevel();
                    Log.e("MainActivity", logInfo);
                    //检查登录签名数据合法性
                    if (gameUserData.getIsAuth() == 1) {
                        //检查登录签名
                        String appid = Utils.getString(mActivity, "hw_appId");
                        // The four values are read through Utils.getString and passed to the sign
                        // check with the user data; when isAuth is not 1, nothing further happens
                        // and hasLogined stays false.
                        String cpid = Utils.getString(mActivity, "hw_cpId");
                        String gamePrivateKey = Utils.getString(mActivity, "hw_game_priv_key");
                        String gamePublicKey = Utils.getString(mActivity, "hw_game_public_key");

                        GameLoginSignUtil.checkLoginSign(appid, cpid, gamePrivateKey, gamePublicKey, gameUserData,  new ICheckLoginSignHandler() {

                            @Override
                            public void onCheckResult(String rtnCode, String resultDesc, boolean isCheckSuccess) {
                                String logInfo = "game login check sign: onResult: retCode=" + rtnCode
                                        + "  resultDesc=" + resultDesc + "  isCheckSuccess=" + isCheckSuccess;
                                // Only a return code of "0" together with isCheckSuccess marks the
                                // user as logged in, and the floating window is shown right away.
                                if ("0".equals(rtnCode) && isCheckSuccess) {
                                    hasLogined = true;
                                    HMSAgent.Game.showFloatWindow(MyActivity.this);
                                }
                                Log.e("MainActivity", logInfo);
                            }
                        });
                    }
                } else {
                    // A failed attempt triggers another login immediately.
                    login();
                    Log.e("MainActivity", logInfo);
                }
            }

            // 注销回调
            @Override
            public void onChange() {
                // After an account change, login runs again from the start.
                login();
            }
        }, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The floating window follows the activity's visibility, but only once a login has passed
        // the sign check.
        if (hasLogined) {
            HMSAgent.Game.showFloatWindow(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasLogined) {
            HMSAgent.Game.hideFloatWindow(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad resources are released before super.onDestroy runs.
        if (mInterstitialManager != null) {
            mInterstitialManager.destroyAd();
        }
        if (mBannerAd != null) {
            mBannerAd.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions and their grant results are also passed to the shared PermissionsManager
        // instance.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void startSet() {
        Log.e("", "");
    }


    /**
     * Requests closer than 2000 ms to the last accepted one are dropped, and dropped requests do
     * not move the timestamp. For example, an accepted call at 1000 ms means a call at 2500 ms
     * (1500 ms later) is ignored, while one at 3100 ms (2100 ms later) is shown.
     */
    public void showAd(final int param) {
        MyActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The check and update both happen on the UI thread, so two posted requests cannot
                // both pass the same window.
                if (currentTime - callAdLastTime > 2000) {
                    callAdLastTime = currentTime;
                    showMyAd(param);
                }
            }
        });
    }

    public void closeBanner() {
        MyActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                // The null check lets these calls do nothing if the banner has not been created.
                if (mBannerAd != null) {
                    mBannerAd.closeBanner();
                }
            }
        });
    }

    public void showBanner() {
        MyActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (mBannerAd != null) {
                    mBannerAd.showAd();
                }
            }
        });

    }

    public void quitGame() {

        MyActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog asks for confirmation; only the positive button finishes the
                // activity, and the negative one just dismisses the dialog.
                new AlertDialog.Builder(mActivity).setTitle("退出").setMessage("确定退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();

            }
        });

    }

    public void showMyAd(int param) {

        // Values outside 0 to 6 match no case and show nothing; the param itself is passed on
        // together with its matching bean.
        switch (param) {
            case 0:
                mInterstitialManager.show(param, mAdBean_play);
                break;
            case 1:
                mInterstitialManager.show(param, mAdBean_select);
                break;
            case 2:
                mInterstitialManager.show(param, mAdBean_home);
                break;
            case 3:
                mInterstitialManager.show(param, mAdBean_reSet);
                break;
            case 4:
                mInterstitialManager.show(param, mAdBean_reStart);
                break;
            case 5:
                mInterstitialManager.show(param, mAdBean_winner);
                break;
            case 6:
                mInterstitialManager.show(param, mAdBean_next);
                break;
        }
    }

    public void exitBtnSetActive(boolean isShow) {
        // Each of these four methods sends one message to the Unity object named Main Camera. Here
        // true sends "0" and false sends "1", the reverse of showBtn's mapping.
        UnityPlayer.UnitySendMessage("Main Camera", "ExitBtnSetActive", (isShow ? "0" : "1"));
    }

    public void showBtn(boolean isShow) {
        UnityPlayer.UnitySendMessage("Main Camera", "ShowMyBtn", (isShow ? "1" : "0"));
    }

    public void pauseGame() {
        // The message carries an empty string, as the call needs an argument.
        UnityPlayer.UnitySendMessage("Main Camera", "PauseGame",  "");
    }

    public void sendGameResult(String param) {
        UnityPlayer.UnitySendMessage("Main Camera", "UseVideoADSCallBack", param);
    }
}
