/*
 * Shows one of two account lists depending on flag: the block list when flag is 1, otherwise the
 * black list. The list is fetched page by page with GET, and each row has a button that removes
 * that account. Every list method reads flag to choose which section of the shared
 * AccountBlackBean, which URL and which field names to use. A successful delete removes the
 * account from the local list and refreshes the adapter on the UI thread.
 */
package com.seldelio.forum.fragment.black;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldelio.forum.R;
import com.seldelio.forum.abstraction.CommonRequestDelegate;
import com.seldelio.forum.fragment.base.ListBaseFragment;
import com.seldelio.forum.mode.AccountBlackBean;
import com.seldelio.forum.network.CommonRequest;
import com.seldelio.forum.network.RequestUrl;
import com.seldelio.forum.view.DialogContainerUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 封禁名单和黑名单
 */
@SuppressLint("ValidFragment")
public class BlackFragment extends ListBaseFragment {
     /**
      * Holds the page-1 response, with later pages appended into the section that flag selects.
      */
     private AccountBlackBean blackBean;
     private CommonRequest commonRequest;
     /**
      * 1 selects block_accounts and any other value selects black_accounts. The no-argument
      * constructor leaves it at 0, which means the black list.
      */
     private int     flag;
     /**
      * Created on the first delete and reused afterwards.
      */
     private ProgressDialog progressDialog;

     public BlackFragment() {
     }

     public BlackFragment(int flag) {
          this.flag = flag;
     }

     @Override
     public void onActivityCreated(@Nullable Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          // Created before loadData so that delete always has a request object.
          commonRequest = new CommonRequest(getContext());
          loadData();
          containList = (RelativeLayout) getView();
     }

     @Override
     public ArrayList getListData() {
          // Returns the live entry list of the selected section, so appends and removals here are
          // what the adapter shows.
          return flag == 1 ? blackBean.getBody().getBlock_accounts().getEntries() : blackBean.getBody().getBlack_accounts().getEntries();
     }


     /**
      * Replaces the bean on page 1 and otherwise appends the new entries to the section matching
      * flag. It then completes the refresh and either builds the list views or refreshes the
      * adapter.
      */
     @Override
     public void loadListSuccess(Object obj) {
          if (page == 1) {
               blackBean = (AccountBlackBean) obj;
          } else if (blackBean != null && page > 1) {
               if (flag == 1)
                    blackBean.getBody().getBlock_accounts().getEntries().addAll(((AccountBlackBean) obj).getBody().getBlock_accounts().getEntries());
               else
                    blackBean.getBody().getBlack_accounts().getEntries().addAll(((AccountBlackBean) obj).getBody().getBlack_accounts().getEntries());

          }

          if (refreshingListView != null) {
               refreshingListView.onRefreshComplete();
          }

          if (containList == null || adapter == null || refreshingListView == null) {
               initRecyclerView();
               initView();
          } else {
               // The adapter is refreshed only when the response held at least one entry in the
               // selected section.
               if (flag == 1) {
                    if (((AccountBlackBean) obj).getBody().getBlock_accounts().getEntries().size() >= 1) {
                         adapter.notifyDataSetChanged();
                    }
               } else {
                    if (((AccountBlackBean) obj).getBody().getBlack_accounts().getEntries().size() >= 1) {
                         adapter.notifyDataSetChanged();
                    }
               }
          }


     }


     @Override
     public int getTotal() {
          // Any missing link, including a bean not yet loaded, ends up in the catch and reports a
          // total of 0.
          try{
               return (flag == 1 ? blackBean.getBody().getBlock_accounts() : blackBean.getBody().getBlack_accounts()).getPaginate().getTotal();
          }catch (Exception e){
               return 0;
          }
     }

     /**
      * Replaces the container's content, such as an error view, with the refreshing list view.
      */
     private void initView() {
          containList.removeAllViews();
          containList.addView(refreshingListView);
     }


