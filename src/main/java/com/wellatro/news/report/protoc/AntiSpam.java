/*
 * Carries a CPU architecture string, three boolean flags named for root, emulator and Xposed
 * checks, and five identifier strings as a protobuf nano message. Callers set the public fields.
 * computeSerializedSize then measures the non-default fields and writeTo emits that same set.
 * mergeFrom reads them back and is called through either parseFrom. Booleans go on the wire only
 * when true, and strings only when non-empty and non-null. A cleared message therefore encodes to
 * nothing beyond what the base class adds.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class AntiSpam extends MessageNano {
    /**
     * Zero-length array shared by every emptyArray caller; volatile so the double-checked
     * initialization publishes a fully built array.
     */
    private static volatile AntiSpam[] _emptyArray;
    public String cpuArchitecture;
    public boolean isRoot;
    public boolean isEmulator;
    public boolean isExistXposed;
    public String imei;
    public String androidId;
    public String macId;
    public String did;
    public String pkgName;

    /**
     * Takes the library-wide lazy-init lock only while the array is still null, and rechecks
     * inside it so two racing threads create one array.
     */
    public static AntiSpam[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AntiSpam[0];
                }
            }
        }
        return _emptyArray;
    }

    public AntiSpam() {
        super();
        // Every field needs clear's defaults before use, because writeTo and mergeFrom both rely
        // on false and empty strings meaning "absent".
        clear();
    }

    /**
     * Returns this so a reset can be chained. Setting cachedSize to -1 forces the next size query
     * to call computeSerializedSize again.
     */
    public AntiSpam clear() {
        cpuArchitecture = "";
        isRoot = false;
        isEmulator = false;
        isExistXposed = false;
        imei = "";
        androidId = "";
        macId = "";
        did = "";
        pkgName = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!"".equals(this.cpuArchitecture) && this.cpuArchitecture != null) {
            output.writeString(1, this.cpuArchitecture);
        }
        // A false flag is never written, and a reader still gets false: clear sets it before
        // parsing, and an absent field leaves it untouched.
        if (this.isRoot) {
            output.writeBool(2, this.isRoot);
        }
        if (this.isEmulator) {
            output.writeBool(3, this.isEmulator);
        }
        if (this.isExistXposed) {
            output.writeBool(4, this.isExistXposed);
        }
        // The null check must follow the equals call; "".equals(null) is false, so without it a
        // null string would be passed to writeString.
        if (!"".equals(this.imei) && this.imei != null) {
            output.writeString(5, this.imei);
        }
        if (!"".equals(this.androidId) && this.androidId != null) {
            output.writeString(6, this.androidId);
        }
        if (!"".equals(this.macId) && this.macId != null) {
            output.writeString(7, this.macId);
        }
        if (!"".equals(this.did) && this.did != null) {
            output.writeString(8, this.did);
        }
        if (!"".equals(this.pkgName) && this.pkgName != null) {
            output.writeString(9, this.pkgName);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // The conditions must match writeTo one for one. For example, isRoot true adds 2 bytes:
        // one for tag 16 and one for the value.
        int size = super.computeSerializedSize();
        if (!"".equals(this.cpuArchitecture) && this.cpuArchitecture != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.cpuArchitecture);
        }
        if (this.isRoot) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.isRoot);
        }
        if (this.isEmulator) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.isEmulator);
        }
        if (this.isExistXposed) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.isExistXposed);
        }
        if (!"".equals(this.imei) && this.imei != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.imei);
        }
        if (!"".equals(this.androidId) && this.androidId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.androidId);
        }
        if (!"".equals(this.macId) && this.macId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.macId);
        }
        if (!"".equals(this.did) && this.did != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.did);
        }
        if (!"".equals(this.pkgName) && this.pkgName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.pkgName);
        }
        return size;
    }

    @Override
    public AntiSpam mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Tags are (field << 3) | wire type: 10 is field 1 length-delimited, 16 is field 2 as a
        // varint, and 74 is field 9 length-delimited.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped; a false result means an end-group tag, which
                    // ends this message and returns what was read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.cpuArchitecture = input.readString();
                    break;
                }
                case 16: {
                    // readBool treats any nonzero varint as true, so a value of 5 on the wire
                    // still sets the flag.
                    this.isRoot = input.readBool();
                    break;
                }
                case 24: {
                    this.isEmulator = input.readBool();
                    break;
                }
                case 32: {
                    this.isExistXposed = input.readBool();
                    break;
                }
                case 42: {
                    // A repeated tag overwrites the earlier value, so the last occurrence of a
                    // string field wins.
                    this.imei = input.readString();
                    break;
                }
                case 50: {
                    this.androidId = input.readString();
                    break;
                }
                case 58: {
                    this.macId = input.readString();
                    break;
                }
                case 66: {
                    this.did = input.readString();
                    break;
                }
                case 74: {
                    this.pkgName = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Fills a fresh instance from the whole array; truncated or malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static AntiSpam parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new AntiSpam(), data);
    }

    public static AntiSpam parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        // Parsing stops at a zero tag or an end-group tag, so the stream may hold more data after
        // this message.
        return new AntiSpam().mergeFrom(input);
    }

}
