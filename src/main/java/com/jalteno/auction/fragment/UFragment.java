/*
 * Abstract base fragment for the app's screens. In onCreate it resolves the user's display name
 * and account id and binds LocalService; when the connection arrives, it installs the listener the
 * subclass returns from getListener, and onDestroy clears that listener and unbinds. onStart and
 * onStop mark the subclass's chat session as active or inactive in the NIM message service. Attach
 * and detach keep the host UFragmentActivity's fragment count in step. Helpers cover back
 * navigation, opening the transaction confirmation screen, and building IM messages that are
 * handed to the subclass's sendMessage.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.UFragmentActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;

import org.json.JSONException;

/**
 * 重写生命周期的方法,省得麻烦
 * 
 */
public abstract class UFragment extends Fragment implements AuctionConstants {
	/**
	 * Intent extra and argument keys; gotoConfirmTransaction passes the transaction id under
	 * TRANSACTION_ID.
	 */
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String CHAT_NAME = "chat_name";
	public static final String CHAT_CONTENT = "chat_content";
	public static final String FROM_OTHERS = "fromOthers";
	public static final String FAVORITE_URL = "favoriteUrl";

	/**
	 * Set in onAttach and cleared in onDetach; read through isAttached().
	 */
	private boolean isAttached = false;

	protected static final String TAG = "test";
	protected String myName;
	protected String myAccid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display name falls back to the uid when the nickname is null or empty, so an empty
		// nickname gives myName equal to myAccid.
		if (Account.INSTANCE.getNick_name() == null
				|| Account.INSTANCE.getNick_name().isEmpty()) {
			myName = Account.INSTANCE.getUid();
		} else {
			myName = Account.INSTANCE.getNick_name();
		}
		myAccid = Account.INSTANCE.getUid();
		
		// BIND_AUTO_CREATE starts the service if it is not already running. This bind is paired
		// with the unbindService call in onDestroy.
		getActivity().bindService(new Intent(getActivity(), LocalService.class), conn, Activity.BIND_AUTO_CREATE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// mService is still null if the connection never completed, so the listener is only
		// cleared when a service is held.
		if (mService != null) {
			mService.setOnPushMessageListener(null);
		}
		getActivity().unbindService(conn);
		mService = null;

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marks this fragment's chat as the active session while it is visible; onStop resets it
		// to no account with SessionTypeEnum.None.
		NIMClient.getService(MsgService.class).setChattingAccount(getChatId(),
				getChatType());
	}

	@Override
	public void onStop() {
		NIMClient.getService(MsgService.class).setChattingAccount(
				MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assumes the host is a UFragmentActivity; onDetach decrements the same counter.
		isAttached = true;
		((UFragmentActivity)activity).mFragmentCache.incFragmentCount();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttached = false;
		((UFragmentActivity)getActivity()).mFragmentCache.decFragmentCount();
	}

	/**
	 * 子类如果需要监听消息广播，必须实现此方法
	 */
	protected abstract LocalService.OnPushMessageListener getListener();

	protected boolean isAttached() {
		return isAttached;
	}

	protected void goBack() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Pops the fragment back stack when it has entries; otherwise it closes the whole
		// activity.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(false);
	}

	@Override
	public void onPause() {
		// Cancels network requests tied to this fragment before it pauses, so their callbacks do
		// not run against a paused screen.
		NetworkUtils.getInstance().cancleAll(this);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void setTitle(CharSequence title) {
		getActivity().setTitle(title);
	}

	/**
	 * 跳转到另外一个Fragment
	 * 
	 * @param addToBackStack
	 *            是否把当前的压入堆栈
	 */
	protected void gotoFragment(Class fragmentClazz, Bundle args,
			boolean addToBackStack) {
		((UFragmentActivity) getActivity()).gotoFragment(fragmentClazz, args,
				addToBackStack);
	}

	protected final void gotoConfirmTransaction(String id) {
		try {
			// Looks up a stored message of type 104 for this account and transaction; if none
			// exists, the user is told the order is already paid and nothing opens.
			if (AuctionMessageManager.INSTANCE.findMessage(
					Account.INSTANCE.getInfo(), 104, id) == null) {
				ToastUtil.showToast(getActivity(),
						R.string.transaction_good_has_payed);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException aborts, while an SQLException is only logged and the confirmation
			// screen still opens.
			return;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(getActivity(), TransactionConfirmActivity.class);
		intent.putExtra(TRANSACTION_ID, id);
		startActivity(intent);
	}

	/**
	 * 本地服务
	 */
	protected LocalService mService;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		  mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		  // The binder must be a LocalService.MyBinder. The listener is fetched from getListener
		  // at connection time, not earlier.
		  mService = ((LocalService.MyBinder) service).getService();
		  mService.setOnPushMessageListener(getListener());
		}
	};

  /**
   * A soft reference keeps the handler from holding the fragment strongly. Messages are dropped
   * once the fragment is collected or detached.
   */
  public static class MyHandler extends Handler {
      private SoftReference<UFragment> mRef;
      public MyHandler(UFragment fragment) {
          this.mRef = new SoftReference<UFragment>(fragment);
      }

      @Override
      public void handleMessage(Message msg) {
          UFragment fragment = mRef.get();
          if (fragment != null && !fragment.isDetached()) {
              fragment.onHandleMessage(msg);
              super.handleMessage(msg);
          }
      }
  }
 
  /**
   * 在这里处理Message，其他地方千万不要用handle
   */
  protected void onHandleMessage(Message message) {
  }
	
  /**
   * Together with getChatType, supplies the session that onStart marks as active.
   */
  abstract String getChatId();
	
  abstract SessionTypeEnum getChatType();
  
  protected void sendTextMessage(String accid, SessionTypeEnum type, String text) {
  	// Each send helper only builds the message with MessageBuilder; delivery is left to the
  	// subclass's sendMessage.
  	IMMessage message = MessageBuilder.createTextMessage(accid, type, text);
  	sendMessage(message);
	}
	
	protected void sendImageMessage(String accid, SessionTypeEnum type, File file, boolean isOrg) {
		// Image and file messages use the file's own name as the display name.
		IMMessage message = MessageBuilder.createImageMessage(accid, type, file, file.getName());
		sendMessage(message);
	}
	
	protected void sendAudioMessage(String accid, SessionTypeEnum type, File file, long time) {
		// The audio message carries the caller-supplied duration with the file.
		IMMessage message = MessageBuilder.createAudioMessage(accid, type, file, time);
		sendMessage(message);
	}
	
	protected void sendFileMessage(String accid, SessionTypeEnum type, File file) {
		IMMessage message = MessageBuilder.createFileMessage(accid, type, file, file.getName());
		sendMessage(message);
	}
	
	/**
	 * All four send helpers pass their messages here, so subclasses decide how and where they are
	 * sent.
	 */
	protected abstract void sendMessage(IMMessage message);

}
