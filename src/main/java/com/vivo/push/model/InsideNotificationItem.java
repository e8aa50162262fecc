/*
 * Adds to the app-facing notification a target type and content, a flag that allows big pictures
 * on mobile networks, and two picture URLs.
 */
package com.vivo.push.model;

/** A notification as the push service sends it: what the app sees, plus its target and pictures. */
public class InsideNotificationItem extends UPSNotificationMessage {
    private int targetType;
    private String tragetContent;
    /**
     * When this is false, NotifyShowTask drops both picture URLs on a mobile connection.
     */
    private boolean showBigPicOnMobileNet;
    private String purePicUrl;
    private String coverUrl;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTragetContent() {
        return tragetContent;
    }

    public void setTragetContent(String tragetContent) {
        this.tragetContent = tragetContent;
    }

    public boolean isShowBigPicOnMobileNet() {
        return showBigPicOnMobileNet;
    }

    public void setShowBigPicOnMobileNet(boolean showBigPicOnMobileNet) {
        this.showBigPicOnMobileNet = showBigPicOnMobileNet;
    }

    public String getPurePicUrl() {
        return purePicUrl;
    }

    public void setPurePicUrl(String purePicUrl) {
        this.purePicUrl = purePicUrl;
    }

    /**
     * Setting the URL to null means later reads of this item find no pure picture; NotifyShowTask
     * calls this on mobile networks.
     */
    public void clearPurePicUrl() {
        this.purePicUrl = null;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Works like clearPurePicUrl, but for the cover picture.
     */
    public void clearCoverUrl() {
        this.coverUrl = null;
    }
}
