/*
 * Holds one action record as public fields and converts it to and from the protobuf wire format
 * with the nano runtime. writeTo emits fields in number order and skips zeros, empty strings, null
 * messages and null array entries; computeSerializedSize applies the same tests, so the length it
 * reports matches. mergeFrom reads tag by tag into the existing object, so parsing into a used
 * instance merges rather than replaces, while parseFrom starts from a fresh one. clear restores
 * the defaults, which the writer treats as absent.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One record of the offline action log: who (uid, appMeta, network), what (actionMethod,
 * entity, ...) and where (actionSource). Zero and empty values are not written.
 */
public final class UserAction extends MessageNano {
    /**
     * One zero-length array shared by all callers, built once under the library's lazy-init lock.
     */
    private static volatile UserAction[] _emptyArray;

    /** Version of this log format. */
    public int logVersion;

    /** Id of this record, unique within the process. */
    public long rawLogId;

    /** When the action happened, in server time (ms). */
    public long actionTimestampMs;

    public AppMeta appMeta;

    public UID uid;

    public ActionNetwork network;

    /** What the user did (ActionMethod enum). */
    public int actionMethod;

    /** Readable name of actionMethod. */
    public String actionName;

    public ActionSource actionSource;

    public int entityType;

    public Entity entity;

    public String attachment;

    public int targetType;

    public int sourceType;

    public CompleteRate completeRate;

    public int loginWay;

    public int referSocial;

    public int status;

    public int actionDurationMs;

    public String meta;

    public String rawJson;

    public AntiSpam antiSpam;

    public CommunicationLog communicationLog;

    /** Extra key/value pairs. */
    public ContextEntry[] context;

