/*
 * Describes a location as a nano protobuf message: an int page in field 1 and the strings pageId,
 * moduleId and name in fields 3, 4 and 5. Serializing omits a zero page and any null or empty
 * string, and computeSerializedSize repeats exactly those checks so the cached size matches the
 * written bytes. Parsing keeps a page value only if it is in a fixed set.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ActionLocation extends MessageNano {
    /**
     * Lazily created shared empty array, guarded by double-checked locking on
     * InternalNano.LAZY_INIT_LOCK, as in ActionDuration.
     */
    private static volatile ActionLocation[] _emptyArray;
    public String moduleId;
    public String name;
    public int page;
    public String pageId;

    public static ActionLocation[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ActionLocation[0];
                }
            }
        }
        return _emptyArray;
    }

    public ActionLocation() {
        clear();
    }

    public ActionLocation clear() {
        this.page = 0;
        // Strings start as empty rather than null. writeTo and computeSerializedSize treat both
        // empty and null as absent, and the order of the test does no harm because "".equals(null)
        // is simply false.
        this.pageId = "";
        this.moduleId = "";
        this.name = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.page != 0) {
            output.writeInt32(1, this.page);
        }
        // Field number 2 is skipped in the numbering; an incoming field 2 lands in the default
        // branch of mergeFrom and is discarded.
        if (!("".equals(this.pageId) || this.pageId == null)) {
            output.writeString(3, this.pageId);
        }
        if (!("".equals(this.moduleId) || this.moduleId == null)) {
            output.writeString(4, this.moduleId);
        }
        if (!("".equals(this.name) || this.name == null)) {
            output.writeString(5, this.name);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.page != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.page);
        }
        if (!("".equals(this.pageId) || this.pageId == null)) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.pageId);
        }
        if (!("".equals(this.moduleId) || this.moduleId == null)) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.moduleId);
        }
        // The test is inverted compared with writeTo but selects the same case: a null or empty
        // name adds nothing to the size.
        if ("".equals(this.name) || this.name == null) {
            return size;
        }
        return size + CodedOutputByteBufferNano.computeStringSize(5, this.name);
    }

    @Override
    public ActionLocation mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint. The value is kept only if it is 0 to 32, 34 to 39,
                // 41 to 50, 100, 102, 103, 200 or 300.
                case 8:
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                        case 100:
                        case 102:
                        case 103:
                        case 200:
                        case 300:
                            this.page = value;
                            break;
                        // Any other number, for example 33, 40 or 101, is read and thrown away.
                        // page keeps its earlier value instead of being reset, so a fresh
                        // parseFrom yields 0.
                        default:
                            break;
                    }
                    break;
                // Tags 26, 34 and 42 are fields 3, 4 and 5 with length-delimited wire type 2, that
                // is, the field number times eight plus two.
                case 26:
                    this.pageId = input.readString();
                    break;
                case 34:
                    this.moduleId = input.readString();
                    break;
                case 42:
                    this.name = input.readString();
                    break;
                default:
                    // Other unknown fields are skipped, not kept; only an end-group tag stops
                    // parsing early.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    /**
     * parseFrom starts from a cleared instance, so fields missing from the data stay at 0 or
     * empty. Calling mergeFrom on an existing object instead keeps its old values for any missing
     * field.
     */
    public static ActionLocation parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ActionLocation(), data);
    }

    public static ActionLocation parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ActionLocation().mergeFrom(input);
    }
}
