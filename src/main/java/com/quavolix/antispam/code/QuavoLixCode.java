/*
 * Collects the integer status codes the service reports; interface fields are implicitly public,
 * static and final, so callers read them as compile-time constants.
 */
package com.quavolix.antispam.code;

public interface QuavoLixCode {
    // 响应码
    static final int SUCCESS = 200;
    static final int OPERATION_NOTICE = 250;
    static final int URS_NOT_REG = 300;
    static final int USER_NOT_LOGIN = 301;
    static final int USER_NOT_REG = 302;
    static final int USER_BLOCKED = 315;
    static final int USER_BLOCK = 316;
    /**
     * The values 200, 400, 401, 404 and 500 share their numbers with standard HTTP statuses.
     */
    static final int NO_RESOURCE = 404;
    static final int NOT_AUTHORIZED = 401;
    static final int WRONG_PARAMS = 400;
    static final int HF_LIMIT_USER = 405;
    static final int HF_CAPTCHA = 415;
    static final int HF_LIMIT_IP = 406;
    static final int KEYWORD_ERROR = 407;
    static final int USER_DUP_ACTION = 408;
    static final int NORMAL = 410;
    static final int QRCODE = 411;
    static final int EROTICISM = 412;
    static final int SEXY = 413;
    static final int FAIL = 414;
    static final int WORD_PICTURE = 415;

    static final int SYS_ERROR = 500;
}
