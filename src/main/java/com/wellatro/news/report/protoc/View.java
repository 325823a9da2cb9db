/*
 * A protobuf nano message of eight string fields and two int32 fields, numbered 1 to 11 with 7
 * unused. It is encoded to and decoded from the protobuf wire format. clear() sets every field to
 * its default, and writeTo and computeSerializedSize both skip fields at their defaults, so the
 * two must test the same conditions. mergeFrom reads tags until the input ends and stores each
 * known field.
 */
package com.wellatro.news.report.protoc;

public final class View extends
        com.google.protobuf.nano.MessageNano {

    /**
     * Volatile so that a thread passing the unlocked null check in emptyArray sees a fully built
     * array.
     */
    private static volatile View[] _emptyArray;

    public static View[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                // Second check under the lock, so only one of two threads that both saw null
                // creates the array.
                if (_emptyArray == null) {
                    _emptyArray = new View[0];
                }
            }
        }
        return _emptyArray;
    }

    // optional string itemid = 1;
    public String itemid;

    // optional int32 position = 2;
    public int position;

    // optional int32 batch = 3;
    public int batch;

    // optional string mashType = 4;
    public String mashType;

    // optional string factor = 5;
    public String factor;

    // optional string itemType = 6;
    public String itemType;

    // optional string dtype = 8;
    public String dtype;

    // optional string point = 9;
    public String point;

    // optional string predictid = 10;
    public String predictid;

    // optional string envid = 11;
    public String envid;

    public View() {
        // Strings start as "" and ints as 0, which the writers treat as absent.
        clear();
    }

    public View clear() {
        itemid = "";
        position = 0;
        batch = 0;
        mashType = "";
        factor = "";
        itemType = "";
        dtype = "";
        point = "";
        predictid = "";
        envid = "";
        // -1 marks the serialized size as not yet computed, so the next size request recomputes it
        // after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Fields equal to their default ("" or 0) or null are not written, so a freshly cleared
        // message encodes to zero bytes.
        if (!"".equals(itemid) && itemid != null) {
            output.writeString(1, itemid);
        }
        if (position != 0) {
            output.writeInt32(2, position);
        }
        if (batch != 0) {
            output.writeInt32(3, batch);
        }
        if (!"".equals(mashType) && mashType != null) {
            output.writeString(4, mashType);
        }
        if (!"".equals(factor) && factor != null) {
            output.writeString(5, factor);
        }
        if (!"".equals(itemType) && itemType != null) {
            output.writeString(6, itemType);
        }
        if (!"".equals(dtype) && dtype != null) {
            output.writeString(8, dtype);
        }
        if (!"".equals(point) && point != null) {
            output.writeString(9, point);
        }
        if (!"".equals(predictid) && predictid != null) {
            output.writeString(10, predictid);
        }
        if (!"".equals(envid) && envid != null) {
            output.writeString(11, envid);
        }
        // Lets the base class append whatever it writes after these fields.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Every test here must match writeTo exactly, or the computed size disagrees with the
        // bytes written.
        int size = super.computeSerializedSize();
        if (!"".equals(itemid) && itemid != null) {
            // Counts the tag, the length prefix and the UTF-8 bytes, e.g. itemid "abc" gives 1 + 1
            // + 3 = 5 bytes.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(1, itemid);
        }
        if (position != 0) {
            // An int32 is a varint, so 5 takes 1 tag byte plus 1 value byte, while any negative
            // value takes 10 value bytes.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(2, position);
        }
        if (batch != 0) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeInt32Size(3, batch);
        }
        if (!"".equals(mashType) && mashType != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(4, mashType);
        }
        if (!"".equals(factor) && factor != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(5, factor);
        }
        if (!"".equals(itemType) && itemType != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(6, itemType);
        }
        if (!"".equals(dtype) && dtype != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(8, dtype);
        }
        if (!"".equals(point) && point != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(9, point);
        }
        if (!"".equals(predictid) && predictid != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(10, predictid);
        }
        if (!"".equals(envid) && envid != null) {
            size += com.google.protobuf.nano.CodedOutputByteBufferNano
                    .computeStringSize(11, envid);
        }
        return size;
    }

    @Override
    public View mergeFrom(
            com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            // A tag is (field number << 3) | wire type, e.g. 10 = 1<<3|2 for string field 1, 16 =
            // 2<<3|0 for varint field 2, 90 = 11<<3|2.
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of the input.
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped; a false result (an end-group tag) ends this
                    // message.
                    if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // A field that appears twice keeps the last value read.
                    itemid = input.readString();
                    break;
                }
                case 16: {
                    position = input.readInt32();
                    break;
                }
                case 24: {
                    batch = input.readInt32();
                    break;
                }
                case 34: {
                    mashType = input.readString();
                    break;
                }
                case 42: {
                    factor = input.readString();
                    break;
                }
                case 50: {
                    itemType = input.readString();
                    break;
                }
                case 66: {
                    dtype = input.readString();
                    break;
                }
                case 74: {
                    point = input.readString();
                    break;
                }
                case 82: {
                    predictid = input.readString();
                    break;
                }
                case 90: {
                    envid = input.readString();
                    break;
                }
            }
        }
    }

    public static View parseFrom(byte[] data)
            throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        // Parses the whole array into a new instance and throws on malformed data.
        return com.google.protobuf.nano.MessageNano.mergeFrom(new View(), data);
    }

    public static View parseFrom(com.google.protobuf.nano.CodedInputByteBufferNano input)
            throws java.io.IOException {
        // Reads until the stream ends or an end-group tag is met.
        return new View().mergeFrom(input);
    }
}
