package io.telvilin.model.wechat;

/**
 * Read by Jackson; field names are the JSON names. The profile of a follower.
 */
public class UnionUserModel extends JSSDKUserModel {
    private int subscribe;
    private long subscribe_time;

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public long getSubscribe_time() {
        return subscribe_time;
    }

    public void setSubscribe_time(long subscribe_time) {
        this.subscribe_time = subscribe_time;
    }
}
