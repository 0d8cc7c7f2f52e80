/*
 * Public fields only, with no behavior; ret_code and ret_msg sit beside the two description texts.
 */
package com.cynemex.ai5_version2.entity;

/**
 * 图像理解结果
 */
public class ImgResultBean {
    public String task_id;
    public int ret_code;
    public String ret_msg;
    public String description;
    public String description_to_llm;
}
