/*
 * Models a wallpaper bundle that Gson fills from JSON using short or underscored keys and that
 * passes through Parcels. Only its five strings are serialized. The thumbnail bitmap is transient
 * and never written to a Parcel, so bundles rebuilt from either source have a null thumbnail until
 * setThumbnail is called.
 */
package com.talnenor.skullbackgrounds.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WallpapersBundle implements Parcelable {
    @SerializedName("n")
    private String name;
    @SerializedName("d")
    private String description;
    /**
     * With no SerializedName, Gson reads this from the JSON key "id".
     */
    private String id;
    @SerializedName("amazon_sku")
    private String amazonSku;
    @SerializedName("samsung_sku")
    private String samsungSku;
    /**
     * Transient keeps this field out of Gson, and writeToParcel also skips it.
     */
    private transient Bitmap thumbnail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAmazonSku() {
        return amazonSku;
    }

    public void setAmazonSku(String amazonSku) {
        this.amazonSku = amazonSku;
    }

    public String getSamsungSku() {
        return samsungSku;
    }

    public void setSamsungSku(String samsungSku) {
        this.samsungSku = samsungSku;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WallpapersBundle bundle = (WallpapersBundle) o;

        // Every string field is compared, and the thumbnail as well, so two bundles with equal
        // strings are unequal when only one has a thumbnail set.
        if (!description.equals(bundle.description)) return false;
        if (!id.equals(bundle.id)) return false;
        if (!name.equals(bundle.name)) return false;
        if (!amazonSku.equals(bundle.amazonSku)) return false;
        if (!samsungSku.equals(bundle.samsungSku)) return false;

        return (thumbnail != null) ? thumbnail.equals(bundle.thumbnail) : bundle.thumbnail == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, in the usual 31-multiplier form.
        int result = name.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + amazonSku.hashCode();
        result = 31 * result + samsungSku.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, since Parcel
        // strings are read back by position.
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.id);
        dest.writeString(this.amazonSku);
        dest.writeString(this.samsungSku);
    }

    /**
     * Android looks up this static field by name to rebuild bundles from a Parcel.
     */
    public static Creator<WallpapersBundle> CREATOR = new Creator<WallpapersBundle>() {
        @Override
        public WallpapersBundle createFromParcel(Parcel source) {
            return new WallpapersBundle(source);
        }

        @Override
        public WallpapersBundle[] newArray(int size) {
            return new WallpapersBundle[size];
        }
    };

    /**
     * Reads the five strings in the order writeToParcel wrote them, which leaves the thumbnail
     * null.
     */
    private WallpapersBundle(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.id = in.readString();
        this.amazonSku = in.readString();
        this.samsungSku = in.readString();
    }
}
