/*
 * Holds a list of messages, each with title, content and time strings. Nothing here sets the
 * fields, so they stay null unless filled from outside.
 */
package com.bradalix.sdk.bean;

import java.util.List;

public class GiftMessageInfo {

    private List<MessageBean> list;

    public List<MessageBean> getList() {
        return list;
    }

    public static class MessageBean {

        private String title;
        private String content;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
