/*
 * Turns incoming auction, trade, payment, friend and group notices, given as a numeric type code
 * plus JSON text, into AccountMessage records for the current account. Each create method parses
 * the JSON and looks for a stored record to reuse, by key and sometimes by type or extra. It then
 * fills in the title, content, image, key, extra and time. Most create methods save through
 * putMessage, which reports the result to the single registered MessageChangedListener; the two
 * verification-request builders save directly through DatabaseUtils and skip the listener. The
 * private helpers getTitle, getContent, getFavicon, getName, getDescription and getExtraInfo map a
 * type code and a JSON object to stored fields, so the object passed in must carry the fields that
 * the type's case reads.
 */
package com.jalteno.auction.model;

import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;
import com.jalteno.auction.database.AccountInfo;
import com.jalteno.auction.database.AccountMessage;
import com.jalteno.auction.database.DatabaseUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type codes fall in ranges: 100 to 135 for trade, deposit and group notices, 200 to 203 for
 * verification, the 300s for live auction events and 401 for group changes. The switches below map
 * only some of these codes, and every other code gets the default title or content.
 */
public enum AuctionMessageManager {
	
	/**
	 * The enum has one constant, so INSTANCE is the only manager and its listener field is shared
	 * by all callers.
	 */
	INSTANCE;
	
	/**
	 * 拍品速递即将开拍
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD = 100;	
	
	/**
	 * 拍卖会即将开始
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GROUP = 101;
	
	/**
	 * 发货提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_SELLER_ALERT_SEND = 102;
	
	/**
	 * 延长收货时间
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_DELAY = 103;
	
	/**
	 * 买家已成功拍得拍品，请及时去付款，只有竞拍成功这个消息是包含拍品信息
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY = 104;
	
	/**
	 * 成功竞拍提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_HAS_AUCTIONED = 105;
	
	/**
	 * 同意取消订单
	 */
	public static final int MESSAGE_AUCTION_TYPE_ORDER_CANCEL = 106;
	
	/**
	 * 已付款提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED = 107;
	
	
	/**
	 * 已发货提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BUYER_GOOD_SEND = 108;
	
	/**
	 * 已收货提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_SUCCESS = 109;
	
	/**
	 * 退款提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_REFUND_APPLY = 110;
	
	/**
	 * 已退款提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED = 111;
	
	/**
	 * 拒绝退款提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_REFUSED = 112;
	
	/**
	 * 系统确认收货
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM = 113;
	
	/**
	 * 系统自动退款
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND = 114;
	
	/**
	 * 系统关闭交易 
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN = 115;
	
	/**
	 * 拍卖会关闭提醒
	 */
	public static final int MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED = 116;
	
	
	/**
	 * 任命群管员
	 */
	public static final int MESSAGE_SET_GROUP_ADMINISTRATOR = 117;
	
	/**
	 * 取消群管员任命
	 */
	public static final int MESSAGE_REMOVE_GROUP_ADMINISTRATOR = 118;
		
	/**
	 * 群踢人
	 */
	public static final int MESSAGE_GROUP_KICKED_OUT = 120;
	
	
	/**
	 * 充值成功
	 */
	public static final int MESSAGE_CHECK_IN_SUCCESS = 121;
	
	/**
	 * 提现成功
	 */
	public static final int MESSAGE_CHECK_OUT_SUCCESS = 122;
	
	/**
	 * 提现失败
	 */
	public static final int MESSAGE_CHECK_OUT_FAIL = 123;
	
	/**
	 * 拒绝取消交易
	 */
	public static final int MESSAGE_REFUSE_CANCEL_TRANSACTION = 124;
	
	/**
	 * 请求取消订单
	 */
	public static final int MESSAGE_REQUEST_CANCEL_TRANSACTION = 125;
	
	/**
	 * 保证金退款成功
	 */
	public static final int MESSAGE_DEPOSIT_REFUND_REMIND = 126;
	
	/**
	 * 专拍佣金折扣提醒
	 */
	public static final int MESSAGE_COMMISSION_DISCOUNT_REMIND = 127;
	
	/**
	 * 保证金扣除提醒
	 */
	public static final int MESSAGE_DEPOSIT_DEDUCT_REMIND = 128;
	
	/**
	 * 卖家保证金没收提醒
	 */
	public static final int MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_SELLER_REMIND = 129;
	
	/**
	 * 买家保证金没收提醒
	 */
	public static final int MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_BUYER_REMIND = 130;
	
	/**
	 * 拍卖会保证金没收提醒（卖家）
	 */
	public static final int MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_SELLER_REMIND = 131;

	/**
	 * 拍卖会保证金没收提醒（买家）
	 */
	public static final int MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_BUYER_REMIND = 132;
	
	/**
	 * 拍品保证金退款
	 */
	public static final int MESSAGE_AUCTION_DEPOSIT_REFUND = 133;
	
	/**
	 * 拍品保证金余额现金
	 */
	public static final int MESSAGE_AUCTION_DEPOSIT_BALANCE = 134;
	
