/*
 * Sends a profile edit to account/infos/update.json and, on success, copies the edited values into
 * the cached UserBean instead of fetching the profile again. A progress dialog is shown before the
 * request starts. Both delegate outcomes dismiss it and show a toast on the UI thread, and a
 * success can also finish the activity. The local field to patch is chosen from the fields[...]
 * flags in the same body that is posted, so callers must set each flag together with its form[...]
 * values.
 */
package com.seldelio.forum.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.UserBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.view.DialogContainerUtils;

import java.util.HashMap;

public class UpdateUserWrap
{
    public static void updateUser(final HashMap<String,String> body,final Activity activity,final UserBean userBean,final boolean isFinish)
    {
        // Created and shown before the request starts so it covers the whole round trip; the
        // delegate closures hold the reference used to dismiss it.
        final ProgressDialog progressDialog= DialogContainerUtils.createProgressDialog(activity);
        DialogContainerUtils.showProgressDialog(progressDialog);


        CommonRequest commonRequest=new CommonRequest(activity);
        // No response class is passed and the success object is never read, so the local bean is
        // patched from the request body instead.
        commonRequest.postCommonRequest(new CommonRequestDelegate()
        {
            @Override
            public void loadSuccess(Object obj)
            {
                // The branches are tested in order and only the first true flag is applied, so a
                // body flagging both shop and birthday updates only the shop. Title, introduction
                // and area code leave the bean unchanged.
                if ("true".equals(body.get("fields[shop]")))
                {
                    userBean.getBody().getAccount_info().getShop().setName(body.get("form[shop_name]"));
                    userBean.getBody().getAccount_info().getShop().setHref(body.get("form[shop_href]"));
                } else if ("true".equals(body.get("fields[title]")) || "true".equals(body.get("fields[introduction]")))
                {

                } else if ("true".equals(body.get("fields[gender_key]")))
                {
                    userBean.getBody().getAccount_info().getGender().setKey(body.get("form[gender_key]"));
                    String gender;
                    // Requires form[gender_key] whenever the gender flag is set, otherwise this
                    // throws NullPointerException. "male" is shown as 男 (male), and any other key
                    // is shown as 女 (female).
                    if(body.get("form[gender_key]").equals("male"))
                    {
                        gender="男";
                    }else
                    {
                        gender="女";
                    }
                    userBean.getBody().getAccount_info().getGender().setDescription(gender);

                } else if ("true".equals(body.get("fields[area_code]")))
                {

                } else if ("true".equals(body.get("fields[birthday]")))
                {
                    updateLocalBirthday(body, userBean);
                }
                if (userBean!=null)
                {
                    // The patched bean goes to UserBean.setLocalInstance, so the stored copy
                    // matches the values that were posted.
                    UserBean.setLocalInstance(activity, userBean);
                }

                // The dialog and toast are posted with runOnUiThread so they run on the main
                // thread, whichever thread calls the delegate.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        // A successful edit closes the activity only when isFinish is true; a
                        // failure never closes it.
                        if (isFinish)
                        {
                            activity.finish();
                        }
                    }
                });
            }


            @Override
            public void loadFailure(String msg)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DialogContainerUtils.dismissProgressDialog(progressDialog);
                        Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, null, "account/infos/update.json", body);
    }
    /**
     * Needs form[birthday_type_key] and form[birthday_visibility_key] in body. "default" writes
     * year, month and day to the solar fields and "lunar" writes them to the lunar fields. Without
     * form[birthday_year], only the type and the visibility are updated.
     */
    private static void updateLocalBirthday(HashMap<String,String> body,UserBean userBean)
    {
        // For example, type "lunar" with year "1990" sets only the lunar year, month and day and
        // leaves the solar ones as they were. A body with no year skips both branches.
        if (body.get("form[birthday_type_key]").equals("default")&&body.get("form[birthday_year]")!=null)
        {
            userBean.getBody().getAccount_info().getBirthday().setYear(body.get("form[birthday_year]"));
            userBean.getBody().getAccount_info().getBirthday().setMonth(body.get("form[birthday_month]"));
            userBean.getBody().getAccount_info().getBirthday().setDay(body.get("form[birthday_day]"));
            userBean.getBody().getAccount_info().getBirthday().getType().setKey("default");

        }else if (body.get("form[birthday_type_key]").equals("lunar")&&body.get("form[birthday_year]")!=null)
        {
            userBean.getBody().getAccount_info().getBirthday().setLunar_year(body.get("form[birthday_year]"));
            userBean.getBody().getAccount_info().getBirthday().setLunar_month(body.get("form[birthday_month]"));
            userBean.getBody().getAccount_info().getBirthday().setLunar_day(body.get("form[birthday_day]"));
            userBean.getBody().getAccount_info().getBirthday().getType().setKey("lunar");
        }
        // A type switched without a new day is stored by the server all the same.
        userBean.getBody().getAccount_info().getBirthday().getType().setKey(body.get("form[birthday_type_key]"));
        // A visibility key other than the three below keeps the old description alongside the new
        // key.
        userBean.getBody().getAccount_info().getBirthday().getVisibility().setKey(body.get("form[birthday_visibility_key]"));
        if (body.get("form[birthday_visibility_key]").equals("default")){
            userBean.getBody().getAccount_info().getBirthday().getVisibility().setDescription("所有人可见");

        }else if (body.get("form[birthday_visibility_key]").equals("followed")){
            userBean.getBody().getAccount_info().getBirthday().getVisibility().setDescription("我关注的人可见");
        }else if (body.get("form[birthday_visibility_key]").equals("private")){
            userBean.getBody().getAccount_info().getBirthday().getVisibility().setDescription("仅自己可见");
        }

    }

    /**
     * This overload closes the activity after a successful update.
     */
    public static void updateUser(final HashMap<String,String> body,final Activity activity,final UserBean userBean)
    {
       updateUser(body,activity,userBean,true);
    }

}
