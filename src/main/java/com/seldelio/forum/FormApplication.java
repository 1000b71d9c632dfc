/*
 * Sets up process-wide services once at app start: the debug-log switch, two image loaders, the
 * analytics agent and the social-share platforms. onCreate sets LogByForum.DEBUG from stored
 * project settings before calling init and then initPlatformConfig, so the log calls in
 * initPlatformConfig already follow that setting. Fresco and Universal Image Loader are both set
 * up here, so screens can use either one. The share keys come from values stored in
 * UserInfoPreUtil, so a platform whose ID is missing at launch stays unregistered for the life of
 * the process.
 */
package com.seldelio.forum;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.seldelio.forum.activity.userguide.UpdateUserAddressActivity;
import com.seldelio.forum.sharepreferences.ProjectSetingPreUtil;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;
import com.seldelio.forum.utils.FileCache;
import com.seldelio.forum.utils.LogByForum;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;

public class FormApplication extends Application {

    public static  ArrayList<UpdateUserAddressActivity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to run before init and initPlatformConfig so that every LogByForum call they make
        // uses the stored debug setting.
        LogByForum.DEBUG = ProjectSetingPreUtil.getInstance(this).isDebug();
        init();
        initPlatformConfig();
    }

    private void init(){
        Fresco.initialize(getApplicationContext());
//内存缓存磁盘缓存配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.mini_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The options built above become the default for every display call: a failed load shows
        // mini_logo, and RGB_565 stores 2 bytes per pixel instead of 4. The memory cache holds 2 *
        // 1024 * 1024 = 2,097,152 bytes. The disk cache has no size limit and sits in FileCache's
        // cache directory, which SplashActivity also uses for downloaded APKs.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .diskCache(new UnlimitedDiskCache(FileCache.getCacheDir(getApplicationContext())))
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(options)
                .build();
        // The ImageLoader singleton has to be initialised before any screen asks it to display an
        // image.
        ImageLoader.getInstance().init(configuration);
        MobclickAgent.setDebugMode( true );
        // Turns off the agent's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private void initPlatformConfig(){


        {
            // The IDs are logged with a trailing "***", so a missing ID shows up as "null***".
            LogByForum.i("PlatformConfig",UserInfoPreUtil.getInstance(this).getWX_APP_ID()+"***");
            LogByForum.i("PlatformConfig",UserInfoPreUtil.getInstance(this).getQqAppId()+"***");
            LogByForum.i("PlatformConfig",UserInfoPreUtil.getInstance(this).getSinaAppId()+"***");

            // Each platform is registered only when its app ID is non-null. Its secret is passed
            // on unchecked.
            if(UserInfoPreUtil.getInstance(this).getWX_APP_ID() != null)
            PlatformConfig.setWeixin(UserInfoPreUtil.getInstance(this).getWX_APP_ID(), UserInfoPreUtil.getInstance(this).getWX_Secret());
            if(UserInfoPreUtil.getInstance(this).getQqAppId() != null)
            PlatformConfig.setQQZone(UserInfoPreUtil.getInstance(this).getQqAppId(), UserInfoPreUtil.getInstance(this).getQqSecret());
            if(UserInfoPreUtil.getInstance(this).getSinaAppId() != null)
            PlatformConfig.setSinaWeibo(UserInfoPreUtil.getInstance(this).getSinaAppId(), UserInfoPreUtil.getInstance(this).getSinaSecret());
        }


    }
}
