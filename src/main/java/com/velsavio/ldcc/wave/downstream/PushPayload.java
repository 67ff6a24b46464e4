/*
 * Carries one push's data strings from the received RemoteMessage into intents and back. The map
 * constructor copies each data key into a field. writeToParcel and the Parcel constructor move
 * those fields through a Parcel in one fixed order, and CREATOR is what Android uses to rebuild an
 * instance, as getParcelableExtra does. No method changes a field after construction.
 */
package com.velsavio.ldcc.wave.downstream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The displayable part of a push: the data keys that PushMessage stores as a MESSAGE_INFO row.
 * A key absent from the push data leaves its field null.
 */
public class PushPayload implements Parcelable {
    /**
     * The getters below supply docId, cmpNm, createAt and agentId for the open report.
     */
    private String docId;
    private String agentId;
    private String createAt;
    private String cmpNm;
    private String pushType;
    private String txtDtlTl;
    private String txtDtlCn;
    private String link;
    private String inappNotiImage;
    private String popupImage;
    private String inappLink;

    public PushPayload(RemoteMessage remoteMessage) {
        // getData returns the message's string key-value data map.
        Map<String, String> data = remoteMessage.getData();

        docId = data.get("doc_id");
        agentId = data.get("agent_id");
        createAt = data.get("create_at");
        cmpNm = data.get("cmp_nm");
        pushType = data.get("push_type");
        txtDtlTl = data.get("txt_dtl_tl");
        txtDtlCn = data.get("txt_dtl_cn");
        link = data.get("link");
        inappNotiImage = data.get("inapp_noti_image");
        popupImage = data.get("popup_image");
        inappLink = data.get("inapp_link");
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    protected PushPayload(Parcel in) {
        docId = in.readString();
        agentId = in.readString();
        createAt = in.readString();
        cmpNm = in.readString();
        pushType = in.readString();
        txtDtlTl = in.readString();
        txtDtlCn = in.readString();
        link = in.readString();
        inappNotiImage = in.readString();
        popupImage = in.readString();
        inappLink = in.readString();
    }

    /**
     * writeString accepts null and readString returns it, so null fields keep their value through
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(docId);
        dest.writeString(agentId);
        dest.writeString(createAt);
        dest.writeString(cmpNm);
        dest.writeString(pushType);
        dest.writeString(txtDtlTl);
        dest.writeString(txtDtlCn);
        dest.writeString(link);
        dest.writeString(inappNotiImage);
        dest.writeString(popupImage);
        dest.writeString(inappLink);
    }

    @Override
    public int describeContents() {
        // 0 because the fields are plain strings with no file descriptors.
        return 0;
    }

    /**
     * Parcel looks up this public static field by its name, CREATOR, to rebuild the object.
     */
    public static final Creator<PushPayload> CREATOR = new Creator<PushPayload>() {
        @Override
        public PushPayload createFromParcel(Parcel in) {
            return new PushPayload(in);
        }

        @Override
        public PushPayload[] newArray(int size) {
            // Used when an array of these objects is read from a Parcel.
            return new PushPayload[size];
        }
    };

    public String getDocId() {
        return docId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getCmpNm() {
        return cmpNm;
    }

    public String getPushType() {
        return pushType;
    }

    public String getTxtDtlTl() {
        return txtDtlTl;
    }

    public String getTxtDtlCn() {
        return txtDtlCn;
    }

    public String getLink() {
        return link;
    }

    public String getInappNotiImage() {
        return inappNotiImage;
    }

    public String getPopupImage() {
        return popupImage;
    }

    public String getInappLink() {
        return inappLink;
    }

    /**
     * agent_id is not part of the text, and a null field prints as "null", for example
     * "link:null".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("doc_id:").append(getDocId()).append(", ");
        builder.append("create_at:").append(getCreateAt()).append(", ");
        builder.append("cmp_nm:").append(getCmpNm()).append(", ");
        builder.append("push_type:").append(getPushType()).append(", ");
        builder.append("txt_dtl_tl:").append(getTxtDtlTl()).append(", ");
        builder.append("txt_dtl_cn:").append(getTxtDtlCn()).append(", ");
        builder.append("link:").append(getLink()).append(", ");
        builder.append("inapp_noti_image:").append(getInappNotiImage()).append(", ");
        builder.append("popup_image:").append(getPopupImage()).append(", ");
        builder.append("inapp_link:").append(getInappLink());

        return builder.toString();
    }
}
