/*
 * Lets the user choose contacts and returns the chosen users to the caller. onCreate either opens
 * a cached colleague group straight away or loads the organization from the server in a background
 * task. That task builds a root group of sub-groups and users, which is then shown as a detail
 * fragment. setChooseResult packs the chosen users into the activity result under "users". A
 * loading dialog covers the background load, and onDestroy cancels the task and dismisses the
 * dialog.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bj8z.parent.R;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.Organization;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.view.fragment.ContactFragmentManager;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择联系人Activity
 */
public class ShareToContactsActivity extends BaseActivity {

  private View root;
  
  private List<ContactGroup> groupList;

  private String groupName = "";

  private LoadingDialog dialogLoading;

  /**
   * Only one load is referenced at a time. loadContacts cancels a running one before replacing it.
   */
  private BaseTask<Void, ContactGroup> getColleagueTask;  

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_container);
    root = findViewById(R.id.fragment_container);
    root.setBackgroundColor(getResources().getColor(R.color.white));
    // The name given to the root group that loadContacts builds, and to its teacher sub-group.
    groupName = AppContext.getInstance().getString(R.string.friends_colleagoe);
    dialogLoading = new LoadingDialog(this);
    // A cached list is used as is: teachers open the group at index 1, others load the organization.
    // With fewer than two groups the organization is loaded instead.
    groupList = AppContext.getInstance().getGroupList();
    if (CollectionUtils.isEmpty(groupList)) {
      loadContacts();
    } else {
      ContactItem me = AppContext.getInstance().getHost();
      if (me.isTeacher() && groupList.size() > 1) {
        ContactGroup colleague = groupList.get(1);
        toColleagueFragment(colleague);
      } else {
        loadContacts();
      }
    }
  }
  
  /**
   * A leaf group opens at level 0 and any other group at level 1. UIhelper pushes the resulting
   * fragment onto this activity's stack.
   */
  private void toColleagueFragment(ContactGroup colleague) {
    ContactFragmentManager.BaseDetailFragment f = (ContactFragmentManager.BaseDetailFragment) ContactFragmentManager.createFragmentByLevel(
        colleague.isLeaf() ? 0 : 1, colleague, null, true);
    UIhelper.addFragmentToStack(this, f);
  }
  
  /**
   * Only sets the result and leaves the activity open. The list is stored under the key "users".
   */
  public void setChooseResult(ArrayList<User> users) {
    //设置结果
    Intent data = new Intent();
    data.putExtra("users", users);
    setResult(RESULT_OK, data);
  }
  
  private void loadContacts() {
    showLoadingDialog();
    // Cancels an earlier load that is still running before the field points to the new task.
    if (null != getColleagueTask && getColleagueTask.getStatus() == AsyncTask.Status.RUNNING) {
      getColleagueTask.cancel(true);
    }
    getColleagueTask = new BaseTask<Void, ContactGroup>() {
      @Override
      protected ContactGroup doInBackground(Void... params) {
        // A fresh root is built on every load and filled from the organization JSON parsed with
        // Gson.
        ContactGroup group = new ContactGroup();
        group.setName(groupName);
        try {
          GroupApiImpl service = new GroupApiImpl();
          String json = service.getOrganization();
          Organization result = new Gson().fromJson(json,Organization.class);
          // In a tree, each entry becomes either a User with copied name and ids, or a group
          // reparented under the new root.
          if (result.isTree()) {// 树形结构
            List<ContactGroup> tempGroupList = new ArrayList<>();
            List<User> tempUserList = new ArrayList<>();
            for (ContactGroup item : result.getList()) {
              if (item.isUser()) {
                User user = new User();
                user.setName(item.getName());
                user.setUserId(item.getId());
                user.setPlatuserid(item.getPlatuserid());
                tempUserList.add(user);
              } else {
                item.setParent(group);
                item.setParentId(group.getId());
                tempGroupList.add(item);
              }
            }
            // If the root already has children, the loaded groups go in front of them; otherwise
            // they become its only children. Users are handled the same way but appended after any
            // existing ones.
            List<ContactGroup> children = group.getChilds();
            if (children == null) {
              children = new ArrayList<>();
              group.setChilds(children);
              children.addAll(tempGroupList);
            } else {
              children.addAll(0, tempGroupList);
            }
            List<User> userList = group.getList();
            if (userList == null) {
              group.setList(tempUserList);
            } else {
              userList.addAll(tempUserList);
            }
          } else {
            // Outside a tree only the teacher list is used. It becomes the root's own list when
            // the root is a leaf, or otherwise goes into a child group that has the same name.
            if (group.isLeaf()) {
              group.setList(result.getTeacher());
            } else {
              ContactGroup newGroup = new ContactGroup(groupName);
              newGroup.setList(result.getTeacher());
              group.addChild(newGroup);
            }
          }
        } catch (Exception e) {
          publishProgress(new AlbumConnectException(e.getMessage()));
          e.printStackTrace();
        }
        return group;
      }
    };
    getColleagueTask.setTaskListener(new BaseTask.TaskListener<ContactGroup>() {
      @Override
      public void onSucess(ContactGroup result) {
        hideLoadingDialog();
        toColleagueFragment(result);
      }
      
      @Override
      public void onFailed(AlbumConnectException exception) {
        hideLoadingDialog();
        FoxToast.showWarning(getApplicationContext(), R.string.ex_login_failed_server_not_response, 0);
      }
    });
    getColleagueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity and still passes the key on to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  protected void onDestroy() {
    // Cancels any load, even one already finished, and closes the dialog before the activity goes
    // away.
    if (null != getColleagueTask) {
      getColleagueTask.cancel(true);
    }
    if (null != dialogLoading) {
      dialogLoading.dismiss();
    }
    super.onDestroy();
  }

  private void showLoadingDialog() {
    if (null != dialogLoading) {
      dialogLoading.show();
    }
  }
  
  /**
   * Uses hide rather than dismiss, so the same dialog can be shown again on a later load.
   */
  private void hideLoadingDialog() {
    if (null != dialogLoading) {
      dialogLoading.hide();
    }
  }
}
