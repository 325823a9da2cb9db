/*
 * Carries three video-playback numbers as a protobuf nano message and converts them to and from
 * the protobuf wire format. writeTo and computeSerializedSize walk the same fields in the same
 * order with the same skip rules, so the size they report matches the bytes written. mergeFrom
 * reads tags back into the fields, and the parseFrom helpers start from a freshly cleared
 * instance. A field left at zero is not written, so a reader gets zero for it as well.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CompleteRate extends MessageNano {
    /**
     * Shared zero-length array, created on the first emptyArray call and reused after that.
     */
    private static volatile CompleteRate[] _emptyArray;

    /**
     * 视频总长度
     */
    public int totalLength;

    /**
     * 完播率
     */
    public double completeRate;

    /**
     * 完播时间点
     */
    public int completeLength;

    /**
     * Double-checked lazy init: the volatile field lets the unlocked first check see a fully built
     * array, and the second check under the lock stops two racing threads from each creating one.
     */
    public static CompleteRate[] emptyArray() {
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new CompleteRate[0];
                }
            }
        }
        return _emptyArray;
    }

    public CompleteRate() {
        clear();
    }

    public CompleteRate clear() {
        totalLength = 0;
        completeRate = 0D;
        completeLength = 0;
        // A cachedSize of -1 marks the cached serialized size as unknown, so MessageNano
        // recomputes it instead of reusing a size from before the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (totalLength != 0) {
            output.writeInt32(1, this.totalLength);
        }
        // Comparing raw bits means -0.0 counts as set and is written, whereas a plain != 0 test
        // would treat it as zero and drop it; computeSerializedSize uses the same test so both
        // stay in step.
        if (Double.doubleToLongBits(completeRate) != Double.doubleToLongBits(0D)) {
            output.writeDouble(2, this.completeRate);
        }
        if (completeLength != 0) {
            output.writeInt32(3, this.completeLength);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (totalLength != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.totalLength);
        }
        if (Double.doubleToLongBits(completeRate) != Double.doubleToLongBits(0D)) {
            size += CodedOutputByteBufferNano.computeDoubleSize(2, this.completeRate);
        }
        if (completeLength != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.completeLength);
        }
        return size;
    }

    @Override
    public CompleteRate mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each tag is (field number << 3) | wire type: 8 is field 1 as a varint, 17 is field 2
            // as 64-bit (2<<3 | 1), 24 is field 3 as a varint, and 0 signals the end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    totalLength = input.readInt32();
                    break;
                }
                case 17: {
                    completeRate = input.readDouble();
                    break;
                }
                case 24: {
                    completeLength = input.readInt32();
                    break;
                }
                default: {
                    // Unknown fields are skipped; parseUnknownField returns false on an end-group
                    // tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static CompleteRate parseFrom(byte[] data)
            throws
            InvalidProtocolBufferNanoException {
        // A malformed byte array surfaces as InvalidProtocolBufferNanoException rather than the
        // IOException thrown by the stream overload.
        return MessageNano.mergeFrom(new CompleteRate(), data);
    }

    public static CompleteRate parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new CompleteRate().mergeFrom(input);
    }
}
