package com.solrifen.zhitu.phone.news.bean;

import java.io.Serializable;

/**
 * 登录用户: the user from the login reply (sys.login / sys.auth "result.user") plus what the
 * login screens add. loginType 0 = school account, 1 = MOOC account.
 */
public class LoginUserInfo implements Serializable {
    public long userId;
    public String aliasName;
    public String avatarUrl;
    public long inSchool;
    public int spoc;

    /**
     * These last three fields are filled by the login screens; the fields above come from
     * result.user.
     */
    public String loginAccount;
    /**
     * Already encoded with SignUtils.encodePassword.
     */
    public String loginPassword;
    public int loginType;
}
