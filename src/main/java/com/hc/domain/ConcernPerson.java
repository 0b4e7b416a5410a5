/*
 * Represents a person being looked after. It is stored as an xUtils table row keyed by cid and
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must write and read the same fields in the same order, because a parcel carries no
 * field names. uid is stored in the table but not written to the parcel, so a copy rebuilt from a
 * parcel has a null uid.
 */
package com.hc.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 客户端 CP对象
 **/
@Table(name = "ConcrenPerson")
public class ConcernPerson implements Parcelable {

    // 编号
    public static final String CID = "cid";
    // 关心人的昵称
    public static final String CP_NAME = "concernPersonName";
    // 创建者编号
    public static final String UID = "uid";
    // 关心人的设备编号
    public static final String DEV_ID = "devId";
    // 关心人的年龄
    public static final String AGE = "age";
    // 关心人的性别
    public static final String GENDER = "gender";
    // 关心人的身高
    public static final String HEIGHT = "height";
    // 描述
    public static final String COMMENT = "comment";
    public static final String HEADPORTRAIT = "headPortrait";
    /**
     * Codes for the gender column, 1 for female and 0 for male; because an int field starts at 0,
     * a new object with no gender set reads as male.
     */
    public static final int CP_GENDER_FEMALE = 1;
    public static final int CP_GENDER_MALE = 0;
    // 联系方式
    public static final String CONTACT = "contact";

    /**
     * cid is the primary key and is not generated, so it must be set before the object is saved.
     */
    @Column(name = CID, isId = true, autoGen = false)
    private String cid;// 关心人的编号
    @Column(name = UID)
    private String uid;// 创建者编号
    @Column(name = CP_NAME)
    private String concernPersonName;// 关心人的昵称
    @Column(name = DEV_ID)
    private String devId; // 关心人绑定的设备的编号
    @Column(name = AGE)
    private int age; // 关心人的年龄
    @Column(name = GENDER)
    private int gender; // 关心人的性别 0 代表男，1代表女
    @Column(name = HEIGHT)
    private int height; // 关心人的身高
    @Column(name = COMMENT)
    private String comment; // 描述
    @Column(name = HEADPORTRAIT)
    private String headPortrait; // 头像
    @Column(name = CONTACT)
    private String contact; // 联系方式

    public ConcernPerson() {
        super();
    }

    /**
     * Takes uid before cid, unlike the field order, and leaves headPortrait and contact null;
     * passing the first two strings in the wrong order would silently swap the owner and person
     * IDs.
     */
    public ConcernPerson(String uid, String cid, String concernPersonName, int age, int gender, String devId,
            int height, String comment) {
        super();
        this.uid = uid;
        this.cid = cid;
        this.concernPersonName = concernPersonName;
        this.age = age;
        this.gender = gender;
        this.devId = devId;
        this.height = height;
        this.comment = comment;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getConcernPersonName() {
        return concernPersonName;
    }

    public void setConcernPersonName(String concernPersonName) {
        this.concernPersonName = concernPersonName;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;

    }

    /**
     * Android looks up the factory by the field name CREATOR; newArray returns an array of the
     * given size with every slot null.
     */
    public static final Parcelable.Creator<ConcernPerson> CREATOR = new Parcelable.Creator<ConcernPerson>() {
        public ConcernPerson createFromParcel(Parcel in) {
            return new ConcernPerson(in);
        }

        public ConcernPerson[] newArray(int size) {
            return new ConcernPerson[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine values in a fixed order: cid, name, age, gender, devId, height, comment,
     * headPortrait, contact. A new field has to go into the same position here and in the Parcel
     * constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cid);
        out.writeString(concernPersonName);
        out.writeInt(age);
        out.writeInt(gender);
        out.writeString(devId);
        out.writeInt(height);
        out.writeString(comment);
        out.writeString(headPortrait);
        out.writeString(contact);
    }

    /**
     * Reads in exactly the write order; any mismatch shifts every later value, for example reading
     * an int where a string was written.
     */
    private ConcernPerson(Parcel in) {
        super();
        cid = in.readString();
        concernPersonName = in.readString();
        age = in.readInt();
        gender = in.readInt();
        devId = in.readString();
        height = in.readInt();
        comment = in.readString();
        headPortrait = in.readString();
        contact = in.readString();
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

}