     @Override
     public void loadListFailure(Object obj) {
          // Puts the error view built from the failure message in place of the list.
          containList.removeAllViews();
          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT);
          containList.addView(getLoadErrorView(( String ) obj ), params);
     }

     @Override
     protected View getItemView() {
          return LayoutInflater.from(getContext()).inflate(R.layout.item_black_account, null);
     }

     @Override
     protected void bindView(View convertView, int position) {
          // The entry is taken from the same section that getListData returns, so positions match.
          AccountBlackBean.EntriesBean entriesBean;
          if (flag == 1) {
               entriesBean = blackBean.getBody().getBlock_accounts().getEntries().get(position);
          } else {
               entriesBean = blackBean.getBody().getBlack_accounts().getEntries().get(position);
          }

          SimpleDraweeView header_iv = (SimpleDraweeView) convertView.findViewById(R.id.header_iv);
          TextView name = (TextView) convertView.findViewById(R.id.name);
          Button delete = (Button) convertView.findViewById(R.id.delete);

          if (entriesBean.getAvatar() != null && entriesBean.getAvatar().getNormal() != null) {
               header_iv.setImageURI(entriesBean.getAvatar().getNormal());
          } else {
               // With no avatar URL, a res-scheme URI built from the default avatar's resource id
               // is shown.
               header_iv.setImageURI(new Uri.Builder().scheme("res")
                       .path(String.valueOf(R.mipmap.default_avatar))
                       .build());
          }

          name.setText(entriesBean.getNick_name());

          // The uuid travels on the button's tag, and the listener reads it back when clicked.
          delete.setTag(R.id.ViewTag_UUID, entriesBean.getUuid());
          delete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    delete("" + v.getTag(R.id.ViewTag_UUID));
               }
          });
     }


     /**
      * Shows a progress dialog, then posts a form whose _method is delete to the destroy endpoint
      * of the list selected by flag. On success the first entry with this uuid is removed from the
      * local list and the adapter refreshed. On failure the server message is shown in a toast.
      */
     public void delete(final String uuid) {
          if (progressDialog == null) {
               progressDialog = DialogContainerUtils.createProgressDialog(getActivity());
          }
          DialogContainerUtils.showProgressDialog(progressDialog);
          String url;
          if (flag == 1) {
               url = "account/block_items/destroy.json";
          } else {
               url = "account/black_items/destroy.json";
          }

          HashMap<String, String> hashMap = new HashMap<>();
          hashMap.put("_method", "delete");
          hashMap.put("form[account_uuid]", uuid);
          // No parse type is passed, since only success or failure is used.
          commonRequest.postCommonRequest(new CommonRequestDelegate() {
               @Override
               public void loadSuccess(Object obj) {
                    if (flag == 1) {
                         for (int i = 0; i < blackBean.getBody().getBlock_accounts().getEntries().size(); i++) {
                              if (uuid.equals(blackBean.getBody().getBlock_accounts().getEntries().get(i).getUuid())) {
                                   blackBean.getBody().getBlock_accounts().getEntries().remove(i);
                                   break;
                              }
                         }
                    } else {
                         for (int i = 0; i < blackBean.getBody().getBlack_accounts().getEntries().size(); i++) {
                              if (uuid.equals(blackBean.getBody().getBlack_accounts().getEntries().get(i).getUuid())) {
                                   blackBean.getBody().getBlack_accounts().getEntries().remove(i);
                                   break;
                              }
                         }
                    }
                    // The dialog is dismissed and the adapter refreshed only while the activity is
                    // still alive.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                         getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                   DialogContainerUtils.dismissProgressDialog(progressDialog);
                                   adapter.notifyDataSetChanged();
                              }
                         });
                    }
               }

               @Override
               public void loadFailure(final String msg) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                         getActivity().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                   DialogContainerUtils.dismissProgressDialog(progressDialog);
                                   Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                              }
                         });
                    }


               }
          }, null, url, hashMap);
     }


     @Override
     public String getRequestUrl() {
          // The list endpoint follows flag, like the destroy URL in delete.
          return flag == 1 ? RequestUrl.baseUrl + "account/block_items/list.json" : RequestUrl.baseUrl + "account/black_items/list.json";
     }

     @Override
     public HashMap<String, String> getRequestBodyMap() {
          HashMap<String, String> body = new HashMap<>();
          // Pages are 20 entries. The extra fields ask for each account's introduction and avatar,
          // named after the section that flag selects.
          body.put("query[page]", page + "");
          body.put("query[per_page]", "20");
          if (flag == 1) {
               body.put("fields[block_accounts][introduction]", "true");
               body.put("fields[block_accounts][avatar]", "true");
          } else {
               body.put("fields[black_accounts][introduction]", "true");
               body.put("fields[black_accounts][avatar]", "true");
          }
          return body;
     }

     @Override
     public Type getParseRequestType() {
          return AccountBlackBean.class;
     }

     @Override
     public int getFragmentViewById() {
          return R.layout.fragment_discuss_single_list;
     }

     @Override
     public int getHttpRequestType() {
          // The list load uses the inherited HttpByGet type, while delete sends a POST carrying
          // _method=delete.
          return HttpByGet;
     }
}
