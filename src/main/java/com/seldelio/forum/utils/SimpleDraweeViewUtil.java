/*
 * Points Fresco SimpleDraweeViews at images by building a DraweeController for a URI and
 * installing it, which replaces any controller the view had. Two helpers build a res: URI whose
 * path is an app resource id, either the default avatar or the mini logo. The third takes any URI
 * string. All three start animated images automatically.
 */
package com.seldelio.forum.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;

public class SimpleDraweeViewUtil
{
    public static void setSimpleDraweeDefaultHeader(SimpleDraweeView draweeView)
    {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.mipmap.default_avatar))
                        .build())
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }

    public static void setSimpleDraweeDefaultLogo(SimpleDraweeView draweeView)
    {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(new Uri.Builder().scheme("res")
                        .path(String.valueOf(R.mipmap.mini_logo))
                        .build())
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }

    /**
     * The string goes to the builder as given; this method makes no null or empty check.
     */
    public static void setSimpleDraweeImageURI(SimpleDraweeView draweeView,String uri)
    {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }
}
