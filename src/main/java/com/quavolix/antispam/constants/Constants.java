/*
 * Gathers integer flags and Redis key prefixes as interface constants, which are implicitly
 * public, static and final and are grouped under the inline headings.
 */
package com.quavolix.antispam.constants;

public interface Constants {
    static final int REVIEW = 1;
    static final int TOPIC = 0;
    static final int RULE_REVIEW = 3;
    static final int RULE_TOPIC = 3;

    // 管理员用户ID
    static final int ADMINID = 9999;
    static final int SPAM_REASON = 30;

    // REDIS
    static final String REDIS_ADDRESS_PREFIX = "address";
    static final String USER_SPAM_REDIS = "spam";
    static final String SAMPLE_SPAM_PREFIX = "spam_panel_v3_";

    // 标示类型
    static final int SAMPLE_NORMAL = 0x1; // 正常
    static final int SAMPLE_REVIEW = 0x2; // 复审
    static final int SAMPLE_DELETE = 0x3; // 删除

    static final int SAMPLE_CONTENT_LENGTH = 10; // 标示样本内容截取长度
    /**
     * SAMPLE_NEG and SAMPLE_POS have opposite signs and the same magnitude, 2.
     */
    static final int SAMPLE_NEG = -2;
    static final int SAMPLE_POS = 0x2;

    static final int TOPIC_DELETE = 0x1;
    static final int TOPIC_REVIEW = 0x2;

    static final int REVIEW_DELETE = 0x2;

    // SPAM标示样本类型常量
    static final int S_ID_S_TOPIC_S_CONTENT = 101;// 内置词
    static final int S_ID_S_TOPIC_D_CONTENT = 102;
    static final int S_ID_D_TOPIC_S_CONTENT = 103;
    static final int S_ID_D_TOPIC_D_CONTENT = 104;
    static final int D_ID_D_TOPIC_S_CONTENT = 106;
    static final int D_ID_S_TOPIC_D_CONTENT = 107;

    static final int USER_REVIEW = 2; // 复审
    static final int USER_HF = 5; // 频率限制
    static final int USER_BALANCE = 0;// 正常
}