    /**
     * The unlocked check keeps later calls lock-free; the second check inside the lock stops two
     * threads from each building an array.
     */
    public static UserAction[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserAction[0];
                }
            }
        }
        return _emptyArray;
    }

    public UserAction() {
        clear();
    }

    public UserAction clear() {
        logVersion = 0;
        rawLogId = 0L;
        actionTimestampMs = 0L;
        appMeta = null;
        uid = null;
        network = null;
        actionMethod = 0;
        // Strings start as "" rather than null because writeTo and computeSerializedSize call
        // equals on them; a string field set to null would throw there.
        actionName = "";
        actionSource = null;
        entityType = 0;
        entity = null;
        attachment = "";
        targetType = 0;
        sourceType = 0;
        completeRate = null;
        loginWay = 0;
        referSocial = 0;
        status = 0;
        actionDurationMs = 0;
        meta = "";
        rawJson = "";
        antiSpam = null;
        communicationLog = null;
        // context starts as the shared empty array, so a record with no entries writes nothing for
        // field 24.
        context = ContextEntry.emptyArray();
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // int32 values go out as varints; a negative value takes ten bytes, since it is
        // sign-extended to 64 bits.
        if (logVersion != 0) {
            output.writeInt32(1, logVersion);
        }
        if (rawLogId != 0L) {
            output.writeInt64(2, rawLogId);
        }
        if (actionTimestampMs != 0L) {
            output.writeInt64(3, actionTimestampMs);
        }
        // Nested messages are written with a length prefix, so an empty but non-null message still
        // costs its tag and a zero length.
        if (appMeta != null) {
            output.writeMessage(4, appMeta);
        }
        if (uid != null) {
            output.writeMessage(5, uid);
        }
        if (network != null) {
            output.writeMessage(6, network);
        }
        if (actionMethod != 0) {
            output.writeInt32(7, actionMethod);
        }
        if (!actionName.equals("")) {
            output.writeString(8, actionName);
        }
        if (actionSource != null) {
            output.writeMessage(9, actionSource);
        }
        if (entityType != 0) {
            output.writeInt32(10, entityType);
        }
        if (entity != null) {
            output.writeMessage(11, entity);
        }
        if (!attachment.equals("")) {
            output.writeString(12, attachment);
        }
        if (targetType != 0) {
            output.writeInt32(13, targetType);
        }
        if (sourceType != 0) {
            output.writeInt32(14, sourceType);
        }
        if (completeRate != null) {
            output.writeMessage(15, completeRate);
        }
        if (loginWay != 0) {
            output.writeInt32(16, loginWay);
        }
        if (referSocial != 0) {
            output.writeInt32(17, referSocial);
        }
        if (status != 0) {
            output.writeInt32(18, status);
        }
        if (actionDurationMs != 0) {
            output.writeInt32(19, actionDurationMs);
        }
        if (!meta.equals("")) {
            output.writeString(20, meta);
        }
        if (!rawJson.equals("")) {
            output.writeString(21, rawJson);
        }
        if (antiSpam != null) {
            output.writeMessage(22, antiSpam);
        }
        if (communicationLog != null) {
            output.writeMessage(23, communicationLog);
        }
        // Each entry becomes its own field 24 record. Null entries are skipped, so the parsed
        // array can be shorter than the written one.
        if (context != null && context.length > 0) {
            for (ContextEntry element : context) {
                if (element != null) {
                    output.writeMessage(24, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // This must test exactly what writeTo tests, field by field, or the reported size will
        // differ from the bytes written.
        int size = super.computeSerializedSize();
        if (logVersion != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, logVersion);
        }
        if (rawLogId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, rawLogId);
        }
        if (actionTimestampMs != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, actionTimestampMs);
        }
        if (appMeta != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, appMeta);
        }
        if (uid != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, uid);
        }
        if (network != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, network);
        }
        if (actionMethod != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, actionMethod);
        }
        if (!actionName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(8, actionName);
        }
        if (actionSource != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, actionSource);
        }
        if (entityType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, entityType);
        }
        if (entity != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, entity);
        }
        if (!attachment.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(12, attachment);
        }
        if (targetType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(13, targetType);
        }
        if (sourceType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(14, sourceType);
        }
        if (completeRate != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(15, completeRate);
        }
        if (loginWay != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(16, loginWay);
        }
        if (referSocial != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(17, referSocial);
        }
        if (status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(18, status);
        }
        if (actionDurationMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(19, actionDurationMs);
        }
        if (!meta.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(20, meta);
        }
        if (!rawJson.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(21, rawJson);
        }
        if (antiSpam != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(22, antiSpam);
        }
        if (communicationLog != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(23, communicationLog);
        }
        if (context != null && context.length > 0) {
            for (ContextEntry element : context) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(24, element);
                }
            }
        }
        return size;
    }

    @Override
    public UserAction mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag returns 0 at the end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // The tag is the field number shifted left by 3, or-ed with the wire type: 8 is
                // field 1 as a varint, and 34 is field 4 length-delimited (4 × 8 + 2). Scalars
                // overwrite, so a repeated scalar keeps its last value.
                case 8: {
                    logVersion = input.readInt32();
                    break;
                }
                case 16: {
                    rawLogId = input.readInt64();
                    break;
                }
                case 24: {
                    actionTimestampMs = input.readInt64();
                    break;
                }
                // An existing nested message is reused, so a second field 4 merges into the first
                // rather than replacing it; the same holds for every message field below.
                case 34: {
                    if (appMeta == null) {
                        appMeta = new AppMeta();
                    }
                    input.readMessage(appMeta);
                    break;
                }
                case 42: {
                    if (uid == null) {
                        uid = new UID();
                    }
                    input.readMessage(uid);
                    break;
                }
                case 50: {
                    if (network == null) {
                        network = new ActionNetwork();
                    }
                    input.readMessage(network);
                    break;
                }
                case 56: {
                    actionMethod = input.readInt32();
                    break;
                }
                case 66: {
                    actionName = input.readString();
                    break;
                }
                case 74: {
                    if (actionSource == null) {
                        actionSource = new ActionSource();
                    }
                    input.readMessage(actionSource);
                    break;
                }
                case 80: {
                    entityType = input.readInt32();
                    break;
                }
                case 90: {
                    if (entity == null) {
                        entity = new Entity();
                    }
                    input.readMessage(entity);
                    break;
                }
                case 98: {
                    attachment = input.readString();
                    break;
                }
                case 104: {
                    targetType = input.readInt32();
                    break;
                }
                case 112: {
                    sourceType = input.readInt32();
                    break;
                }
                case 122: {
                    if (completeRate == null) {
                        completeRate = new CompleteRate();
                    }
                    input.readMessage(completeRate);
                    break;
                }
                // From field 16 on, the tag no longer fits in one varint byte: 128 takes two bytes
                // on the wire, which readTag decodes before the switch.
                case 128: {
                    loginWay = input.readInt32();
                    break;
                }
                case 136: {
                    referSocial = input.readInt32();
                    break;
                }
                case 144: {
                    status = input.readInt32();
                    break;
                }
                case 152: {
                    actionDurationMs = input.readInt32();
                    break;
                }
                case 162: {
                    meta = input.readString();
                    break;
                }
                case 170: {
                    rawJson = input.readString();
                    break;
                }
                case 178: {
                    if (antiSpam == null) {
                        antiSpam = new AntiSpam();
                    }
                    input.readMessage(antiSpam);
                    break;
                }
                case 186: {
                    if (communicationLog == null) {
                        communicationLog = new CommunicationLog();
                    }
                    input.readMessage(communicationLog);
                    break;
                }
                // 194 is field 24, length-delimited. getRepeatedFieldArrayLength counts how many
                // field 24 records follow back to back, starting with the current one, so the
                // whole run is read into one grown array.
                case 194: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 194);
                    int i = context == null ? 0 : context.length;
                    // Two entries kept from an earlier run plus three new ones give a length-5
                    // array: two copied and three read.
                    ContextEntry[] newArray = new ContextEntry[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(context, 0, newArray, 0, i);
                    }
                    // Every entry but the last reads the tag after it, which is the next 194 of
                    // the run; the last leaves the following tag to the loop's readTag.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new ContextEntry();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new ContextEntry();
                    input.readMessage(newArray[i]);
                    context = newArray;
                    break;
                }
                // parseUnknownField skips an unknown field and returns false on an end-group tag,
                // which ends the message.
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parsing into a fresh instance keeps earlier values out; malformed bytes throw
     * InvalidProtocolBufferNanoException.
     */
    public static UserAction parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserAction(), data);
    }

    /**
     * One key/value pair of an action's context.
     */
    public static final class ContextEntry extends MessageNano {
        /**
         * A separate shared empty array, which UserAction.clear assigns as the default context.
         */
        private static volatile ContextEntry[] _emptyArray;

        public String key;

        public String value;

        public static ContextEntry[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ContextEntry[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ContextEntry() {
            clear();
        }

        /**
         * Both strings reset to "", which writeTo treats as absent.
         */
        public ContextEntry clear() {
            key = "";
            value = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // An entry with both strings empty writes no bytes of its own, but as a field 24
            // element it still costs a tag and a zero length.
            if (!key.equals("")) {
                output.writeString(1, key);
            }
            if (!value.equals("")) {
                output.writeString(2, value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, key);
            }
            if (!value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, value);
            }
            return size;
        }

        @Override
        public ContextEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 10 is field 1 and 18 is field 2, both length-delimited strings.
                    case 10: {
                        key = input.readString();
                        break;
                    }
                    case 18: {
                        value = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static ContextEntry parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ContextEntry(), data);
        }
    }
}