	/**
	 * 委托竞价
	 */
	public static final int MESSAGE_AUCTION_ENTRUST_BEYOND = 135;
	
	
	/**
	 * 验证消息开始位置
	 */
	public static final int MESSAGE_VERIFY_TYPE_ADD_FRIEND = 200;
	
	/**
	 * Verification codes for group applications and group invitations; getTitle and getContent
	 * handle them together with 200.
	 */
	public static final int MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP = 201;
    
	public static final int MESSAGE_VERIFY_TYPE_ADD_IN_GROUP = 202;
    
    /**
     * 好友添加成功
     */
    public static final int MESSAGE_VERIFY_TYPE_ADD_FRIEND_SUCCESS = 203;
	
    
    
    
    /**
     * 拍卖会倒计时提醒
     */
    public static final int MESSAGE_AUCTION_GOOD_COUNT_DOWN = 305;
    
    /**
     * 管理员撤销出价
     */
    public static final int MESSAGE_AUCTION_ADMIN_REVOKE_BID = 307;
    
    /**
     * 拍品重新上拍
     */
    public static final int MESSAGE_ADMIN_RE_AUCTION_GOOD = 316;
    
    
    public static final int MESSAGE_AUCTION_APP_COMMIT_PRICE = 312;
    
    public static final int MESSAGE_AUCTION_WEB_COMMIT_PRICE = 314;
	
	
	/**
	 * 拍卖会开始位置
	 */
	public static final int MESSAGE_AUCTION_GOOD_START = 300;
	
	/**
	 * The live auction event codes are not declared in numeric order (315 sits between 303 and
	 * 304), so check the numbers themselves before adding a new code.
	 */
	public static final int MESSAGE_AUCTION_GOOD_UPDATE_PRICE = 301;
	
	public static final int MESSAGE_AUCTION_GOOD_SUCCESS = 302;
	
	public static final int MESSAGE_AUCTION_GOOD_NO_BUYER = 303;
	
	public static final int MESSAGE_AUCTION_GOOD_GROUP_START = 304;
	
	public static final int MESSAGE_AUCTION_GOOD_WILL_END = 315;
	
	
	public static final int MESSAGE_AUCTION_GOOD_GROUP_END = 306;
	
	
	public static final int MESSAGE_AUCTION_GOOD_GROUP_GO_ON = 308;
	
	public static final int MESSAGE_AUCTION_GOOD_GROUP_PAUSE = 310;
	
    public static final int TYPE_POST_BID_FROM_ENTRUST = 317;
    
    public static final int MESSAGE_POST_ENTRUST_FIRST_GROUP = 319;

	/**
	 * 群变更开始位置
	 */
	public static final int MESSAGE_GROUP_CONFIG_CHANGED = 401;

	/**
	 * Maximum number of description characters shown in message text; a 7-character description
	 * keeps its first 5 characters plus "...". It is used by getDescription and
	 * changeMessageStateToPayed.
	 */
	private static final int MAX_DES_LENTH = 5;


	/**
	 * The only listener. setOnMessageUpdateListener replaces it and null turns notifications off;
	 * putMessage and removeMessageByContact call it synchronously after their database call.
	 */
	private MessageChangedListener mListener;

