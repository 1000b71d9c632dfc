package com.seldelio.forum.mode;

import com.seldelio.forum.mode.base.BaseResponseHeader;

/**
 * Answer of a sign-in. Only the header is read: header.current_account holds the signed-in account.
 */
public class LoginUserBean extends BaseResponseHeader {
}
