// Stand-in for the SDK host's share request: what the game asks a share platform to send.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class ShareInfo {
    private int shareChannel;
    private String type;
    private String title;
    private String text;
    private String desc;
    private String image;
    private String link;
    private String videoUrl;
    private String extJson;
    private String templateId;
    private Bitmap shareBitmap;
    private Bitmap shareThumb;
    private boolean showShareDialog;
    private List<String> toUserList;
    private Map<String, String> textMsg;
    private Map<String, String> altTextMsg;
    private Map<String, String> linkTextMsg;

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }

    public void setShowShareDialog(boolean showShareDialog) {
        this.showShareDialog = showShareDialog;
    }

    public void setToUserList(List<String> toUserList) {
        this.toUserList = toUserList;
    }

    public void setTextMsg(Map<String, String> textMsg) {
        this.textMsg = textMsg;
    }

    public void setAltTextMsg(Map<String, String> altTextMsg) {
        this.altTextMsg = altTextMsg;
    }

    public void setLinkTextMsg(Map<String, String> linkTextMsg) {
        this.linkTextMsg = linkTextMsg;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "ShareInfo{channel=" + shareChannel + ", type=" + type + ", title=" + title + ", text=" + text
                + ", desc=" + desc + ", image=" + image + ", link=" + link + ", videoUrl=" + videoUrl
                + ", extJson=" + extJson + ", templateId=" + templateId + ", bitmap=" + (shareBitmap != null)
                + ", thumb=" + (shareThumb != null) + ", dialog=" + showShareDialog + ", toUsers=" + toUserList
                + ", textMsg=" + textMsg + ", altTextMsg=" + altTextMsg + ", linkTextMsg=" + linkTextMsg + "}";
    }
}
