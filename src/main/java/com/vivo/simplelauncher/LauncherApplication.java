/*
 * Holds the process-wide application singleton and, on creation, warms up shared services,
 * registers the settings and system-change listeners, starts a background call, and initializes
 * the upgrade library with an identifier provider. The provider's answers depend on whether the
 * device is flagged overseas. All three static accessors return the instance stored in onCreate,
 * so they return null before it runs. initComponents, which resetState delegates to, clears or
 * releases several singletons. onTerminate unregisters the settings receiver that onCreate
 * registered.
 */
package com.vivo.simplelauncher;

import android.app.Application;

import com.vivo.identifier.IdentifierManager;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.localchanged.LocalChangedReceiver;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.icon.SimpleIconCache;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.settings.SimpleLauncherSettingReceiver;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.util.AdIdentifierHelper;
import com.vivo.simplelauncher.util.ImeiHelper;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.anim.Interpolators;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.bean.Identifier;

public class LauncherApplication extends Application {
    /**
     * Assigned in onCreate and null until then, so the three getters below return null if called
     * earlier.
     */
    private static LauncherApplication sInstance;
    public static LauncherApplication getInstance() {
        return sInstance;
    }

    public static LauncherApplication getContext() {
        return sInstance;
    }

    public static LauncherApplication getAppContext() {
        return sInstance;
    }

    public void resetState() {
        initComponents();
    }

    /**
     * Clears the responsibility chain handlers, re-inits interpolators, resets drag state,
     * releases the model and the change manager, and clears the environment's initialized flag.
     */
    public void initComponents() {
        ResponsibilityChainManager.getInstance().clearHandlers();
        Interpolators.init();
        DragController.getInstance().reset();
        SimpleLauncherModel.getInstance(this).release();
        LauncherEnvironmentManager.getInstance().resetInitialized();
        ChangedManager.getInstance(getApplicationContext()).release();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the code below, including the register call that goes through
        // getInstance(), sees a non-null instance.
        sInstance = this;

        // pre-load system services
        SystemServiceCache.prefetchSystemServices(this);

        // pre-load icon cache
        SimpleIconCache.getInstance();

        // 注冊启动桌面设置项改变监听
        SimpleLauncherSettingReceiver.register(LauncherApplication.getInstance());
        // 注册系统广播
        LocalChangedReceiver.getInstance();

        // Runs on its own thread; any Throwable, errors included, is caught and printed so a
        // failure here does not take down onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.vivo.security.e.a(LauncherApplication.getInstance());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Overseas unless the property reads exactly "no"; an unset property defaults to "no" and
        // so counts as not overseas. The anonymous provider below captures this value.
        boolean overseas = !"no".equals(SystemPropertiesHelper
                .getSystemProperty("ro.vivo.product.overseas", "no"));

        // Each getter decides per call: gaid, gaidLimited and guid come from local helpers only
        // when overseas, and imei only when not overseas. Every other case, plus aaid, oaid and
        // vaid, falls back to the Identifier superclass.
        UpgrageModleHelper.getInstance().initialize(getInstance(), new Identifier() {
            @Override
            public String getAaid() {
                return super.getAaid();
            }

            @Override
            public String getGaid() {
                if (overseas) {
                    return AdIdentifierHelper.getIdentifiers(getApplicationContext()).gaid;
                }

                return super.getGaid();
            }

            @Override
            public boolean getGaidLimited() {
                if (overseas) {
                    return AdIdentifierHelper.getIdentifiers(getApplicationContext())
                            .gaidLimited;
                }

                return super.getGaidLimited();
            }

            @Override
            public String getGuid() {
                if (overseas) {
                    return IdentifierManager.getGUID(getApplicationContext());
                }

                return super.getGuid();
            }

            @Override
            public String getImei() {
                if (!overseas) {
                    return ImeiHelper.getImei(getApplicationContext());
                }

                return super.getImei();
            }

            @Override
            public String getOaid() {
                return super.getOaid();
            }

            @Override
            public String getVaid() {
                return super.getVaid();
            }
        });
        DataReportHelper.getInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Pairs with the register call in onCreate.
        SimpleLauncherSettingReceiver.unregister();
    }
}