	/**
	 * @return 0 新建, 1 更新, -1 未保存
	 */
	public int putMessage(AccountMessage message){
		// A null message is rejected before any account is set and is reported as -1.
		if(message == null)
			return -1;
		int res = -1;
		// Each saved message is stamped here with the current account, overwriting any account
		// already set, so callers need not set it themselves.
		message.setAccount(Account.INSTANCE.getInfo());
		try {
			// ORMLite's CreateOrUpdateStatus tells whether a row was inserted or an existing row
			// changed. If neither flag is set, res stays -1 and no listener is called.
			Dao.CreateOrUpdateStatus status = DatabaseUtils.createOrUpdateMessage(message);
			if(status.isCreated()){
				res = 0;
				if(mListener != null)
					mListener.onMessageCreate(message);
			}
			else if(status.isUpdated()){
				res = 1;
				if(mListener != null)
					mListener.onMessageUpdate(message);
			}
		} catch (SQLException e) {
			// Database and Gson parse failures are only printed; the caller sees nothing but the
			// -1 result.
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void setOnMessageUpdateListener(MessageChangedListener listener){
		mListener = listener;
	}
	
	/**
	 * Deletes by type and key for the current account. Failures are only printed, and unlike
	 * removeMessageByContact this does not notify the listener.
	 */
	public void removeMessage(int type, String id){
		try {
			DatabaseUtils.deleteMessage(Account.INSTANCE.getInfo(), type, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns the row count reported by the delete, or 0 when contactId is null or the delete
	 * fails. For a one-to-one contact it deletes type MESSAGE_VERIFY_TYPE_ADD_FRIEND + 3, which is
	 * 203, keyed by the contact id. For a group it deletes by key alone, with no type passed.
	 */
	public int removeMessageByContact(AccountInfo info, String contactId, boolean isP2P){
		int num = 0;
		try {
			if(contactId != null) {
				if(isP2P)
					num = DatabaseUtils.deleteMessage(info, MESSAGE_VERIFY_TYPE_ADD_FRIEND + 3,  contactId);
				else
					num = DatabaseUtils.deleteMessageByKey(info, contactId);
				// The listener hears of a delete whenever the call succeeds, even if 0 rows were
				// removed. A null contactId skips both the delete and the notification.
				if(mListener != null)
					mListener.onMesssageDelete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Counts by loading the current account's whole message list, so the cost grows with the
	 * number of stored messages; SQLException goes to the caller.
	 */
	public int getSize() throws SQLException{
		List<AccountMessage> list = DatabaseUtils.getMessages(Account.INSTANCE.getInfo());
		return list.size();
	}

	public AccountMessage findMessage(AccountInfo info, int type, String id) throws JSONException, SQLException{
		// Type 0 or a null id returns null without a query.
		if(type == 0 || id == null)
			return null;
		return DatabaseUtils.findMessage(info, type, id);
	}

	public AccountMessage findMessageByKey(AccountInfo info, String id) throws JSONException, SQLException{
		// A null key returns null. Otherwise no type is passed, so a message of any type with this
		// key can be returned.
		if(id == null)
			return null;
		return DatabaseUtils.findMessageByKey(info, id);
	}


	/**
	 * Callback for changes made through this manager. Create and update carry the saved message,
	 * but delete carries nothing, so a listener must reload to learn what was removed.
	 */
	public interface MessageChangedListener{
		public void onMessageCreate(AccountMessage message);
		public void onMessageUpdate(AccountMessage message);
		public void onMesssageDelete();
	}

	/**
	 * Maps a type code to the list title. Unmapped codes, such as 123 and 129 to 135, keep the
	 * default title; createAccountMessage writes titles for those types itself.
	 */
	private String getTitle(int type){
		String title = "未知消息";
		switch(type){
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD:
			title = "拍品开拍提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GROUP:
			title = "拍卖会开拍提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_ALERT_SEND:
			title = "发货提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_DELAY:
			title = "延长收货提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY:
			title = "付款提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_HAS_AUCTIONED:
			title = "成功竞拍提醒";
			break;
		case MESSAGE_AUCTION_TYPE_ORDER_CANCEL: 
			title = "同意取消订单提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED: 
			title = "已付款提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_GOOD_SEND: 
			title = "已发货提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_SUCCESS: 
			title = "已收货提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_REFUND_APPLY: 
			title = "退款提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED: 
			title = "已退款提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_REFUSED: 
			title = "拒绝退款提醒";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM: 
			title = "系统确认收货";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND: 
			title = "系统自动退款";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN: 
			title = "系统自动关闭订单";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED: 
			title = "拍卖会关闭提醒";
			break;
		case MESSAGE_VERIFY_TYPE_ADD_FRIEND: 
		// The three verification codes share one title.
		case MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP: case MESSAGE_VERIFY_TYPE_ADD_IN_GROUP:
			title = "验证消息";
			break;
		case MESSAGE_CHECK_IN_SUCCESS:
			title = "充值成功";
			break;
		case MESSAGE_CHECK_OUT_SUCCESS:
			title = "提现成功";
			break;
		case MESSAGE_REFUSE_CANCEL_TRANSACTION: 
			title = "拒绝取消订单提醒";
			break;
		case MESSAGE_REQUEST_CANCEL_TRANSACTION: 
			title = "请求取消订单提醒";
			break;
		case MESSAGE_DEPOSIT_REFUND_REMIND:
			title = "保证金退回成功";
			break;
		case MESSAGE_COMMISSION_DISCOUNT_REMIND:
			title = "专拍佣金折扣提醒";
			break;
		case MESSAGE_DEPOSIT_DEDUCT_REMIND:
			title = "保证金扣除提醒";
			break;
			
		}
		return title;
	}

	/**
	 * Builds the body text from whatever object the caller passes, and its shape differs by
	 * caller: remind messages pass the inner auction_good or auction object, close messages the
	 * whole message, and trade messages the transaction object. A missing required field throws
	 * JSONException, which each caller catches to use a fallback text. Unmapped types return the
	 * default.
	 */
	private String getContent(int type, JSONObject transaction) throws JSONException{
		String  content = "未知内容";
		switch(type){
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD: {
			// The group is looked up from the lot's tid. If no contact is found, the text uses a
			// generic prefix instead of a group name.
			Contact contact = ContactManager.INSTANCE.getContact(Account.INSTANCE.getInfo() ,transaction.getString("tid"), Contact.Type.GROUP);
			String name = "您关注的";
			if(contact != null)
				name = contact.getName() + "的";

			String order = "";
			// A missing auctionOrder is tolerated and leaves the order part empty; an auctionOrder
			// of 12 gives "第12号".
			try {
				order = "第" + transaction.get("auctionOrder") + "号";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			content =  name + order + "拍品即将开拍！";
		}
		break;		
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GROUP: 
			// For remind messages this object is the auction, which carries its group's name.
			content = transaction.getJSONObject("group").getString("name") +" 的拍卖会即将开始啦！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY: {
			// getInt throws if is_private is absent. A value of 1 names the seller from the seller
			// object; any other value uses the shortened lot description instead.
			int isPrivate = transaction.getInt("is_private");
			if(isPrivate == 1) {
				String seller = transaction.getJSONObject("seller").getString("nick_name");
				content = seller + "已给你发起交易，请及时去付款！";
			} else
				content = "您已成功拍得" + getDescription(transaction) + "，请及时去付款！";
		}
		break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_HAS_AUCTIONED:
			content = "买家 " + transaction.getJSONObject("buyer").getString("nick_name") + " 已经成功拍下 " + getDescription(transaction);
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_ALERT_SEND:
			content = "买家 " + getName(transaction, false) + " 提醒您及时发货！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_DELAY:
			content = "买家 " + getName(transaction, false) + " 延长了收货时间";
			break;
		case MESSAGE_AUCTION_TYPE_ORDER_CANCEL: {
			
			String user = "";
			// Names the other party: if the current user is the buyer, the seller's nick name is
			// shown, otherwise the buyer's. The refuse-cancel and request-cancel cases below use
			// the same rule.
			if(transaction.getJSONObject("buyer").getString("accid").equals(Account.INSTANCE.getUid()))//对方取消订单
				user = transaction.getJSONObject("seller").getString("nick_name");
			else 
				user = transaction.getJSONObject("buyer").getString("nick_name");
			content = user + "已同意取消订单！";
		}
		break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED:
			content = "买家 " + getName(transaction, false) + " 已经付款成功！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_GOOD_SEND:
			content = "您的拍品卖家" + getName(transaction, true) + "已发货！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_SUCCESS:
			content = "买家 " + getName(transaction, false) + " 已经确认收货！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_REFUND_APPLY:
			content = "买家 " + getName(transaction, false) + " 申请退款！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED:
			content = "卖家" + getName(transaction, true) + "已经同意您的退款！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_REFUSED:
			content = "卖家" + getName(transaction, true) + "拒绝您的退款！";
			break;
		case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM:{
			String buyerId = transaction.getJSONObject("buyer").getString("accid");
			// The wording depends on whether the current user is the buyer; any other user gets
			// the seller wording. The auto-refund and auto-shut-down cases make the same choice.
			if(Account.INSTANCE.getUid().equals(buyerId))
				content = "您购买的拍品 " + getDescription(transaction) + " 已经自动确认收货！";
			else
				content = "您卖出的拍品 " + getDescription(transaction) + " 已经自动确认收货！";
		}
		break;
		case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND:
		{
			String buyerId = transaction.getJSONObject("buyer").getString("accid");
			if(Account.INSTANCE.getUid().equals(buyerId))
				content = "您购买的拍品 " + getDescription(transaction) + " 已经自动退款给您！";
			else
				content = "您卖出的拍品 " + getDescription(transaction) + " 已经自动退款给买家 " + transaction.getJSONObject("buyer").getString("nick_name");
		}
		break;
		case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN:
		{
			String buyerId = transaction.getJSONObject("buyer").getString("accid");
			if(Account.INSTANCE.getUid().equals(buyerId))
				content = "您拍下的的拍品 " + getDescription(transaction) + " 订单已经自动关闭！";
			else
				content = "您卖出的拍品 " + getDescription(transaction) + " 已经自动关闭！";
		}
		break;
		case MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED:
			// Close messages pass the whole message, so the group is reached through the auction
			// object.
			content = transaction.getJSONObject("auction").getJSONObject("group").getString("name") +"的拍卖会已经自动关闭！";
			break;
		case MESSAGE_VERIFY_TYPE_ADD_FRIEND: 
		case MESSAGE_VERIFY_TYPE_APPLY_FOR_GROUP: case MESSAGE_VERIFY_TYPE_ADD_IN_GROUP:
			content = "验证消息";
			break;
		case MESSAGE_REFUSE_CANCEL_TRANSACTION:
		{
			String user = "";
			if(transaction.getJSONObject("buyer").getString("accid").equals(Account.INSTANCE.getUid()))//对方拒绝取消订单
				user = transaction.getJSONObject("seller").getString("nick_name");
			else 
				user = transaction.getJSONObject("buyer").getString("nick_name");
			content = user + "拒绝取消订单！";
		}
		break;
		case MESSAGE_REQUEST_CANCEL_TRANSACTION:
		{
			String user = "";
			if(transaction.getJSONObject("buyer").getString("accid").equals(Account.INSTANCE.getUid()))//对方申请撤单
				user = transaction.getJSONObject("seller").getString("nick_name");
			else 
				user = transaction.getJSONObject("buyer").getString("nick_name");
			content = user + "申请取消订单！";
		}
		break;
		case MESSAGE_DEPOSIT_REFUND_REMIND:
			// These two types get an empty body here; for 127, createAccountMessage writes its own
			// text.
			content = "";
			break;
		case MESSAGE_COMMISSION_DISCOUNT_REMIND:
			content = "";
			break;
		case MESSAGE_DEPOSIT_DEDUCT_REMIND:
			// optString falls back to an empty body when msg is absent, so this case cannot throw.
			content = transaction.optString("msg", "");
			break;
	}
return content;
	}

/**
 * Reads the lot description from auctionGood and cuts it to MAX_DES_LENTH characters plus "...". A
 * 5-character description comes back unchanged; a 6-character one becomes 5 characters plus the
 * suffix.
 */
private String  getDescription(JSONObject transaction) throws JSONException{
	String des = transaction.getJSONObject("auctionGood").getString("description");
	if(des.length() > MAX_DES_LENTH)
		des = des.substring(0, MAX_DES_LENTH) + "...";
	return des;
}

/**
 * Picks the image from the object the caller passes; unmapped types return null and the message
 * gets no image. The create methods do not catch failures here, so a missing image field aborts
 * the whole create call.
 */
private String getFavicon(int type, JSONObject message) throws JSONException{
	String  icon = null;
	switch (type) {
	case MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD: 
		// Lot reminders use the first URL in the favicon_url array; an empty array throws
		// JSONException.
		icon = message.getJSONObject("auction_good").getJSONArray("favicon_url").getString(0);
		break;
	case MESSAGE_AUCTION_TYPE_FOR_MEMBER_AUCTION_CLOSED:
	case MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GROUP:
		// Both auction-level types read the group icon through the auction object.
		icon = message.getJSONObject("auction").getJSONObject("group").getString("favicon_url");
		break;
	case MESSAGE_AUCTION_TYPE_FOR_SELLER_ALERT_SEND:
	case MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_DELAY:
	case MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY:
	case MESSAGE_AUCTION_TYPE_FOR_SELLER_GOOD_HAS_AUCTIONED:
	case MESSAGE_AUCTION_TYPE_ORDER_CANCEL: 
	case MESSAGE_AUCTION_TYPE_FOR_SELLER_ORDER_PAYED:
	case MESSAGE_AUCTION_TYPE_FOR_BUYER_GOOD_SEND:
	case MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_SUCCESS:
	case MESSAGE_AUCTION_TYPE_FOR_SELLER_TRANSACTION_REFUND_APPLY:
	case MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_APPROVED:
	case MESSAGE_AUCTION_TYPE_FOR_BUYER_REFUND_REFUSED:
	case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_CONFIRM:
	case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_REFUND:
	case MESSAGE_AUCTION_TYPE_FOR_BOTH_SYSTEM_AUTO_SHUT_DOWN:	
	case MESSAGE_REFUSE_CANCEL_TRANSACTION: 
	case MESSAGE_REQUEST_CANCEL_TRANSACTION:
		// Trade types delegate to the one-argument overload, which reads auctionGood's
		// favicon_url.
		icon = getFavicon(message);
		break;				
	}
	return icon;
}

private String getName(JSONObject transaction, boolean isSeller) throws JSONException{
	// On the seller path, a missing seller object gives an empty name and a missing nick_name
	// gives optString's default. The buyer path requires both buyer and nick_name.
	return isSeller?(transaction.has("seller")?transaction.getJSONObject("seller").optString("nick_name"): ""):transaction.getJSONObject("buyer").getString("nick_name");
}

private String getFavicon(JSONObject transaction) throws JSONException{
	return transaction.getJSONObject("auctionGood").getString("favicon_url");
}

/**
 * Payment-due messages (104) store the whole auctionGood JSON as extra, which
 * changeMessageStateToPayed later parses for the description. Every other type stores the buyer's
 * accid.
 */
private String getExtraInfo(int type, JSONObject transaction) throws JSONException{
	String extra = null;
	if(type != MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY)
		extra = transaction.getJSONObject("buyer").getString("accid");
	else
		extra = transaction.getJSONObject("auctionGood").toString();
	return extra;
}

/**
 * Handles account-level notices keyed by their timestamp string. If a message with that key
 * already exists, it is returned as is, without being changed or saved, so a repeated notice does
 * nothing.
 */
public AccountMessage createAccountMessage(int type, String json) throws JSONException{
	JSONObject contentJson = new JSONObject(json);
	// A missing timestamp gives the key "0" here, but getLong further down still requires the
	// field and throws.
	String key = contentJson.optString("timestamp", "0");
	try {
		AccountMessage temp = findMessageByKey(Account.INSTANCE.getInfo(), key);
		if(temp != null)
			return temp;
	} catch (Exception e1) {
		e1.printStackTrace();
	}

	AccountMessage message = new AccountMessage();
	if(type == MESSAGE_CHECK_OUT_SUCCESS) {
		String count = contentJson.optString("withdraw_amount");
		String card = contentJson.optString("card_number");
		// Keeps only the last four characters of the card number. A card_number shorter than four
		// characters makes substring throw StringIndexOutOfBoundsException out of this method.
		card = card.substring(card.length() - 4);
		message.setTitle("提现成功");
		message.setContent("成功提现" + count + "元到尾号为" + card + "的账户");
	} else if(type == MESSAGE_CHECK_IN_SUCCESS) {
		String count = contentJson.optString("recharge_amount", "");
		message.setTitle("充值成功");
		message.setContent("您已经充值" + count + "元到账户");
	} else if(type == MESSAGE_COMMISSION_DISCOUNT_REMIND) {
		message.setTitle("专拍佣金折扣提醒");
		message.setContent("佣金折扣优惠将在今天结束，请尽快付款");
	} else if(type == MESSAGE_DEPOSIT_DEDUCT_REMIND) {
		message.setTitle("保证金扣除提醒");
		message.setContent("您还有未付款的拍品，请在今天完成付款，否则保证金将被罚没");
	} else if(type == MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_SELLER_REMIND) {
		message.setTitle("保证金罚没提醒");
		String name = contentJson.getJSONObject("buyer").getString("nick_name");
		String lot = contentJson.getJSONObject("auction_good").getString("auctionOrder");
		String content = name + "的" + lot + "号拍品保证金已被罚没至您的帐户余额。";
		message.setContent(content);
	}  else if(type == MESSAGE_AUCTIONGOOD_DEPOSIT_CONFISCATED_TO_BUYER_REMIND) {
		message.setTitle("保证金罚没提醒");
		String lot = contentJson.getJSONObject("auction_good").getString("auctionOrder");
		String content = "您的" + lot + "拍品保证金已被罚没。";
		message.setContent(content);
	} else if(type == MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_SELLER_REMIND) {
		message.setTitle("保证金罚没提醒");
		String name = contentJson.getJSONObject("buyer").getString("nick_name");
		String content = name + "的拍卖会保证金已被罚没至您的帐户余额。";
		message.setContent(content);
	} else if(type == MESSAGE_AUCTION_DEPOSIT_CONFISCATED_TO_BUYER_REMIND) {
		message.setTitle("保证金罚没提醒");
		String content = "您的拍卖会保证金已被罚没";
		message.setContent(content);
	} else if(type == MESSAGE_AUCTION_DEPOSIT_REFUND) {
		message.setTitle("保证金退回成功");
		String content = "您的保证金抵扣有余已退回至账户余额";
		message.setContent(content);
	} else if(type == MESSAGE_AUCTION_DEPOSIT_BALANCE) {
		// Deposit-balance notices take both title and body from the JSON, using msg as the title
		// and url as the content.
		String title = contentJson.getString("msg");
		message.setTitle(title);
		message.setContent(contentJson.getString("url"));
	} else if(type == MESSAGE_AUCTION_ENTRUST_BEYOND) {
		// Entrust notices keep the whole JSON as extra and set no content.
		String title = contentJson.getString("msg");
		message.setTitle(title);
		message.setExtra(contentJson.toString());
	}
	// Every branch ends here, and a type with no branch is saved with only its type, time, read
	// flag and key.
	message.setType(type);
	// The timestamp is treated as seconds and multiplied by 1000, matching the milliseconds that
	// changeMessageStateToPayed takes from System.currentTimeMillis; 1500 becomes 1500000.
	message.setTime(contentJson.getLong("timestamp") * 1000);
	message.setRead(false);
	message.setKey(key);
	// The save result is ignored, so the message is returned even if it was not stored.
	putMessage(message);
	return message;
}

/**
 * Builds a reminder for an upcoming lot (100) or auction (any other type). It reuses a stored
 * message found by type, key and extra, so a repeated reminder updates one record.
 */
public AccountMessage createAuctionRemindMessage(int type, String content) throws JSONException{
	JSONObject contentJson = new JSONObject(content);
	JSONObject json;
	String key;
	String extra;
	// For a lot, the key is its tid and the lookup extra is its id, so reminders for different
	// lots in one group stay separate. For an auction, both are the group tid. The extra is used
	// only for the lookup and is not written to the message.
	if(type == MESSAGE_AUCTION_TYPE_FOR_BUYER_AUCTION_GOOD) {
		json = contentJson.getJSONObject("auction_good");
		key = json.getString("tid");
		extra = json.getString("id");
	} else {
		json = contentJson.getJSONObject("auction");
		extra = key = json.getJSONObject("group").getString("tid");
	}

	AccountMessage message = null;
	try {
		message = DatabaseUtils.findMessageByExtra(Account.INSTANCE.getInfo(), type, key, extra);
	} catch (SQLException e) {
		e.printStackTrace();
	}

	if(message == null)
		message = new AccountMessage();
	message.setTitle(getTitle(type));
	try {
		// getContent receives the inner auction_good or auction object, not the whole message.
		message.setContent(getContent(type, json));
	} catch (JSONException e) {
		e.printStackTrace();
		// Falls back to the message's own msg text; if that is also missing, the JSONException
		// propagates.
		message.setContent(contentJson.getString("msg"));
	}

	message.setType(type);
	// Unlike the content, the image is read from the whole message.
	message.setImage(getFavicon(type, contentJson));
	message.setKey(key);
	message.setTime(contentJson.getLong("timestamp") * 1000);
	// setRead is never called here, so a reused reminder keeps its stored read flag.
	putMessage(message);

	return message;
}

/**
 * Builds an auction-closed notice from the whole message, keyed by the group's tid, without
 * looking up an existing record first.
 */
public AccountMessage createAuctionCloseMessage(int type, String content) throws JSONException{
	JSONObject json = new JSONObject(content);
	AccountMessage message = new AccountMessage();
	message.setTitle(getTitle(type));
	try {
		message.setContent(getContent(type, json));
	} catch (JSONException e){
		e.printStackTrace();
		// Missing content fields give the default text instead of failing, but the image and key
		// reads below are not guarded.
		message.setContent("未知内容");
	}
	message.setType(type);
	message.setImage(getFavicon(type, json));
	message.setKey(json.getJSONObject("auction").getJSONObject("group").getString("tid"));
	message.setTime(json.getLong("timestamp") * 1000);
	message.setRead(false);
	putMessage(message);
	return message;
}

/**
 * Marks a payment-due message as paid. If none is stored under the key, a new type 104 message is
 * made and timed with the current clock in milliseconds.
 */
public void changeMessageStateToPayed(String key) throws JSONException{
	AccountMessage message = null;
	try {
		message = findMessageByKey(Account.INSTANCE.getInfo(), key);
	} catch (SQLException e1) {
		e1.printStackTrace();
	}
	if(message == null) {
		message = new AccountMessage();
		message.setKey(key);
		message.setType(MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY);
		message.setTime(System.currentTimeMillis());
	}
	message.setTitle("已付款提醒");
	String des = "拍品";
	try {
		// Reads the lot description from the extra that getExtraInfo wrote for type 104. Any
		// failure, including a new message with no extra, leaves the default word.
		JSONObject json = new JSONObject(message.getExtra());
		des = json.getString("description");
		if(des.length() > MAX_DES_LENTH)
			des = des.substring(0, MAX_DES_LENTH) + "...";
	} catch (Exception e) {
		e.printStackTrace();
	}
	message.setContent("你拍下的 " + des + " 已付款成功，等待卖家发货");
	message.setRead(false);
	// The extra is overwritten with "buyer" after being read, so a second call for the same key
	// can no longer parse the description and uses the default.
	message.setExtra("buyer");
	putMessage(message);
}

/**
 * @param type 消息类型
 * @param contentJson 消息具体内容
 * @return 新的消息
 * @throws JSONException
 */
public AccountMessage createTransactionMessage(int type, JSONObject contentJson) throws JSONException{
	// Trade messages are keyed by transactionId, so every event for one transaction updates the
	// same record.
	JSONObject transaction = contentJson.getJSONObject("transaction");
	String key = transaction.getString("transactionId");
	AccountMessage message = null;
	try {
		// Lookup errors are printed and treated as not found.
		message = findMessageByKey(Account.INSTANCE.getInfo(), key);
	} catch (JSONException e1) {
		e1.printStackTrace();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	if(message == null)
		message = new AccountMessage();
	message.setTitle(getTitle(type));
	try {
		// Content failures fall back to the default text, but image failures below propagate to
		// the caller.
		message.setContent(getContent(type, transaction));
	} catch (JSONException e) {
		e.printStackTrace();
		message.setContent("未知内容");
	}
	message.setType(type);
	message.setImage(getFavicon(type, transaction));
	message.setKey(key);
	// The timestamp comes from the outer object, not from transaction.
	message.setTime(contentJson.getLong("timestamp") * 1000);
	// Each new event marks the transaction's message unread again.
	message.setRead(false);
	try {
		// A missing buyer or auctionGood field leaves the previous extra in place.
		String extra =  getExtraInfo(type, transaction);
		if(extra !=  null)
			message.setExtra(extra);
	} catch (JSONException e) {
		e.printStackTrace();
	}

	putMessage(message);
	return message;
}

public AccountMessage createTransactionMessage(int type, String content) throws JSONException{
	// Malformed JSON throws here, before any lookup.
	JSONObject contentJson = new JSONObject(content);
	return createTransactionMessage(type, contentJson);
}

/**
 * Stores a friend request, reusing an unhandled one from the same applicant accid so repeated
 * requests make one entry. It sets the account itself and saves directly through DatabaseUtils, so
 * the listener is not called and an existing entry is returned unchanged. Any JSON or database
 * failure returns null.
 */
public AccountMessage createAddFriendMessage(int type, String content) {
	AccountMessage message = null;
	try {
		JSONObject contentJson = new JSONObject(content);
		JSONObject user = contentJson.getJSONObject("applicant");
		String key = user.optString("accid");
		try {
			message = DatabaseUtils.getUnhandleVerifyMessage(Account.INSTANCE.getInfo(), type, key);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(message == null) {
			message = new AccountMessage();
			String realName = user.optString("nick_name");
			message.setContent(realName);
			message.setAccount(Account.INSTANCE.getInfo());
			message.setTitle("验证消息");
			message.setType(type);
			message.setImage(user.optString("favicon_url"));
			message.setKey(key);
			message.setTime(contentJson.getLong("timestamp") * 1000);
			DatabaseUtils.createOrUpdateMessage(message);
		}
		return message;
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * Stores a friend-accepted notice keyed by the friend's accid. An existing notice keeps its text,
 * gets only a new time and is saved again through putMessage.
 */
public AccountMessage createAddFriendSuccessMessage(int type, String content) {
	AccountMessage message = null;
	try {
		JSONObject contentJson = new JSONObject(content);
		JSONObject user = contentJson.getJSONObject("friend");
		String key = user.optString("accid");
		try {
			message = findMessage(Account.INSTANCE.getInfo(), type, key);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(message == null) {
			message = new AccountMessage();
			String realName = user.optString("nick_name");
			if(realName != null)
				message.setContent(user.getString("nick_name") + "已通过你的请求，可以聊天啦！");
			else
				message.setContent("好友申请通过");

			message.setTitle("验证通过");
			message.setType(type);
			message.setImage(user.optString("favicon_url"));
			message.setKey(key);
			// The friend's nick name is also kept as extra.
			message.setExtra(realName);
		}
		message.setTime(contentJson.getLong("timestamp") * 1000);
		putMessage(message);
		return message;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * Stores a group join request per applicant accid, reusing an unhandled one. Like
 * createAddFriendMessage, it saves directly, skips the listener and returns null on any failure.
 */
public AccountMessage createGroupVerifyMessage(int type, String content) {
	AccountMessage message = null;
	try {
		JSONObject contentJson = new JSONObject(content);
		JSONObject user = contentJson.getJSONObject("applicant");
		String key = user.optString("accid");
		try {
			message = DatabaseUtils.getUnhandleVerifyMessage(Account.INSTANCE.getInfo(), type, key);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(message == null) {
			message = new AccountMessage();
			// When the request came through an invitation, the inviter's id is kept as extra.
			if(user.has("inviter_id"))
				message.setExtra(user.getString("inviter_id"));
			message.setAccount(Account.INSTANCE.getInfo());
			message.setTitle("入群申请");
			message.setType(type);
			message.setContent(user.getString("nick_name") + " 申请加入 " + contentJson.getJSONObject("group").getString("name"));
			message.setImage(user.optString("favicon_url"));
			message.setKey(key);
			message.setTime(contentJson.getLong("timestamp") * 1000);
			DatabaseUtils.createOrUpdateMessage(message);
		}
		return message;
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * Set-administrator and remove-administrator notices for one group share one record: the lookup
 * uses the opposite type with the group tid, and a found record is switched to the new type and
 * text. For example, a stored 118 notice for a group is turned into a 117 notice when a 117
 * arrives for the same group.
 */
public AccountMessage createGroupManagerMessage(int type, String content) {
	AccountMessage message = null;
	try {
		JSONObject contentJson = new JSONObject(content);
		JSONObject user = contentJson.getJSONObject("group");
		String key = user.optString("tid");
		int otherType = type == MESSAGE_SET_GROUP_ADMINISTRATOR ? MESSAGE_REMOVE_GROUP_ADMINISTRATOR : MESSAGE_SET_GROUP_ADMINISTRATOR;
		try {
			message = findMessage(Account.INSTANCE.getInfo(), otherType, key);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The group name is required; a group without one makes the method return null.
		String name = user.getString("name");
		if(message == null) {
			message = new AccountMessage();
			message.setTitle("通知消息");
			message.setKey(key);
			message.setImage(user.optString("favicon_url"));
			message.setExtra(name);
		} 
		message.setType(type);
		message.setTime(contentJson.getLong("timestamp") * 1000);
		if(type == MESSAGE_SET_GROUP_ADMINISTRATOR) {
			message.setContent("你被任命为" + name + "群的管理员！");
		} else {
			message.setContent("你被取消了" + name + "群的管理员资格！");
		}
		putMessage(message);
		return message;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return null;
}

/**
 * Join notices are keyed by group tid and reused per type; a reused notice keeps its text and gets
 * only the new time.
 */
public AccountMessage createGroupJoinMessage(int type, String content) {
	AccountMessage message = null;
	try {
		JSONObject contentJson = new JSONObject(content);
		JSONObject user = contentJson.getJSONObject("group");
		String key = user.optString("tid");
		try {
			message = findMessage(Account.INSTANCE.getInfo(), type, key);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(message == null) {
			message = new AccountMessage();
			message.setTitle("验证消息");
			message.setKey(key);
			String name = user.getString("name");
			message.setContent("您已加入" + name + "群！");
			message.setImage(user.optString("favicon_url"));
			message.setExtra(name);
		} 
		message.setType(type);
		message.setTime(contentJson.getLong("timestamp") * 1000);
		putMessage(message);
		return message;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return null;
}


}
