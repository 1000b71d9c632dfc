/*
 * Fetches the report topics that can be chosen for one target, shows them in a popup and posts a
 * report for the picked topic. getReportList saves the activity, target uuid, type, request object
 * and root view in fields that the later click and post steps read, so it must run before any
 * topic is clicked. Each network callback hops to the UI thread with runOnUiThread before it
 * touches a dialog, popup or toast. The click listener maps a tapped row's index tag back to the
 * entry in the stored reportBean.
 */
package com.seldelio.forum.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.mode.ListItemBean;
import com.seldelio.forum.mode.ReportListBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.view.popup.CommonPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewReportWrap {

    private Activity activity;
    private CommonRequest commonRequest;
    private ReportListBean reportBean;
    private View rootView;
    private String type;
    private String uuid;
    private CommonPopupWindow commonPopupWindow;

    /**
     * Sends the target type and uuid as query parameters to the candidate endpoint and parses the
     * reply as a ReportListBean. Each call shows its own progress dialog, which either callback
     * dismisses.
     */
    public void getReportList(final Activity activity, String targetUuid,
                              String type, CommonRequest commonRequest, View parentView) {
        this.activity = activity;
        this.uuid = targetUuid;
        this.commonRequest = commonRequest;
        this.rootView = parentView;
        this.type = type;
        final ProgressDialog dialog = DialogContainerUtils.createProgressDialog(activity, "请稍等");
        DialogContainerUtils.showProgressDialog(dialog);
        HashMap<String, String> params = new HashMap<>();
        params.put("query[target_type]", type);
        params.put("query[target_uuid]", targetUuid);
        commonRequest.getCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                // Stored before the UI-thread hop, because showReportDialog reads the field rather
                // than a parameter.
                reportBean = (ReportListBean) obj;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        showReportDialog(activity, rootView);
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                // On failure reportBean keeps its earlier value, which is null on a first call,
                // and no popup is shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请求举报列表失败", Toast.LENGTH_SHORT).show();
                        DialogContainerUtils.dismissProgressDialog(dialog);
                    }
                });
            }
        }, ReportListBean.class, "complaint/records/candidate.json", params);
    }

    /**
     * Turns each entry into a ListItemBean of name and uuid in list order, so a row's position
     * equals the entry's index. When reportBean is null nothing is shown.
     */
    private void showReportDialog(Activity activity, View rootView) {
        if (reportBean != null) {
            ArrayList<ListItemBean> listItemBeans = new ArrayList<>();
            for (int i = 0; i < reportBean.getBody().getComplaint_topics().getEntries().size(); i++) {
                ReportListBean.EntriesBean entriesBean = reportBean.getBody().getComplaint_topics().getEntries().get(i);
                listItemBeans.add(new ListItemBean(entriesBean.getName(), entriesBean.getUuid()));
            }
            commonPopupWindow = new CommonPopupWindow(activity, reportBtnListener, listItemBeans);
            // Anchored at the bottom, centred horizontally on rootView's window, with no offset.
            commonPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Shared by every topic row. It dismisses the popup before handling the click, so the popup
     * closes even when no report is sent.
     */
    private View.OnClickListener reportBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (commonPopupWindow != null)
                commonPopupWindow.dismiss();
            // Only views with id name act here; the cancel row is handled inside the popup.
            switch (v.getId()){
                case R.id.name:
                    Object indexTag = v.getTag(R.id.ViewTag_Index);
                    // CommonPopupWindow stores the index as an int tag, which is turned into text
                    // and parsed back, so a tag of 2 gives "2" and then 2.
                    int index = Integer.valueOf(String.valueOf(indexTag));
                    // Only the entry at index is reported; an index outside the list posts nothing.
                    for (int i = 0; i < reportBean.getBody().getComplaint_topics().getEntries().size(); i++){
                        if (index == i){
                            String reportUuid = reportBean.getBody().getComplaint_topics().getEntries().get(i).getUuid();
                            reportReplies(reportUuid);
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Uses the type and uuid saved by getReportList plus the chosen topic uuid as form fields. The
     * parsed reply is not read, so each outcome only dismisses the dialog and shows a toast.
     */
    private void reportReplies(String reportTopicUuid) {
        final ProgressDialog dialog = DialogContainerUtils.createProgressDialog(activity, "请稍等");
        DialogContainerUtils.showProgressDialog(dialog);
        HashMap<String, String> params = new HashMap<>();
        params.put("form[target_type]", type);
        params.put("form[target_uuid]", uuid);
        params.put("form[complaint_topic_uuid]", reportTopicUuid);
        commonRequest.postCommonRequest(new CommonRequestDelegate() {
            @Override
            public void loadSuccess(Object obj) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void loadFailure(String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogContainerUtils.dismissProgressDialog(dialog);
                        Toast.makeText(activity, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, ReportListBean.class, "complaint/records/create.json", params);
    }
}
