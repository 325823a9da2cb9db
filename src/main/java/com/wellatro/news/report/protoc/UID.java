/*
 * Represents a user identity as a protobuf nano message: user, device and MAC identifiers, names,
 * a login-type string, a 32-bit type code and a 64-bit bucket number. writeTo and
 * computeSerializedSize share one skip rule per field, dropping empty or null strings and zero
 * numbers, so the cached size matches the written bytes. mergeFrom reads each field back by tag
 * and accepts only the codes listed in the nested Type annotation for the type field. Field number
 * 6 is not used by any member.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class UID extends MessageNano {
    /**
     * Shared zero-length array, created on the first emptyArray call and reused after that.
     */
    private static volatile UID[] _emptyArray;

    /**
     * 用户ID
     */
    public String userId;
    /**
     * Holds a Type code; mergeFrom ignores any other incoming value, but a direct assignment is
     * not checked, and writeTo sends any nonzero value.
     */
    public int type;
    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * MAC地址
     */
    public String macId;
    public String wuid;
    /**
     * 推荐(上线)用户ID
     */
    public String referUid;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 用户登录方式
     */
    public String userType;
    /**
     * Sent as field 10 with int64 varint encoding, so a negative value takes ten bytes on the
     * wire.
     */
    public long bucketId;

    /**
     * Double-checked lazy init: the volatile field makes the unlocked first check see a complete
     * array, and the locked second check keeps racing threads from each creating one.
     */
    public static UID[] emptyArray() {
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UID[0];
                }
            }
        }
        return _emptyArray;
    }

    public UID() {
        clear();
    }

    /**
     * The defaults match the skip tests in writeTo, so a cleared UID writes no field bytes;
     * cachedSize -1 forces a fresh size computation.
     */
    public UID clear() {
        userId = "";
        type = 0;
        deviceId = "";
        macId = "";
        wuid = "";
        referUid = "";
        userName = "";
        userType = "";
        bucketId = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // The literal-first equals keeps a null field from throwing; null and empty strings are
        // both omitted, here and for every string below.
        if (!"".equals(this.userId) && this.userId != null) {
            output.writeString(1, this.userId);
        }
        if (type != 0) {
            output.writeInt32(2, this.type);
        }
        if (!"".equals(this.deviceId) && this.deviceId != null) {
            output.writeString(3, this.deviceId);
        }
        if (!"".equals(this.macId) && this.macId != null) {
            output.writeString(4, this.macId);
        }
        if (!"".equals(this.wuid) && this.wuid != null) {
            output.writeString(5, this.wuid);
        }
        // Field number 6 is skipped, so referUid is 7, userName 8 and userType 9; these must match
        // the cases 58, 66 and 74 in mergeFrom.
        if (!"".equals(this.referUid) && this.referUid != null) {
            output.writeString(7, this.referUid);
        }
        if (!"".equals(this.userName) && this.userName != null) {
            output.writeString(8, this.userName);
        }
        if (!"".equals(this.userType) && this.userType != null) {
            output.writeString(9, this.userType);
        }
        if (this.bucketId != 0) {
            output.writeInt64(10, this.bucketId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // The total starts from the base size and adds each field only under the same condition
        // writeTo uses, so the two never disagree.
        int size = super.computeSerializedSize();
        if (!"".equals(this.userId) && this.userId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.userId);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
        }
        if (!"".equals(this.deviceId) && this.deviceId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
        }
        if (!"".equals(this.macId) && this.macId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4,this.macId);
        }
        if (!"".equals(this.wuid) && this.wuid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.wuid);
        }
        if (!"".equals(this.referUid) && this.referUid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.referUid);
        }
        if (!"".equals(this.userName) && this.userName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.userName);
        }
        if (!"".equals(this.userType) && this.userType != null) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.userType);
        }
        if (this.bucketId != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(10, this.bucketId);
        }
        return size;
    }

    @Override
    public UID mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // type is 2<<3 | 0 = 16 and bucketId is 10<<3 | 0 = 80, both varints; the string
            // fields use wire type 2, so userId is 1<<3 | 2 = 10.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    userId = input.readString();
                    break;
                }
                case 16: {
                    int value = input.readInt32();
                    // Values other than NONE and MD5 are read and discarded, leaving type at its
                    // previous value; an incoming 5 leaves a freshly cleared UID at 0.
                    switch (value) {
                        case Type.NONE:
                        case Type.MD5:
                            type = value;
                            break;
                    }
                    break;
                }
                case 26: {
                    deviceId = input.readString();
                    break;
                }
                case 34: {
                    macId = input.readString();
                    break;
                }
                case 42: {
                    wuid = input.readString();
                    break;
                }
                case 58: {
                    referUid = input.readString();
                    break;
                }
                case 66: {
                    userName = input.readString();
                    break;
                }
                case 74: {
                    userType = input.readString();
                    break;
                }
                case 80: {
                    bucketId = input.readInt64();
                    break;
                }
                default: {
                    // Unknown fields are skipped; a false return means an end-group tag, which
                    // ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static UID parseFrom(byte[] data)
            throws
            InvalidProtocolBufferNanoException {
        // A malformed byte array surfaces as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new UID(), data);
    }

    public static UID parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new UID().mergeFrom(input);
    }

    /**
     * Source-only annotation listing the valid codes for the type field; the switch in mergeFrom
     * must list the same constants, or a new code will be dropped on read.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

        int NONE = 0;
        int MD5 = 1;
    }
}
