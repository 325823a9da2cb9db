/*
 * Holds one network description as a protobuf nano message, a type code plus a name and four
 * carrier strings, and converts it to and from the protobuf wire format. computeSerializedSize
 * measures the message and writeTo emits it. Both must skip and include exactly the same fields so
 * that the size the library caches matches the bytes written. mergeFrom parses input and is
 * reached from either parseFrom. Fields at their defaults (0, or an empty or null string) never
 * reach the wire, so a cleared message adds no bytes of its own.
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

public final class ActionNetwork extends MessageNano {
    /**
     * Shared zero-length array handed out by emptyArray; volatile so a thread that reads it as
     * non-null also sees the finished array.
     */
    private static volatile ActionNetwork[] _emptyArray;
    public int type;
    public String name;
    public String carrierName;
    public String carrierCountryCode;
    public String carrierMobileNetworkCode;
    public String carrierMobileCountryCode;

    /**
     * Checks once without the lock and again inside the library-wide lazy-init lock, so concurrent
     * first calls create only one array and later calls take no lock.
     */
    public static ActionNetwork[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ActionNetwork[0];
                }
            }
        }
        return _emptyArray;
    }

    public ActionNetwork() {
        super();
        // clear supplies every default, so a new instance starts with a serialized size of zero
        // bytes.
        clear();
    }

    /**
     * Resets all fields and returns this for chaining. Call it before reusing an instance, because
     * mergeFrom only overwrites fields present in the input. A cachedSize of -1 tells the library
     * the size must be recomputed.
     */
    public ActionNetwork clear() {
        type = 0;
        name = "";
        carrierName = "";
        carrierCountryCode = "";
        carrierMobileNetworkCode = "";
        carrierMobileCountryCode = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }
        // "".equals(null) is false, so the null test after it is what keeps a null string off the
        // wire. No field of this message uses field number 3.
        if (!"".equals(this.name) && this.name != null) {
            output.writeString(2, this.name);
        }
        if (!"".equals(this.carrierName) && this.carrierName != null) {
            output.writeString(4, this.carrierName);
        }
        if (!"".equals(this.carrierCountryCode) && this.carrierCountryCode != null) {
            output.writeString(5, this.carrierCountryCode);
        }
        if (!"".equals(this.carrierMobileNetworkCode) && this.carrierMobileNetworkCode != null) {
            output.writeString(6, this.carrierMobileNetworkCode);
        }
        if (!"".equals(this.carrierMobileCountryCode) && this.carrierMobileCountryCode != null) {
            output.writeString(7, this.carrierMobileCountryCode);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Each condition here mirrors one in writeTo; if they drift apart, the cached size no
        // longer matches the bytes actually written.
        int size = super.computeSerializedSize();
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        if (!"".equals(this.name) && this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
        }
        if (!"".equals(this.carrierName) && this.carrierName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.carrierName);
        }
        if (!"".equals(this.carrierCountryCode) && this.carrierCountryCode != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.carrierCountryCode);
        }
        if (!"".equals(this.carrierMobileNetworkCode) && this.carrierMobileNetworkCode != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.carrierMobileNetworkCode);
        }
        if (!"".equals(this.carrierMobileCountryCode) && this.carrierMobileCountryCode != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.carrierMobileCountryCode);
        }
        return size;
    }

    @Override
    public ActionNetwork mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Each tag packs (field number << 3) | wire type, so 8 is field 1 as a varint and 18 is
        // field 2 length-delimited; tag 0 marks the end of input.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Skips fields this message does not define; a false result (an end-group tag)
                    // stops parsing and keeps the fields read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    int value = input.readInt32();
                    // Only the four Type codes are accepted; any other number, such as 7, is
                    // dropped and type keeps its previous value.
                    switch (value) {
                        case Type.NET_UNKNOWN:
                        case Type.NET_OFFLINE:
                        case Type.NET_WIFI:
                        case Type.NET_CELLULAR:
                            this.type = value;
                            break;
                    }
                    break;
                }
                case 18: {
                    this.name = input.readString();
                    break;
                }
                case 34: {
                    this.carrierName = input.readString();
                    break;
                }
                case 42: {
                    this.carrierCountryCode = input.readString();
                    break;
                }
                case 50: {
                    this.carrierMobileNetworkCode = input.readString();
                    break;
                }
                case 58: {
                    this.carrierMobileCountryCode = input.readString();
                    break;
                }

            }
        }
    }

    /**
     * Parses the whole array into a fresh message; malformed bytes raise
     * InvalidProtocolBufferNanoException.
     */
    public static ActionNetwork parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ActionNetwork(), data);
    }

    /**
     * Reads from the stream's current position until a zero tag or an end-group tag.
     */
    public static ActionNetwork parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new ActionNetwork().mergeFrom(input);
    }

    /**
     * Source retention keeps this annotation out of the class file; its constants are compile-time
     * ints and are the only codes mergeFrom stores in type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int NET_UNKNOWN = 0;
        int NET_OFFLINE = 1;
        int NET_WIFI = 2;
        int NET_CELLULAR = 3;
    }
}
