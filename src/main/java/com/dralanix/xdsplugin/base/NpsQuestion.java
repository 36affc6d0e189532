/*
 * Holds one survey question: its id, type, subtitle, text, required flag, picture link and its
 * options. The string setters except setPictureUrl turn null into "". The option list is a final
 * list owned by this object and is never null.
 */
package com.dralanix.xdsplugin.base;

import java.util.ArrayList;
import java.util.List;

/**
 * NPS的问题信息
 */
public class NpsQuestion {

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = (id == null) ? "" : id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = (type == null) ? "" : type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = (subTitle == null) ? "" : subTitle;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = (question == null) ? "" : question;
    }

    /**
     * Returns the owned list itself, so callers that add or remove options change this question
     * directly.
     */
    public List<NpsOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<NpsOption> optionList) {
        // The existing options are cleared first, so passing null leaves an empty list. A non-null
        // list is copied element by element, and later changes to the caller's list do not reach
        // this one.
        this.optionList.clear();
        if (optionList == null) return;
        this.optionList.addAll(optionList);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        // Unlike the other string setters, this stores null as given, so getPictureUrl can return
        // null.
        this.pictureUrl = pictureUrl;
    }

    /**
     * 唯一id
     */
    private String id = "";

    /**
     * 问题类型
     */
    private String type = "";

    /**
     * 副标题
     */
    private String subTitle = "";

    /**
     * 问题文本
     */
    private String question = "";

    /**
     * 问题可选项列表
     */
    private final List<NpsOption> optionList = new ArrayList<>();

    /**
     * 是否必填
     */
    private boolean required = false;

    /**
     * 图片链接
     */
    private String pictureUrl = "";
}
