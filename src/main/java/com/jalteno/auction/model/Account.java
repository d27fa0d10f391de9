/*
 * Process-wide singleton holding the session: the account record, the token and the user profile.
 * Profile getters tolerate a missing profile and return null, 0 or an empty string. Profile
 * setters require setUserInfo to have been called first. They change the in-memory object and in
 * most cases write the whole profile back through DatabaseUtils.updatePersonInfo, printing and
 * swallowing any SQLException. Real name and identity number are held encrypted with AESUtils and
 * decrypted on read. reset clears all three fields.
 */
package com.jalteno.auction.model;

import com.jalteno.auction.database.AccountInfo;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.utils.AESUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public enum Account {
    INSTANCE;
    /**
     * Set only by setInfo and cleared by reset; getUid reads through it.
     */
    private AccountInfo info;
    private String token;
    /**
     * The profile every profile getter and setter works on; setUserInfo stores the reference
     * without persisting it.
     */
    private UserInformationStructure userInfo;

    public String getFavicon_url() {
        return userInfo == null ? null : userInfo.favicon_url;
    }

    public void setFavicon_url(String favicon_url) {
        // The pattern shared by the setters: the in-memory field changes first. A failed database
        // write therefore leaves memory and storage out of step, and the error is only printed.
        userInfo.favicon_url = favicon_url;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getUid() {
        return info == null ? null : info.getUid();
    }

    public AccountInfo getInfo() {
        return info;
    }

    public void setInfo(AccountInfo info) {
        this.info = info;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getNick_name() {
        return userInfo == null ? null : userInfo.nick_name;
    }

    public void setNick_name(String nick_name) {
        userInfo.nick_name = nick_name;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getLwt_account() {
        return userInfo == null ? null : userInfo.lwt_account;
    }

    public void setLwt_account(String account) {
        userInfo.lwt_account = account;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 选取容器中的第一个地址作为默认地址，若不存在则返回null
    public ReceiverAddressStructure getDefaultAddr() {
        return (userInfo == null || userInfo.address == null || userInfo.address.size() <= 0 ? null
                : userInfo.address.get(0));
    }

    /**
     * Ignored when the profile has no address list or address is null. New addresses go to the
     * end, so the default from getDefaultAddr changes only when the list was empty.
     */
    public void addAddr(ReceiverAddressStructure address) {
        if (userInfo.address != null) {
            if (address != null) {
                userInfo.address.add(address);
                try {
                    DatabaseUtils.updatePersonInfo(userInfo);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getDescription() {
        return userInfo == null ? null : userInfo.description;
    }

    public void setDescription(String description) {
        userInfo.description = description;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getDistrict() {
        return (userInfo != null ? userInfo.district : null);
    }

    public void setDistrict(String district) {
        userInfo.district = district;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dereferences userInfo directly, so a profile must be set before calling it.
     */
    public long getDistrict_id() {
        return userInfo.district_id;
    }

    public void setDistrict_id(long districtId) {
        userInfo.district_id = districtId;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getGender() {
        // Returns 0 when no profile is loaded.
        return (userInfo != null ? userInfo.gender : 0);
    }

    public void setGender(int gender) {
        userInfo.gender = gender;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public String getPhone_num() {
        return userInfo == null ? null : userInfo.phone_num;
    }

    public void setPhone_num(String phone_num) {
        userInfo.phone_num = phone_num;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public double getBalance() {
        // Returns 0 when no profile is loaded.
        return (userInfo == null ? 0 : userInfo.balance);
    }

    public void setBalance(double balance) {
        userInfo.balance = balance;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no profile, when the stored value is null or empty, or when
     * decryption throws. The stored field holds the ciphertext produced by setRealName.
     */
    public String getRealName() {
        if (userInfo != null) {
            try {
                return userInfo.real_name == null || userInfo.real_name.length() <= 0 ? null
                        : AESUtils.decrypt("YOUR_AES_KEY", userInfo.real_name);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public void setRealName(String real_name) {
        try {
            // If encryption throws, real_name keeps its old value and nothing is written. An
            // SQLException can come only after the field is already replaced.
            userInfo.real_name = AESUtils.encrypt("YOUR_AES_KEY", real_name);
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the in-memory profile; unlike most setters it does not call updatePersonInfo.
     */
    public void setBackPhotoURL(String imageURL) {
        userInfo.back_photo_url = imageURL;
    }

    public String getBackPhotoURL() {
        // Returns an empty string rather than null when no profile is loaded.
        return userInfo == null ? "" : userInfo.back_photo_url;
    }

    public String getFrontPhotoURL() {
        return userInfo == null ? "" : userInfo.front_photo_url;
    }

    public void setFrontPhotoURL(String imageURL) {
        userInfo.front_photo_url = imageURL;
    }

    /**
     * Same decrypt path and null cases as getRealName, applied to identity_num.
     */
    public String getIdentityNum() {
        if (userInfo != null) {
            try {
                return userInfo.identity_num == null || userInfo.identity_num.length() <= 0 ? null
                        : AESUtils.decrypt("YOUR_AES_KEY", userInfo.identity_num);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public void setIdentity_num(String identify_num) {
        try {
            // Mirrors setRealName: a throw during encryption leaves identity_num unchanged and
            // skips the write.
            userInfo.identity_num = AESUtils.encrypt("YOUR_AES_KEY", identify_num);
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, so later setter changes are visible through the same reference.
     */
    public UserInformationStructure getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInformationStructure userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Persists the trade password state that PayDeposit.payDeposit checks against 0 before
     * allowing a deposit payment.
     */
    public void setTradePwdState(int state) {
        userInfo.transaction_password_state = state;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setLoginPwdState(int state) {
        userInfo.login_password_state = state;
        try {
            DatabaseUtils.updatePersonInfo(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears account record, token and profile together. Afterwards the null-safe getters return
     * their defaults, while the profile setters throw NullPointerException until setUserInfo is
     * called again.
     */
    public void reset() {
        info = null;
        token = null;
        userInfo = null;
    }
}
