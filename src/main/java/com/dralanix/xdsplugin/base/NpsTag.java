/*
 * Collects the JSON key names and fixed values used to read and write survey content, such as
 * response fields, question fields, question types and option fields. NpsManager reads RSP_CODE
 * from the questionnaire response and compares it with RSP_CODE_RET.
 */
package com.dralanix.xdsplugin.base;

/**
 * NPS相关的JSON解析Tag规定值
 */
public class NpsTag {

    public static final String RSP_DATA = "responseData";

    public static final String RSP_CODE = "responseCode";

    public static final String RSP_DESC = "responseDesc";

    /**
     * Compared as a string, so the responseCode field must be read as text for equals to match.
     */
    public static final String RSP_CODE_RET = "200";

    public static final String NPS_CNT = "npsContent";

    public static final String END_DESC = "endDesc";

    public static final String QUESTIONS = "questions";

    public static final String QUESTION_ID = "questionId";

    public static final String ANSWER = "answer";

    public static final String QUE_ID = "id";

    public static final String QUE_TYPE = "type";

    public static final String QUE_REQUIRE = "required";

    public static final String QUE_REQUIRE_TRUE = "true";

    /**
     * The four type values essay, star, option and multioption are the values expected in a
     * question's "type" field.
     */
    public static final String QUE_TYPE_ESSAY = "essay";

    public static final String QUE_TYPE_STAR = "star";

    public static final String QUE_TYPE_OPT = "option";

    public static final String QUE_TYPE_MULTI_OPT = "multioption";

    public static final String OPTIONS = "options";

    public static final String NEXT_ID = "nextId";

    public static final String NAME = "name";

    public static final String PIC_URL = "pictureUrl";

    public static final String REMARK = "remark";

    public static final String QUESTION = "question";
}
