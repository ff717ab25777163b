/*
 * A Parcelable value that carries a sticker's name, emojis, file size, image path and sort order,
 * so it can be passed between Android components. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order and with matching types, or the fields read back will
 * be shifted.
 */
package com.obrara.smileyapplibrary.wastickerapps;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *  Represents a sticker that can be sent to whatsapp as a sticker.
 */
class Sticker implements Parcelable {

    String stickerName;
    List<String> emojis;
    /**
     * The four-argument constructor does not set this, so it stays 0 unless assigned elsewhere.
     */
    long fileSize;
    String imagePath;
    int sortOrder;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(stickerName);
        parcel.writeStringList(emojis);
        parcel.writeLong(fileSize);
        parcel.writeString(imagePath);
        parcel.writeInt(sortOrder);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Sticker> CREATOR
            = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel parcel) {
            return new Sticker(parcel);
        }
        @Override
        public Sticker[] newArray(int length) {
            return new Sticker[length];
        }
    };

    /**
     * Stores the given emoji list reference directly rather than copying it.
     */
    Sticker(String stickerName, List<String> emojis, String imagePath, int sortOrder) {
        this.stickerName = stickerName;
        this.emojis = emojis;
        this.imagePath = imagePath;
        this.sortOrder = sortOrder;
    }

    private Sticker(Parcel parcel) {
        stickerName = parcel.readString();
        // Pairs with writeStringList above and always rebuilds the list as an ArrayList.
        emojis = parcel.createStringArrayList();
        fileSize = parcel.readLong();
        imagePath = parcel.readString();
        sortOrder = parcel.readInt();
    }
}
