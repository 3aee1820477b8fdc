package net.dramenix.xiaoxiao;

import android.app.Application;

import net.dramenix.xiaoxiao.constant.Local;
import net.dramenix.xiaoxiao.constant.Server;
import net.dramenix.xiaoxiao.gson.MyGson;
import net.dramenix.xiaoxiao.support.MyVolley;
import net.dramenix.xiaoxiao.util.Post;

/**
 * Sets up the shared parts before any screen runs.
 */
public class XiaoXiaoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Post.init();
        MyGson.init();
        Server.init(this);
        Local.init(this);
        MyVolley.init(this);
    }
}
