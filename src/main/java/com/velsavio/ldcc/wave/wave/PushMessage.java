/*
 * Holds one push message's routing fields (agent, app, uuid, customer number, document id)
 * together with its PushPayload, built from the data map of a Firebase RemoteMessage. The class is
 * Parcelable so it can travel in Intents and Bundles. toContentValues flattens it into a row keyed
 * by column names such as doc_id and push_type. toContentValues and toString both read the
 * payload, so they need an instance whose data map was non-empty when it was built.
 */
package com.velsavio.ldcc.wave.wave;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.ldcc.wave.downstream.PushPayload;

import java.util.Map;

public class PushMessage implements Parcelable {
    private String agentId;
    private String appName;
    private String uuid;
    private String custNo;
    private String extraInfo;
    private PushPayload payload;
    private String docId;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field on one side only would shift every later value.
     */
    protected PushMessage(Parcel in) {
        agentId = in.readString();
        appName = in.readString();
        uuid = in.readString();
        custNo = in.readString();
        extraInfo = in.readString();
        payload = in.readParcelable(PushPayload.class.getClassLoader());
        docId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agentId);
        dest.writeString(appName);
        dest.writeString(uuid);
        dest.writeString(custNo);
        dest.writeString(extraInfo);
        dest.writeParcelable(payload, flags);
        dest.writeString(docId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public String getAgentId() {
        return agentId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCustNo() {
        return custNo;
    }

    public String getDocId() {
        return docId;
    }

    public String getUuid() {
        return uuid;
    }

    public PushPayload getPayload() {
        return payload;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setPayload(PushPayload payload) {
        this.payload = payload;
    }

    public PushMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // With no data, every field stays null, the payload included.
        if (data == null || data.isEmpty()) {
            return;
        }

        // agent_id has no default: when the key is absent, the lookup gives null, whereas the app,
        // uuid and doc_id fields below fall back to an empty string.
        String agent_id = data.containsKey("agent_id")?
                data.get("agent_id") : remoteMessage.getData().get("agent_id");
        setAgentId(agent_id);

        if (data.containsKey("app_nm")) {
            setAppName(data.get("app_nm"));
        } else {
            setAppName("");
        }
        if (data.containsKey("uuid")) {
            setUuid(data.get("uuid"));
        } else {
            setUuid("");
        }
        if (data.containsKey("doc_id")) {
            setDocId(data.get("doc_id"));
        } else {
            setDocId("");
        }
        // This constructor never assigns custNo and extraInfo, so they remain null; the payload is
        // parsed from the same RemoteMessage.
        setPayload(new PushPayload(remoteMessage));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        PushPayload payload = getPayload();

        // doc_id comes from the payload rather than from this object's own docId field, while
        // agent_id comes from this object.
        values.put("doc_id", payload.getDocId());
        values.put("agent_id", getAgentId());
        values.put("create_at", payload.getCreateAt());
        values.put("cmp_nm", payload.getCmpNm());
        values.put("push_type", payload.getPushType());
        values.put("txt_dtl_tl", payload.getTxtDtlTl());
        values.put("txt_dtl_cn", payload.getTxtDtlCn());
        values.put("link", payload.getLink());
        values.put("inapp_noti_image", payload.getInappNotiImage());
        values.put("popup_image", payload.getPopupImage());
        values.put("inapp_link", payload.getInappLink());

        return values;
    }

    /**
     * Leaves out docId and extraInfo; custNo prints as null for messages built from a
     * RemoteMessage.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("agent_id:").append(getAgentId()).append(", ");
        builder.append("app_nm:").append(getAppName()).append(", ");
        builder.append("uuid:").append(getUuid()).append(", ");
        builder.append("cust_no:").append(getCustNo()).append(", ");
        builder.append(getPayload().toString());

        return builder.toString();
    }
}
