/*
 * Provides static create, read, update and delete helpers over the app's local ORMLite database,
 * covering stored accounts, cached user information, contacts (including groups), group members
 * and account messages. Every method first fetches the DAO for its entity type from the
 * DatabaseHelper singleton, then runs one DAO call or one query, update or delete builder.
 * Contacts and messages are scoped to an account through their "account_info" foreign column, and
 * group members are scoped to a group contact through their "group" column. Each SQLException from
 * the database is passed straight to the caller. createAccount is the one multi-step flow: it caps
 * how many accounts are stored and removes the first account's data in dependency order.
 */
package com.jalteno.auction.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.Contact.Type;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 数据库操作类
 */
public class DatabaseUtils {

	/**
	 * The cap is checked only after the new row is inserted, so the table briefly holds one more
	 * than this before the first account is removed.
	 */
	private static final int MAX_ACCOUNT_NUM = 5;   //最大可以存储账号信息数量

	/**
	 * Throwing here, rather than just keeping the constructor private, also stops reflective
	 * instantiation, because the class is meant to be used only through its static methods.
	 */
	private DatabaseUtils() {
		throw new AssertionError();
	}


	/**
	 * Looks the account up by primary key, so the uid must be the AccountInfo id column; returns
	 * false when no row exists.
	 */
	public static boolean isAccountExist(String uid) throws SQLException {
		Dao<AccountInfo, String> mDao = DatabaseHelper.getInstance().getDataDao(AccountInfo.class);
		AccountInfo account = mDao.queryForId(uid);
		return account != null;
	}

	/**
	 * 创建账号信息，超过最大数量时删除最早的账号及其数据
	 * @throws SQLException
	 */
	public static void createAccount(String uid) throws SQLException {
		// Does nothing when the uid already exists, so repeated logins with the same uid never
		// create duplicates or evict anything.
		Dao<AccountInfo, String> mDao = DatabaseHelper.getInstance().getDataDao(AccountInfo.class);

		AccountInfo info = mDao.queryForId(uid);
		if (info == null) {
			AccountInfo newInfo = new AccountInfo(uid);
			mDao.create(newInfo);

			// Example: with five stored accounts, adding a sixth makes countOf return 6, which is
			// more than 5, so the first row returned by queryForAll is removed along with its
			// data.
			if (mDao.countOf() > MAX_ACCOUNT_NUM) {
				//删除第一条账号Info
				AccountInfo oldest = mDao.queryForAll().get(0);
				// The oldest account's group members are reached through its contacts, so they
				// have to be deleted while the contact rows still exist; deleteContact afterwards
				// removes the contacts themselves.
				ForeignCollection<Contact> contacts = oldest.getContacts();

				for (Contact c : contacts) {
					// 删除组成员
					if (c.getType() == Contact.Type.GROUP) {
						// Only GROUP contacts carry member rows; other contact types are skipped.
						deleteGroupMember(c.getMembers());
					}
				}
				deleteContact(oldest);  //一并删除所有联系人
				//清除个人信息缓存数据
				DatabaseUtils.deletePersonInfoInfo(oldest.getUid());
				// Messages come from the account's foreign collection and are deleted before the
				// account row itself.
				deleteMessage(oldest.getMessages());  //删除所有消息
				mDao.delete(oldest);
			}

			// The account list is re-queried after any removal, so the position reflects the final
			// set of stored accounts.
			List<AccountInfo> infos = mDao.queryForAll();
			// indexOf returns -1 if the new row is not found in the list, and that value would
			// then be stored as the id.
			int index = infos.indexOf(newInfo);

			// The id becomes the account's position in the query result; for example, if it comes
			// last among five stored accounts, its id is 4.
			newInfo.setId(index);
			mDao.update(newInfo);

		}
	}
	
	/**
	 * 查询AccountInfo
	 */

	public static AccountInfo getAccountInfo(String uid) throws SQLException {
		// Returns null when no account has this uid.
		Dao<AccountInfo, String> dao = DatabaseHelper.getInstance().getDataDao(AccountInfo.class);
		return dao.queryForId(uid);
	}
	
	

