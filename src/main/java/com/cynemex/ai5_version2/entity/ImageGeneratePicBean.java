/*
 * Nested public-field holder. data carries the task id and status, and each sub-task has its own
 * status and a list of final images with URL, width and height. Nothing here reads or checks the
 * values.
 */
package com.cynemex.ai5_version2.entity;

import java.util.List;

/**
 * 文生图任务结果（getImgv2）
 */
public class ImageGeneratePicBean {
    public Data data;

    public static class Data {
        public String task_id;
        public String task_status;
        public List<SubTaskResult> sub_task_result_list;
    }

    public static class SubTaskResult {
        public String sub_task_status;
        public List<FinalImage> final_image_list;
    }

    public static class FinalImage {
        public String img_url;
        public int width;
        public int height;
    }
}
