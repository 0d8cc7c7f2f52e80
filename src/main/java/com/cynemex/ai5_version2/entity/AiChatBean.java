/*
 * Parcelable holder for a user-made character, so it can travel in Intents or Bundles.
 * writeToParcel and the Parcel constructor must keep the same field order: id, name, content,
 * essentialinformation, modelType, isMan. CREATOR rebuilds instances through that constructor.
 */
package com.cynemex.ai5_version2.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户创建的角色
 */
public class AiChatBean implements Parcelable {
    public int id;
    public String name;
    public String content;
    public String essentialinformation;
    public String modelType;
    public int isMan;

    public AiChatBean() {
    }

    /**
     * Fields are read in the order they were written; a new field has to go in at the same
     * position in both methods.
     */
    protected AiChatBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        content = in.readString();
        essentialinformation = in.readString();
        modelType = in.readString();
        isMan = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(essentialinformation);
        dest.writeString(modelType);
        dest.writeInt(isMan);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling.
     */
    public static final Creator<AiChatBean> CREATOR = new Creator<AiChatBean>() {
        @Override
        public AiChatBean createFromParcel(Parcel in) {
            return new AiChatBean(in);
        }

        @Override
        public AiChatBean[] newArray(int size) {
            return new AiChatBean[size];
        }
    };
}
