/*
 * Holds one network request's log record as a protobuf-nano message, CommunicationLog, with an
 * optional nested TracerouteResult message. A record is written by setting the public fields and
 * calling writeTo, which emits only fields that differ from their defaults. computeSerializedSize
 * applies the same conditions, so the base class's cached size matches the bytes that get written.
 * Parsing goes through parseFrom or mergeFrom, which read tags until end of input. In mergeFrom,
 * enum-like fields accept only their listed values, and repeated strings are appended to any
 * existing array.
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

/**
 * Fields are public and mutable, and nothing validates them on assignment. The only range checks
 * are in mergeFrom for reqType and httpMethod.
 */
public final class CommunicationLog extends MessageNano {
    /**
     * Shared zero-length array. It is volatile so the double-checked initialization in emptyArray
     * publishes it correctly to other threads.
     */
    private static volatile CommunicationLog[] _emptyArray;
    public int apiResCode;
    public int appconnectTime;
    public String alias;
    public int connectTime;
    public String glbsIp;
    /**
     * Holds a HttpMethod value. mergeFrom stores only 0 or 1 here.
     */
    public int httpMethod;
    public int httpResCode;
    public boolean isErrorLog;
    public int latency;
    public int namelookupTime;
    public int pretransferTime;
    public int redirectTime;
    /**
     * Holds a ReqType value. mergeFrom stores only 0, 1 or 2 here.
     */
    public int reqType;
    public int resLength;
    public int starttransferTime;
    public int totalTime;
    /**
     * Null means the traceroute field is absent. mergeFrom creates the object on the first
     * field-100 occurrence and merges later occurrences into it.
     */
    public TracerouteResult traceroute;
    public String url;

