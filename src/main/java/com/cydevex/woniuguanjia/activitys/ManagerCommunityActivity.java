/*
 * Lists the communities the user may manage and, for a tapped one, offers a bottom sheet to manage
 * its lock or guard, or to hand over admin rights. Each onStart shows progress and asks
 * ManagerCommunityPresenter for the list, and networkSuccess rebuilds mListData from the response
 * and refreshes the adapter. A row tap records its index in mPosition and sets the community id on
 * the bound device, then opens the sheet. The sheet's buttons read mPosition, so they depend on
 * that tap having happened first. The lock and guard choices save the community's id, name and
 * dkey to preferences for the next page.
 */
package com.cydevex.woniuguanjia.activitys;

import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.CoreAccount;
import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.device.Community;
import com.cydevex.woniuguanjia.api.bean.community.ManagerCommunityPresenter;
import com.cydevex.woniuguanjia.api.bean.get.ResponseGetCommunityBean;
import com.cydevex.woniuguanjia.bean.base.BaseViewToolbar;
import com.cydevex.woniuguanjia.utils.Account;

import jake.yang.core.library.utils.log.CoreLogger;
import jake.yang.core.library.utils.preferences.CoreSP;
import jake.yang.core.library.utils.toast.CoreToast;

import java.util.ArrayList;

