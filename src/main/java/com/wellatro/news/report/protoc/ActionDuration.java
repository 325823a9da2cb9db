/*
 * Holds three int32 millisecond durations as a nano protobuf message in fields 1 to 3. writeTo and
 * computeSerializedSize must skip the same zero fields so that the computed size matches the
 * written bytes. mergeFrom reads the fields back by wire tag.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ActionDuration extends MessageNano {
    /**
     * Shared zero-length array, created once under the library's lazy-init lock; volatile lets the
     * double-checked null test see a fully built array.
     */
    private static volatile ActionDuration[] _emptyArray;
    public int actionDurationMs;
    public int jsLoadDurationMs;
    public int pageLoadDurationMs;

    public static ActionDuration[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ActionDuration[0];
                }
            }
        }
        return _emptyArray;
    }

    public ActionDuration() {
        clear();
    }

    public ActionDuration clear() {
        this.pageLoadDurationMs = 0;
        this.jsLoadDurationMs = 0;
        this.actionDurationMs = 0;
        // -1 marks the cached serialized size as unknown, so the next size request recomputes it
        // after the fields have been reset.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Zero fields are left out, so a duration of 0 and an absent field decode the same. For
        // example, 1500 ms in field 1 costs one tag byte plus a two-byte varint, three bytes in
        // all.
        if (this.pageLoadDurationMs != 0) {
            output.writeInt32(1, this.pageLoadDurationMs);
        }
        if (this.jsLoadDurationMs != 0) {
            output.writeInt32(2, this.jsLoadDurationMs);
        }
        if (this.actionDurationMs != 0) {
            output.writeInt32(3, this.actionDurationMs);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.pageLoadDurationMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.pageLoadDurationMs);
        }
        if (this.jsLoadDurationMs != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.jsLoadDurationMs);
        }
        if (this.actionDurationMs != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(3, this.actionDurationMs);
        }
        return size;
    }

    @Override
    public ActionDuration mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tags 8, 16 and 24 are field numbers 1, 2 and 3 shifted left by three, with
                // varint wire type 0; tag 0 means the input is exhausted.
                case 8:
                    this.pageLoadDurationMs = input.readInt32();
                    break;
                case 16:
                    this.jsLoadDurationMs = input.readInt32();
                    break;
                case 24:
                    this.actionDurationMs = input.readInt32();
                    break;
                default:
                    // Unknown fields are skipped and dropped; parseUnknownField returns false only
                    // for an end-group tag, which ends this message.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    public static ActionDuration parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ActionDuration(), data);
    }

    public static ActionDuration parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ActionDuration().mergeFrom(input);
    }
}