    /**
     * Double-checked lazy init under the library-wide InternalNano.LAZY_INIT_LOCK. The outer null
     * check skips the lock once the array exists, and the inner check stops two threads from both
     * allocating it.
     */
    public static CommunicationLog[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new CommunicationLog[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Starts every field at its default via clear, so a fresh message serializes to zero bytes.
     */
    public CommunicationLog() {
        clear();
    }

    /**
     * Resets all fields to their proto defaults and returns this for chaining. A reused instance
     * therefore forgets earlier parsed data.
     */
    public CommunicationLog clear() {
        this.isErrorLog = false;
        this.reqType = 0;
        this.url = "";
        this.alias = "";
        this.latency = 0;
        this.resLength = 0;
        this.httpMethod = 0;
        this.apiResCode = 0;
        this.httpResCode = 0;
        this.glbsIp = "";
        this.totalTime = 0;
        this.namelookupTime = 0;
        this.connectTime = 0;
        this.pretransferTime = 0;
        this.starttransferTime = 0;
        this.redirectTime = 0;
        this.appconnectTime = 0;
        this.traceroute = null;
        // -1 marks the serialized size as not computed, so the next size query recomputes it after
        // the reset.
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes fields in ascending field-number order, skipping default values. Any condition
     * changed here must be changed identically in computeSerializedSize, or the precomputed length
     * will not match the bytes written.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.isErrorLog) {
            output.writeBool(1, this.isErrorLog);
        }
        if (this.reqType != 0) {
            output.writeInt32(2, this.reqType);
        }
        // "".equals(null) is false, so the explicit null test is what stops a null string from
        // being written.
        if (!"".equals(this.url) && this.url != null) {
            output.writeString(3, this.url);
        }
        if (!"".equals(this.alias) && this.alias != null) {
            output.writeString(4, this.alias);
        }
        if (this.latency != 0) {
            output.writeInt32(5, this.latency);
        }
        if (this.resLength != 0) {
            output.writeInt32(7, this.resLength);
        }
        if (this.httpMethod != 0) {
            output.writeInt32(8, this.httpMethod);
        }
        if (this.apiResCode != 0) {
            output.writeInt32(10, this.apiResCode);
        }
        if (this.httpResCode != 0) {
            output.writeInt32(11, this.httpResCode);
        }
        if (!"".equals(this.glbsIp) && this.glbsIp != null) {
            output.writeString(12, this.glbsIp);
        }
        if (this.totalTime != 0) {
            output.writeInt32(30, this.totalTime);
        }
        if (this.namelookupTime != 0) {
            output.writeInt32(31, this.namelookupTime);
        }
        if (this.connectTime != 0) {
            output.writeInt32(32, this.connectTime);
        }
        if (this.pretransferTime != 0) {
            output.writeInt32(33, this.pretransferTime);
        }
        if (this.starttransferTime != 0) {
            output.writeInt32(34, this.starttransferTime);
        }
        if (this.redirectTime != 0) {
            output.writeInt32(35, this.redirectTime);
        }
        if (this.appconnectTime != 0) {
            output.writeInt32(36, this.appconnectTime);
        }
        // The nested message is written length-delimited under field 100. It relies on
        // TracerouteResult's own size computation for its length prefix.
        if (this.traceroute != null) {
            output.writeMessage(100, this.traceroute);
        }
        // The base class writes nothing further for this message type, but the call keeps the
        // shape expected by MessageNano.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the base size, then adds each field's tag-plus-value size under exactly the
        // conditions writeTo uses.
        int size = super.computeSerializedSize();
        if (this.isErrorLog) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.isErrorLog);
        }
        if (this.reqType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.reqType);
        }
        if (!"".equals(this.url) && this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
        }
        if (!"".equals(this.alias) && this.alias != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.alias);
        }
        if (this.latency != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.latency);
        }
        if (this.resLength != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.resLength);
        }
        if (this.httpMethod != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(8, this.httpMethod);
        }
        if (this.apiResCode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, this.apiResCode);
        }
        if (this.httpResCode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, this.httpResCode);
        }
        if (!"".equals(this.glbsIp) && this.glbsIp != null) {
            size += CodedOutputByteBufferNano.computeStringSize(12, this.glbsIp);
        }
        if (this.totalTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(30, this.totalTime);
        }
        if (this.namelookupTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(31, this.namelookupTime);
        }
        if (this.connectTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(32, this.connectTime);
        }
        if (this.pretransferTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(33, this.pretransferTime);
        }
        if (this.starttransferTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(34, this.starttransferTime);
        }
        if (this.redirectTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(35, this.redirectTime);
        }
        if (this.appconnectTime != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(36, this.appconnectTime);
        }
        if (this.traceroute != null) {
            // The traceroute is the last field, so its size is returned directly instead of being
            // added to size.
            return size + CodedOutputByteBufferNano.computeMessageSize(100, this.traceroute);
        }
        return size;
    }

    @Override
    public CommunicationLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at end of input, which ends the merge normally.
                case 0:
                    return this;
                case 8:
                    this.isErrorLog = input.readBool();
                    break;
                // Field 2, varint (2 << 3 = 16). Values outside 0 to 2 are read, so the stream
                // stays aligned, but discarded, leaving any earlier reqType unchanged.
                case 16:
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                            this.reqType = value;
                            break;
                        default:
                            break;
                    }
                    break;
                case 26:
                    this.url = input.readString();
                    break;
                case 34:
                    this.alias = input.readString();
                    break;
                case 40:
                    this.latency = input.readInt32();
                    break;
                case 56:
                    this.resLength = input.readInt32();
                    break;
                // Field 8 (8 << 3 = 64). Only 0 and 1 are kept; any other value is consumed and
                // dropped.
                case 64:
                    int value2 = input.readInt32();
                    switch (value2) {
                        case 0:
                        case 1:
                            this.httpMethod = value2;
                            break;
                    }
                    break;
                case 80:
                    this.apiResCode = input.readInt32();
                    break;
                case 88:
                    this.httpResCode = input.readInt32();
                    break;
                case 98:
                    this.glbsIp = input.readString();
                    break;
                // The timing fields 30 through 36 map to tags 240 through 288 in steps of 8. For
                // example, 30 << 3 = 240 and 36 << 3 = 288.
                case 240:
                    this.totalTime = input.readInt32();
                    break;
                case 248:
                    this.namelookupTime = input.readInt32();
                    break;
                case 256:
                    this.connectTime = input.readInt32();
                    break;
                case 264:
                    this.pretransferTime = input.readInt32();
                    break;
                case 272:
                    this.starttransferTime = input.readInt32();
                    break;
                case 280:
                    this.redirectTime = input.readInt32();
                    break;
                case 288:
                    this.appconnectTime = input.readInt32();
                    break;
                // Field 100, length-delimited: 100 << 3 | 2 = 802. Reusing the existing object
                // merges repeated occurrences instead of replacing them.
                case 802:
                    if (this.traceroute == null) {
                        this.traceroute = new TracerouteResult();
                    }
                    input.readMessage(this.traceroute);
                    break;
                // Unknown fields are skipped rather than stored. parseUnknownField returns false
                // on an end-group tag, which ends this message.
                default:
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance; parse failures surface as
     * InvalidProtocolBufferNanoException.
     */
    public static CommunicationLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CommunicationLog(), data);
    }

    /**
     * Merges from a stream that is already positioned, into a fresh instance.
     */
    public static CommunicationLog parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new CommunicationLog().mergeFrom(input);
    }

    /**
     * The allowed httpMethod values; mergeFrom accepts exactly these two.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpMethod {
        public static final int GET = 0;
        public static final int POST = 1;
    }

    /**
     * The allowed reqType values; mergeFrom accepts exactly these three.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReqType {
        public static final int API = 0;
        public static final int IMAGE = 1;
        public static final int OTHER = 2;
    }

    /**
     * Nested message carried in field 100 of CommunicationLog. It follows the same write, size and
     * merge pattern, plus one repeated string field.
     */
    public static final class TracerouteResult extends MessageNano {
        private static volatile TracerouteResult[] _emptyArray;
        public String dnsParseTime;
        public String targetDomain;
        public String targetIp;
        /**
         * Repeated field 4. clear sets it to the shared empty array rather than null. Null entries
         * are skipped on write, so they never reach the wire.
         */
        public String[] tracerouteResult;

        public static TracerouteResult[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new TracerouteResult[0];
                    }
                }
            }
            return _emptyArray;
        }

        public TracerouteResult() {
            clear();
        }

        public TracerouteResult clear() {
            this.targetDomain = "";
            this.targetIp = "";
            this.dnsParseTime = "";
            this.tracerouteResult = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!"".equals(this.targetDomain) && this.targetDomain != null) {
                output.writeString(1, this.targetDomain);
            }
            if (!"".equals(this.targetIp) && this.targetIp != null) {
                output.writeString(2, this.targetIp);
            }
            if (!"".equals(this.dnsParseTime) && this.dnsParseTime != null) {
                output.writeString(3, this.dnsParseTime);
            }
            // Each non-null element is written as its own field-4 record, so the length of an
            // array with nulls differs from the count emitted.
            if (this.tracerouteResult != null && this.tracerouteResult.length > 0) {
                for (String element : this.tracerouteResult) {
                    if (element != null) {
                        output.writeString(4, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!"".equals(this.targetDomain) && this.targetDomain != null) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.targetDomain);
            }
            if (!"".equals(this.targetIp) && this.targetIp != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.targetIp);
            }
            if (!"".equals(this.dnsParseTime) && this.dnsParseTime != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.dnsParseTime);
            }
            // A null or empty array adds nothing, matching writeTo skipping it.
            if (this.tracerouteResult == null || this.tracerouteResult.length <= 0) {
                return size;
            }
            int dataCount = 0;
            int dataSize = 0;
            for (String element : this.tracerouteResult) {
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            // The tag for field 4 as a length-delimited string is 34, which fits in one varint
            // byte. Each counted element therefore adds 1 byte for its tag. For example, two
            // non-null strings add 2 tag bytes plus their prefixed lengths.
            return (size + dataSize) + (dataCount * 1);
        }

        @Override
        public TracerouteResult mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.targetDomain = input.readString();
                        break;
                    case 18:
                        this.targetIp = input.readString();
                        break;
                    case 26:
                        this.dnsParseTime = input.readString();
                        break;
                    // Repeated field 4 (4 << 3 | 2 = 34). getRepeatedFieldArrayLength counts the
                    // run of consecutive tag-34 records without consuming them. The new array then
                    // holds the old elements followed by that many new strings.
                    case 34:
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = this.tracerouteResult == null ? 0 : this.tracerouteResult.length;
                        String[] newArray = new String[(arrayLength + i)];
                        if (i != 0) {
                            System.arraycopy(this.tracerouteResult, 0, newArray, 0, i);
                        }
                        // Every string except the last is followed by a readTag that consumes the
                        // next tag-34 in the run.
                        while (i < newArray.length - 1) {
                            newArray[i] = input.readString();
                            input.readTag();
                            i++;
                        }
                        // The last string is read without a following readTag, so the outer loop's
                        // readTag picks up whatever comes after the run.
                        newArray[i] = input.readString();
                        this.tracerouteResult = newArray;
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        return this;
                }
            }
        }

        /**
         * Parses a whole byte array into a new TracerouteResult; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static TracerouteResult parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TracerouteResult(), data);
        }

        public static TracerouteResult parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new TracerouteResult().mergeFrom(input);
        }
    }
}