public class ManagerCommunityActivity extends BaseViewToolbar<ManagerCommunityPresenter>
  implements AdapterView.OnItemClickListener, View.OnClickListener {

  /**
   * Preference keys under which enterPager saves the chosen community for the lock or guard page.
   */
  public static final String PAGER_COMMUNITY_ID = "pager_community_id";
  public static final String PAGER_COMMUNITY_NAME = "pager_community_name";
  public static final String PAGER_COMMUNITY_DKEY = "pager_community_dkey";
  private TextView mTevTitle;
  private TextView mTevMoveAdmin;


  private ListView mListView;
  private AlertDialog mAlertDialog;
  private View mTevDialogClose;
  private View mTevLock;
  private View mTevGuard;
  /**
   * Shared by the adapter and the click handlers. Entries are rebuilt in place, so the adapter
   * keeps pointing at the same list.
   */
  private ArrayList<Community> mListData;
  private ManagerCommunityAdapter mAdapter;
  /**
   * Index of the last tapped row, read by the sheet's lock and guard buttons.
   */
  private int mPosition;

  @Override
  public int view() {
    return R.layout.activity_manager_community;
  }

  @Override
  public void clickToolbarLeft() {
    finish();
  }

  @Override
  public void initView() {
    mListView = find(R.id.livManagerCommunity);
    mListView.setOnItemClickListener(this);
    // The sheet is built once here and reused for every row tap.
    dialog();
  }

  @Override
  public void initData() {
    mListData = new ArrayList<>();
  }

  @Override
  protected void onStart() {
    // Runs on every return to the screen, so the list is fetched again after coming back from a
    // sub-page.
    super.onStart();
    showNetworkProgress();
    getPresenter().requestCommunity();
  }

  private void notifyData() {
    // The adapter is created on the first result and only notified afterwards, since it reads
    // mListData directly.
    if (mAdapter == null) {
      mAdapter = new ManagerCommunityAdapter();
      mListView.setAdapter(mAdapter);
    } else {
      mAdapter.notifyDataSetChanged();
    }
  }

  public void networkSuccess(ArrayList<ResponseGetCommunityBean.CommunityBean> list) {
    closeNetworkProgress();
    // Clearing first means a null or empty response leaves an empty list, plus a toast asking the
    // user to contact the community admin.
    mListData.clear();
    if (list != null && list.size() > 0) {
      for (ResponseGetCommunityBean.CommunityBean bean : list) {
        // The numeric id is stored as a string and parsed back with Integer.valueOf in onClick;
        // for example, id 12 becomes "12" and then 12 again.
        mListData.add(new Community(bean.name, String.valueOf(bean.id), bean.dkey));
      }
    } else {
      CoreToast.builder().show("请联系社区管理员添加社区权限！");
    }
    notifyData();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mPosition = position;
    Community community = mListData.get(position);
    // Sets the community on the bound device, which MoveAdminPasswordActivity reads when it
    // transfers community admin rights.
    Account.create().getBindDevice().setCommunity_id(community.communityId);
    mTevTitle.setText(community.communityName);
    showDialog();
  }

  private void dialog() {
    AlertDialog.Builder builder
      = new AlertDialog.Builder(this, jake.yang.core.library.R.style.Core_Theme_Dialog);
    View view = View.inflate(this, R.layout.dialog_community, null);
    mTevDialogClose = view.findViewById(R.id.tevDialogClose);
    mTevDialogClose.setOnClickListener(this);
    mTevLock = view.findViewById(R.id.tevLock);
    mTevLock.setOnClickListener(this);
    mTevGuard = view.findViewById(R.id.tevGuard);
    mTevGuard.setOnClickListener(this);

    mTevTitle = view.findViewById(R.id.tevTitle);
    mTevMoveAdmin = view.findViewById(R.id.tevMoveAdmin);
    mTevMoveAdmin.setOnClickListener(this);
    builder.setView(view);
    mAlertDialog = builder.create();
    Window window = mAlertDialog.getWindow();
    // getWindow can return null, so the animation is applied only when a window exists.
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.CENTER_VERTICAL;
      params.gravity = Gravity.BOTTOM;
      window.setWindowAnimations(R.style.Core_Theme_Animation_Up_From_Bottom);
    }
    // Tapping outside does not dismiss the sheet; only its buttons close it.
    mAlertDialog.setCanceledOnTouchOutside(false);
  }

  private void showDialog() {
    if (mAlertDialog != null && !mAlertDialog.isShowing()) mAlertDialog.show();
  }

  private void hiddenDialog() {
    if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.cancel();
  }

  /**
   * Detaches the sheet buttons' listeners. It is called from onDestroy so those views stop
   * referencing this activity.
   */
  private void initListener() {
    mTevDialogClose.setOnClickListener(null);
    mTevLock.setOnClickListener(null);
    mTevGuard.setOnClickListener(null);
    mTevMoveAdmin.setOnClickListener(null);
  }

  @Override
  public void onClick(View view) {
    // Every button closes the sheet first, including close itself, which needs nothing more.
    hiddenDialog();
    switch (view.getId()) {
      case R.id.tevDialogClose:// cancel

        break;
      case R.id.tevLock:// Lock
        Community commLock = mListData.get(mPosition);
        enterPager(0, Integer.valueOf(commLock.communityId), commLock.communityName, commLock.dkey);
        break;
      case R.id.tevGuard:// Guard
        Community data = mListData.get(mPosition);
        CoreLogger.e("communityId=" + data.communityId);
        CoreLogger.e("communityName=" + data.communityName);
        enterPager(1, Integer.valueOf(data.communityId), data.communityName, data.dkey);
        break;
      case R.id.tevMoveAdmin:
        // Clearing this flag makes the password page request a community admin transfer, and later
        // choose the community success page.
        CoreAccount.create().setMoveDoorAdmin(false);
        startPage(MoveAdminActivity.class, false);
        break;
    }
  }

  private void enterPager(int position, int communityId, String communityName, String deviceKey) {
    CoreSP.create().put(PAGER_COMMUNITY_ID, communityId);
    CoreSP.create().put(PAGER_COMMUNITY_NAME, communityName);
    CoreSP.create().put(PAGER_COMMUNITY_DKEY, deviceKey);
    // Position 0 opens the lock page, and any other value opens the Bluetooth key page.
    startPage(position == 0 ? UserAddCommunityActivity.class
      : AddCommunityBluetoothKeyActivity.class, false);

   
  }

  @Override
  public ManagerCommunityPresenter initPresenter() {
    return new ManagerCommunityPresenter(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    initListener();
    hiddenDialog();
  }

  @Override
  public String getToolbarText() {
    return "管理社区";
  }

  @Override
  public void onNetworkOver(boolean success) {

  }

  private class ManagerCommunityAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return mListData.size();
    }

    @Override
    public Object getItem(int position) {
      return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Standard row recycling: a new row stores its Holder as a tag and reused rows read it back,
     * so findViewById runs once per row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder;
      if (convertView == null) {
        holder = new Holder();
        convertView = View.inflate(parent.getContext(), R.layout.item_manager_community, null);
        holder.tevName = convertView.findViewById(R.id.tevName);
        convertView.setTag(holder);
      } else {
        holder = (Holder) convertView.getTag();
      }
      holder.tevName.setText(mListData.get(position).communityName);
      return convertView;
    }

  }

  private static class Holder {
    public TextView tevName;

  }
}
