/*
 * Requests a profile from account/infos/show.json: the method fills a form body that names one
 * account by its uuid and flags each profile field to include. It then posts that body through
 * CommonRequest with UserBean.class as the result type, so the answer reaches the caller only
 * through the supplied delegate.
 */
package com.seldelio.forum.utils;

import android.content.Context;

import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.sharepreferences.UserInfoPreUtil;

import java.util.HashMap;

public class AccountInfoShowWrap
{
    /**
     * Uses the uuid stored for the signed-in user, so this overload asks for that user's own
     * profile.
     */
    public static void infoShow(Context context, CommonRequestDelegate requestDelegate)
    {
        infoShow(context, requestDelegate, UserInfoPreUtil.getInstance(context).getUserUuid());
    }

    public static void infoShow(Context context,CommonRequestDelegate requestDelegate,String ac_uuid)
    {
        // A HashMap keeps no insertion order, so the parameters may go out in any order; each key
        // appears once, and putting a key again replaces its value.
        HashMap<String,String> body=new HashMap<>();
        body.put("query[account_uuid]",ac_uuid);
        body.put("fields[title]","true");
        body.put("fields[introduction]","true");
        body.put("fields[blood]","true");
        body.put("fields[gender]","true");
        body.put("fields[love_status]","true");
        body.put("fields[birthday]","true");
        body.put("fields[areas]","true");
        body.put("fields[business_info]", "true");
        body.put("fields[job_info]", "true");
        body.put("fields[education_info]", "true");
        body.put("fields[contact_infos]", "true");
        body.put("fields[shop]", "true");
        body.put("fields[visible_abilities]", "true");
        body.put("fields[allow_anonymity]", "true");
        body.put("fields[policy_groups_data]", "true");
        body.put("fields[policy_scores]", "true");
        body.put("fields[score_data_html]","true");
        body.put("fields[score_data]","true");
        body.put("fields[posts_amount]","true");
        body.put("fields[follow_amount]","true");
        body.put("fields[followed_amount]", "true");
        body.put("fields[related_topics_limit]", "-1");
        CommonRequest request=new CommonRequest(context);
        request.postCommonRequest(requestDelegate, UserBean.class, "account/infos/show.json", body);
    }
}