	/**
	 * 创建或更新用户信息cache
	 * @param userInformationStructure
	 * @throws SQLException
	 */
	public static Dao.CreateOrUpdateStatus createOrUpdatePersonInfoInfo(UserInformationStructure userInformationStructure) throws SQLException {
		// createOrUpdate inserts or updates by the entity's id, and the returned status tells the
		// caller which of the two happened.
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class); //从DatabaseHelper实例中获取UserInformationStructure的dao
		return dao.createOrUpdate(userInformationStructure);
	}

	/**
	 * 创建多个personinfo
	 * @param infos
	 * @throws SQLException
	 */
	public static void createPersonInfoInfo(Collection<UserInformationStructure> infos) throws SQLException {
		// Inserts the whole collection as new rows; rows whose id already exists are not merged,
		// so use createOrUpdatePersonInfoInfo for records that may already be present.
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class); //从DatabaseHelper实例中获取UserInformationStructure的dao
		dao.create(infos);
	}

	/**
	 * 缓存用户的信息
	 * @param info
	 * @throws SQLException
	 */
	public static void createPersonInfo(UserInformationStructure info) throws SQLException {
		// Plain insert; an existing row with the same id is not updated by this call.
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class);	// 从DatabaseHelper实例中获取UserInformationStructure的dao
		dao.create(info);
	}



	/**
	 * 查询用户信息cache
	 * @param uid
	 * @throws SQLException
	 */
	public static UserInformationStructure getPersonInfo(String uid) throws SQLException {
		// Returns null when nothing is cached for this uid.
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class);
		return dao.queryForId(uid);
	}

	/**
	 * 更新用户信息cache
	 * @param info
	 * @throws SQLException
	 */
	public static int updatePersonInfo(UserInformationStructure info) throws SQLException {
		// Returns the number of rows updated, which is 0 if the row was never cached.
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class);
		return dao.update(info);
	}

	/**
	 * 按uid删除一个userInformationStructure
	 * @param uid
	 * @throws SQLException
	 */
	private static void deletePersonInfoInfo(String uid) throws SQLException {
		// Used by createAccount to clear the cache row of an evicted account.
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class);
		dao.deleteById(uid);
	}

	/**
	 * 删除一个userInformationStructure
	 * @param info
	 * @throws SQLException
	 */
	private static void deletePersonInfoInfo(UserInformationStructure info) throws SQLException {
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class);
		dao.delete(info);
	}

	/**
	 * 删除userInformationStructure
	 * @param infos
	 * @throws SQLException
	 */
	private static void deletePersonInfoInfo(Collection<UserInformationStructure> infos) throws SQLException {
		Dao<UserInformationStructure, String> dao = DatabaseHelper.getInstance().getDataDao(UserInformationStructure.class);
		dao.delete(infos);
	}

	/**
	 * 创建联系人信息
	 */
	public static int createContact(Contact c) throws SQLException {
		// Returns the number of rows inserted.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		return dao.create(c);
	}
	
	/**创建或更新联系人
	 * @param c
	 * @throws SQLException
	 */
	public static void createOrUpdateContact(Contact c) throws SQLException {
		// Unlike createContact, an existing contact with the same id is updated instead of
		// inserted again.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		dao.createOrUpdate(c);
	}
	
	
	/**
	 * 创建联系人
	 */
	public static void createContact(Collection<Contact> contacts) throws SQLException {
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		dao.create(contacts);
	}
	
	
	/**
	 * 查询所有联系人信息
	 * @param info
	 * @throws java.sql.SQLException 异常
	 */
	public static List<Contact> getContacts(AccountInfo info) throws SQLException {
		// ORMLite matches a foreign-object value by its id column, so this returns every contact
		// of that account, of every type.
		return DatabaseHelper.getInstance().getDataDao(Contact.class).queryForEq("account_info", info);
	}
	
	
	
	
	/**
	 * 查询特定的聊天类型的联系人信息
	 * @throws java.sql.SQLException 异常
	 */
	public static List<Contact> getContacts(AccountInfo info ,Type type) throws SQLException {
		// Narrows getContacts to one contact type, for example only GROUP contacts.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		return dao.queryBuilder().where().eq("account_info", info).and().eq("type" , type).query();
	}

	/**根据uid查询联系人
	 * @throws java.sql.SQLException 异常
	 */
	public static Contact getContact(String uid ,Type type, AccountInfo info) throws SQLException {
		// Missing ids are reported as an SQLException rather than a null result, so callers that
		// chain lookups through this method get an exception for null input.
		if (uid == null || info == null) throw new SQLException();

		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		QueryBuilder<Contact, String> builder = dao.queryBuilder();

		builder.where().eq("account_info", info).and().eq("uid", uid).and().eq("type", type);

		List<Contact> contacts = builder.query();
		// A contact is identified by account, uid and type together; if several rows match, the
		// first one the query returns is used.
		return contacts.isEmpty() ? null : contacts.get(0);
	}



	/**
	 * 更新联系人，contact为null时不做处理
	 * @param contact 需要更新的联系人对象
	 * @throws java.sql.SQLException 异常
	 */
	public static int updateContact(Contact contact) throws SQLException {
		// A null contact is treated as "nothing updated" and returns 0 instead of throwing.
		if (contact != null) {
			Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
			return dao.update(contact);
		} else return 0;
	}

	/**
	 * 将账号下所有群组设为未同步状态
	 * @param info 账号
	 * @return 更新的行数
	 * @throws java.sql.SQLException sql异常
	 */
	public static int resetGroupSyncStatus(AccountInfo info) throws SQLException {
		// Groups use sync_status 0 as the reset value; this marks every group of the account that
		// way.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		UpdateBuilder<Contact, String> builder = dao.updateBuilder();
		// The ne condition skips rows already at 0, so the returned count is only the groups whose
		// status actually changed.
		builder.where().eq("account_info", info)
                .and().eq("type", Type.GROUP)
                .and().ne("sync_status", 0);
		builder.updateColumnValue("sync_status", 0);
		return builder.update();
	}

	/**
	 * 设置群组同步状态
	 * @param info 账号
	 * @param contactId 群组id
	 * @param status 状态
	 * @return 更新的行数
	 * @throws java.sql.SQLException sql异常
	 */
	public static int setGroupSyncStatus(AccountInfo info, String contactId, int status) throws SQLException {
		// Returns 0 when the account has no group with this uid, so callers can tell a missing
		// group from a successful update.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		UpdateBuilder<Contact, String> builder = dao.updateBuilder();
		builder.where().eq("account_info", info)
                .and().eq("type", Type.GROUP)
                .and().eq("uid", contactId);
		builder.updateColumnValue("sync_status", status);
		return builder.update();
	}

	/**
	 * 获取群组的同步状态
	 * @param info 账号
	 * @param contactId 群组id
	 * @return 群组同步状态，找不到群组时为-1
	 * @throws java.sql.SQLException sql异常
	 */
	public static int getGroupSyncStatus(AccountInfo info, String contactId) throws SQLException {
		// Returns -1 as a sentinel when the group is not stored, which is distinct from any status
		// written by resetGroupSyncStatus.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		QueryBuilder<Contact, String> builder = dao.queryBuilder();
		builder.where().eq("account_info", info)
                .and().eq("type", Type.GROUP)
                .and().eq("uid", contactId);
		List<Contact> list = builder.query();

		int syncStatus = -1;
		if (!list.isEmpty()) {
			LogUtil.i("jade", "群组同步状态= " + list.get(0).getSyncStatus());
			syncStatus = list.get(0).getSyncStatus();
		}

		return syncStatus;
	}

	/**
	 * 删除单个联系人
	 * @throws java.sql.SQLException 异常
	 * @return 删除的行数
	 */
	public static int deleteContact(AccountInfo info, String uid) throws SQLException {
		// Deletes every contact of this account with the given uid, whatever its type; group
		// member rows are not touched.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		DeleteBuilder<Contact, String> builder = dao.deleteBuilder();
		builder.where().eq("account_info", info).and().eq("uid", uid);
		return builder.delete();
	}


	/**
	 * 删除特定账号下的所有联系人
	 * @throws java.sql.SQLException 异常
	 */
	public static int deleteContact(AccountInfo info) throws SQLException {
		// Removes only contact rows; createAccount deletes group members separately before calling
		// this.
		Dao<Contact, String> dao = DatabaseHelper.getInstance().getDataDao(Contact.class);
		DeleteBuilder<Contact, String> builder = dao.deleteBuilder();
		builder.where().eq("account_info", info);
		return builder.delete();
	}

	/**
	 * 创建群组成员数据
	 */
	public static int createMember(GroupMember member) throws SQLException {
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		return dao.create(member);
	}


	/**
	 * 创建群组成员数据列表
	 */
	public static int createMembers(Collection<GroupMember> members) throws SQLException {
		// A null collection returns 0 without opening the DAO.
		if(members == null) return 0;
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		return dao.create(members);
	}

	/**
	 * 更新群组成员数据
	 */
	public static int updateMember(GroupMember members) throws SQLException {
		// Returns the number of rows updated.
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		return dao.update(members);
	}

	/**
	 * 查询特定组内的成员，获取member列表
	 * @throws java.sql.SQLException 异常
	 */
	public static List<GroupMember> getGroupMembers(Contact group) throws SQLException {
		// A null group, including a group not found by the overload below, surfaces as an
		// SQLException.
		if (group == null) throw new SQLException();
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		return dao.queryBuilder().where().eq("group", group)
				.query();
	}

	/**
	 * 查询组内的成员，获取member列表
	 * @throws java.sql.SQLException 异常
	 */
	public static List<GroupMember> getGroupMembers(AccountInfo info , String groupId) throws SQLException {
		// getContact throws for a null groupId or account and returns null when the group is
		// missing, which the overload above then reports as an SQLException.
		Contact group = DatabaseUtils.getContact(groupId, Type.GROUP, info);
		return getGroupMembers(group);
	}


	/**
	 * 指定账号与群，获取除去群主的其他成员
	 * @throws java.sql.SQLException 异常
	 */
	public static List<GroupMember> getNonOwnerGroupMembers(AccountInfo info , String groupId) throws SQLException {
		// Unlike getGroupMembers, a missing group is not checked here before the query runs.
		Contact group = DatabaseUtils.getContact(groupId, Type.GROUP, info);

		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		// Rows whose identity is 2 are left out, which is how this method excludes the group
		// owner.
		return dao.queryBuilder().where().eq("group", group)
                        .and().ne("identity", 2).query();
	}


	/**
	 * 获取指定群体和指定member的信息
	 * @throws java.sql.SQLException 异常
	 */
	public static GroupMember getGroupMember(Contact group , String member_id) throws SQLException {
		// Returns the first matching member row, or null when the member is not in this group.
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		List<GroupMember> list = dao.queryBuilder().where().eq("group", group)
				.and().eq("member_id", member_id).query();
		return list.isEmpty() ? null : list.get(0);
	}


	/**
	 * 指定账号与群，获取指定成员的信息
	 * @throws java.sql.SQLException 异常
	 */
	public static GroupMember getGroupMember(AccountInfo info, String groupId, String member_id) throws SQLException {
		// Resolves the group through getContact first, so a null groupId or account throws an
		// SQLException before any member query runs.
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		Contact group = DatabaseUtils.getContact(groupId, Type.GROUP, info);
		List<GroupMember> list = dao.queryBuilder().where().eq("group", group)
				.and().eq("member_id", member_id).query();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 设置成员的群权限
	 */
	public static int setGroupMemberAuth(Contact group ,String memberId, int inentity) throws SQLException {
		// Updates every row for this member in the group and returns the count, which is 0 if the
		// member is not stored.
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		UpdateBuilder<GroupMember, String> builder = dao.updateBuilder();

		builder.where().eq("group", group).and().eq("member_id", memberId);
		builder.updateColumnValue("identity", inentity);
		return builder.update();
	}


	/**
	 * 删除群组内所有成员信息
	 * @throws java.sql.SQLException 异常
	 */
	public static int deleteGroupMember(Contact group) throws SQLException {
		// Used to clear a group's member list, for example before storing a fresh one; returns the
		// number of rows removed.
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		DeleteBuilder<GroupMember, String> builder = dao.deleteBuilder();
		builder.where().eq("group", group);
		return builder.delete();
	}


	/**
	 * 删除特定成员信息
	 * @throws java.sql.SQLException 异常
	 */
	public static void deleteGroupMember(Collection<GroupMember> members) throws SQLException {
		// Null or empty collections are skipped so the DAO is never asked to delete nothing.
		if (members != null && !members.isEmpty()) {
			Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
			dao.delete(members);
		}
	}


	/**
	 * 指定群，删除特定成员信息
	 * @throws java.sql.SQLException 异常
	 */
	public static int deleteGroupMember(Contact group , String member_id) throws SQLException {
		// Null arguments return 0 instead of querying.
		if (group == null || member_id == null) return 0;
		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		DeleteBuilder<GroupMember, String> builder = dao.deleteBuilder();
		builder.where().eq("group", group).and().eq("member_id", member_id);
		return builder.delete();
	}



	/**
	 * 指定账号和群，删除特定成员信息
	 * @throws SQLException 异常
	 */
	public static int deleteGroupMember(AccountInfo info, String groupId, String member_id) throws SQLException {
		// Any null argument returns 0 before the group lookup, so getContact never sees a null
		// here and does not throw for missing ids.
		if (info == null || groupId == null || member_id == null) return 0;
		Contact group = DatabaseUtils.getContact(groupId, Type.GROUP, info);

		Dao<GroupMember, String> dao = DatabaseHelper.getInstance().getDataDao(GroupMember.class);
		DeleteBuilder<GroupMember, String> builder = dao.deleteBuilder();
		builder.where().eq("group", group).and().eq("member_id", member_id);
		return builder.delete();
	}

	/**创建或更新消息
	 * @param message
	 * @throws SQLException
	 */
	public static Dao.CreateOrUpdateStatus createOrUpdateMessage(AccountMessage message) throws SQLException {
		// Message ids are Integers; createOrUpdate decides between insert and update using that
		// id.
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		return dao.createOrUpdate(message);
	}

	/**
	 * 创建多个消息
	 * @throws java.sql.SQLException 异常
	 */
	public static void createMessages(Collection<AccountMessage> messages) throws SQLException {
		// Inserts every message as a new row.
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		dao.create(messages);
	}


	public static void createOrUpdateVerifyMessage(AccountInfo info , int type , int key) throws SQLException {
		DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
	}

	/**
	 * 获取会话消息（不包括联系人和群组相关验证信息）
	 *
	 * @throws java.sql.SQLException 异常
	 */
	public static List<AccountMessage> getMessages(AccountInfo info) throws SQLException {
		// Types 200 and 201 are the verification messages in these queries, so this returns every
		// other message of the account.
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		return dao.queryBuilder().where().eq("account_info", info).and().ne("type", 200)
				.and().ne("type", 201)
				.query();

	}

	/**
	 * 获取全部未读的验证消息
	 *
	 * @throws java.sql.SQLException 异常
	 */
	public static List<AccountMessage> getUnreadVerifyMessages(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// between is inclusive, so on this integer column it selects exactly types 200 and 201,
		// the complement of the two ne filters used in getMessages.
		builder.where().eq("account_info"	, info).and().between("type"
				, 200 , 201)
				.and().eq("read" , false);
		PreparedQuery<AccountMessage> pq = builder.prepare();
		return dao.query(pq);
	}

	/**
	 * 获取全部未读的验证消息条数
	 *
	 * @throws java.sql.SQLException 异常
	 */
	public static int getUnreadVerifyMessageSize(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// All matching rows are loaded and then counted in memory, so the cost grows with the
		// number of unread verification messages.
		builder.where().eq("account_info"	, info).and().between("type"
				, 200 , 201)
				.and().eq("read" , false);
		PreparedQuery<AccountMessage> pq = builder.prepare();
		return dao.query(pq).size();
	}

	/**
	 * 获取最新的一条消息（不包括联系人和群组相关验证信息）
	 * @throws java.sql.SQLException 异常
	 */
	public static AccountMessage getLastMessage(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		builder.where().eq("account_info", info).and().ne("type", 200)
				.and().ne("type", 201);
		// Sorting by time descending puts the newest message first, so the first row is the
		// latest; null is returned when the account has none.
		builder.orderBy("time", false);

		PreparedQuery<AccountMessage> pq = builder.prepare();
		List<AccountMessage> msgs = dao.query(pq);
		return msgs.isEmpty() ? null : msgs.get(0);
	}

	/**
	 * 获取最新的一条联系人/群验证消息
	 * @throws java.sql.SQLException 异常
	 */
	public static AccountMessage getLastVerifyMessage(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Same newest-first selection as getLastMessage, but restricted to types 200 and 201.
		builder.where().eq("account_info", info).and().between("type"
				, 200 , 201);
		builder.orderBy("time", false);
		PreparedQuery<AccountMessage> pq = builder.prepare();
		List<AccountMessage> msgs = dao.query(pq);
		return msgs.isEmpty() ? null : msgs.get(0);
	}

	public static AccountMessage getVerifyMessage(AccountInfo info , String id) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Matches on the extra column alone, with no type filter, and returns the first hit or
		// null.
		List<AccountMessage> msgs = builder.where().eq("account_info", info).and().eq("extra", id).query();
		return msgs.isEmpty() ? null : msgs.get(0);
	}


	/**
	 * 获取会话的所有未读消息数（不包括联系人和群组相关验证信息）
	 * @throws java.sql.SQLException 异常
	 */
	public static int getUnreadMessage(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Counts unread messages with the verification types 200 and 201 excluded, by loading the
		// rows and taking the list size.
		builder.where().eq("account_info", info).and().eq("read" , false)
				.and().ne("type", 200)
				.and().ne("type", 201);

		PreparedQuery<AccountMessage> pq = builder.prepare();
		List<AccountMessage> msgs =  dao.query(pq);
		return msgs.size();
	}

	public static AccountMessage getUnhandleVerifyMessage(AccountInfo info , int type, String key) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Only unread rows qualify, so once a verification message is marked read it is no longer
		// returned here.
		List<AccountMessage> msgs = builder.where().eq("account_info", info)
				.and().eq("type", type)
				.and().eq("key", key).and().eq("read", false)
				.query();
		return msgs.isEmpty()? null : msgs.get(0);
	}

	/**
	 * 按类型和key查找消息
	 * @param info accountInfo
	 * @param type 消息类型
	 * @param key 消息key
	 * @return AccountMessage
	 * @throws java.sql.SQLException 异常
     */
	public static AccountMessage findMessage(AccountInfo info , int type, String key) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Same criteria as getUnhandleVerifyMessage but without the read filter, so both read and
		// unread messages match.
		List<AccountMessage> msgs = builder.where().eq("account_info", info).and()
				.eq("type", type)
				.and().eq("key", key)
				.query();
		return msgs.isEmpty()? null : msgs.get(0);
	}

	public static AccountMessage findMessageByExtra(AccountInfo info , int type, String key , String extra) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Adds an extra-column match to findMessage, which separates messages that share a type
		// and key.
		List<AccountMessage> msgs = builder.where().eq("account_info", info).and()
				.eq("type", type).and().eq("key", key)
				.and().eq("extra" , extra)
				.query();
		return msgs.isEmpty()? null : msgs.get(0);
	}


	public static AccountMessage findMessageByKey(AccountInfo info , String key) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		QueryBuilder<AccountMessage, Integer> builder = dao.queryBuilder();
		// Matches on key alone across all types; with several matches, the first row the query
		// returns wins.
		List<AccountMessage> msgs = builder.where().eq("account_info", info).and()
				.eq("key", key)
				.query();
		return msgs.isEmpty()? null : msgs.get(0);
	}


	/**
	 * 将类型为202、203的未读message标记为已读
	 * @throws java.sql.SQLException 异常
	 */
	public static int setContactMessageRead(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		UpdateBuilder<AccountMessage, Integer> builder = dao.updateBuilder();
		// Marks only unread rows of types 202 and 203, so the returned count is how many changed
		// state.
		builder.where().eq("account_info", info)
				.and().eq("read" , false)
				.and().in("type", 202, 203);
		builder.updateColumnValue("read", true);
		return builder.update();
	}

	/**
	 * 将此类型的message标记为已读
	 * @throws java.sql.SQLException 异常
	 */
	public static int setMessageRead(AccountInfo info , int type) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		UpdateBuilder<AccountMessage, Integer> builder = dao.updateBuilder();
		// Same as setContactMessageRead but for a single caller-given type.
		builder.where().eq("account_info", info).and()
				.eq("read" , false)
				.and().eq("type", type);
		builder.updateColumnValue("read", true);
		return builder.update();
	}

	/**
	 * 将该联系人的验证消息"已处理"
	 * @param id  联系人id
	 * @throws java.sql.SQLException 异常
	 */
	public static int setVerifyMessageRead(AccountInfo info , String id) throws SQLException{
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		UpdateBuilder<AccountMessage, Integer> builder = dao.updateBuilder();
		// Marks every unread message of the account whose extra equals the id, of any type, which
		// pairs with getVerifyMessage's extra lookup.
		builder.where().eq("account_info", info).and().eq("read", false).and().eq("extra", id);
		builder.updateColumnValue("read", true);
		return builder.update();
	}

	/**
	 * 删除全部群组/联系人验证消息
	 * @throws java.sql.SQLException 异常
	 */
	public static int deleteVerifyMessages(AccountInfo info) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		DeleteBuilder<AccountMessage, Integer> builder = dao.deleteBuilder();
		// Deletes types 200 and 201 whatever their read state and returns the number of rows
		// removed.
		builder.where().eq("account_info", info)
				.and().in("type", 200, 201);

		return builder.delete();
	}

	/**
	 * 删除多个消息
	 * @throws java.sql.SQLException 异常
	 */
	public static void deleteMessage(Collection<AccountMessage> messages) throws SQLException {
		// Deletes the given message objects by their ids; createAccount passes the evicted
		// account's foreign collection here.
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		dao.delete(messages);
	}


	/**
	 * 删除一个消息
	 * @throws java.sql.SQLException 异常
	 */
	public static int deleteMessage(AccountInfo info , int type, String key) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		DeleteBuilder<AccountMessage, Integer> builder = dao.deleteBuilder();
		// Despite the singular name, every message matching type, key and account is removed, and
		// the count is returned.
		builder.where().eq("type", type)
				.and().eq("key", key)
				.and().eq("account_info", info);
		return builder.delete();
	}

	public static int deleteMessageByKey(AccountInfo info , String key) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		DeleteBuilder<AccountMessage, Integer> builder = dao.deleteBuilder();
		// Removes every message of the account with this key, whatever its type.
		builder.where()
				.eq("key", key)
				.and().eq("account_info", info);
		return builder.delete();
	}

	/**
	 * 获取消息
	 * @param info accountInfo
	 * @param key  key
	 * @param type type
	 * @return AccountMessage
	 * @throws java.sql.SQLException 异常
	 */
	public static AccountMessage getMessage(AccountInfo info , int type, String key) throws SQLException {
		Dao<AccountMessage, Integer> dao = DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
		// Same criteria as findMessage; the order of the conditions does not change which rows
		// match.
		List<AccountMessage> list = dao.queryBuilder().where()
				.eq("type", type).and()
				.eq("key" , key).and().eq("account_info" , info).query();
		return list.isEmpty() ? null :list.get(0);
	}

	/**
	 * 获取AccountMessage dao
	 * @return AccountMessage dao
	 * @throws java.sql.SQLException 异常
	 */
	public static Dao<AccountMessage, Integer> getMessageDao() throws SQLException {
		// Exposes the message DAO so callers can build queries that these helpers do not provide.
		return DatabaseHelper.getInstance().getDataDao(AccountMessage.class);
	}

}
