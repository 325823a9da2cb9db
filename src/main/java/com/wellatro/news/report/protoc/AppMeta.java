/*
 * Describes an app build and the device it runs on as a protobuf nano message, covering
 * identifiers, screen, memory, locale and a few iOS-named fields. writeTo emits each non-default
 * field in field-number order, and computeSerializedSize counts those same fields so the cached
 * size matches the output. mergeFrom decodes tags back into fields and is reached through either
 * parseFrom. Numbering is sparse (1–7, 11, 12, 14–18, 21–25, 51, 56, 57). The two enum-like ints,
 * market and platform, are kept only for a fixed set of values.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class AppMeta extends MessageNano {
    /**
     * Zero-length array reused by every emptyArray call; volatile so the double-checked
     * initialization is seen complete by other threads.
     */
    private static volatile AppMeta[] _emptyArray;
    public String appId;
    public String buildNumber;
    public String bundleVersion;
    public String distributionChannel;
    public int market;
    public String udid;
    public String androidId;
    public String deviceName;
    public String brand;
    public String screenDensity;
    public int processorCount;
    public String physicalMemory;
    public int screenWidth;
    public int screentHeight;
    public int platform;
    public String operatingSystem;
    public String language;
    public String country;
    public String tmZone;
    public boolean iosJailbreak;
    public String iosAdvertisingIdentifier;
    public String iosIdentifierForVendor;

    /**
     * Double-checked under the shared library lock: the outer check avoids locking after the first
     * call, and the inner one stops a second thread from replacing the array.
     */
    public static AppMeta[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new AppMeta[0];
                }
            }
        }
        return _emptyArray;
    }

    public AppMeta() {
        super();
        // All defaults come from clear, so a fresh instance encodes to zero bytes of its own.
        clear();
    }

    /**
     * Restores every field to the value writeTo treats as absent and returns this. A cachedSize of
     * -1 makes the library recompute the size before the next write.
     */
    public AppMeta clear() {
        appId = "";
        buildNumber = "";
        bundleVersion = "";
        distributionChannel = "";
        market = 0;
        udid = "";
        androidId = "";
        deviceName = "";
        brand = "";
        screenDensity = "";
        processorCount = 0;
        physicalMemory = "";
        screenWidth = 0;
        screentHeight = 0;
        platform = 0;
        operatingSystem = "";
        language = "";
        country = "";
        tmZone = "";
        iosJailbreak = false;
        iosAdvertisingIdentifier = "";
        iosIdentifierForVendor = "";
        cachedSize = -1;
        return this;
    }

    /**
     * Fields are written in ascending number order, and any default value is skipped. The null
     * check trails each equals call because "".equals(null) is false.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!"".equals(this.appId) && this.appId != null) {
            output.writeString(1, this.appId);
        }
        if (!"".equals(this.buildNumber) && this.buildNumber != null) {
            output.writeString(2, this.buildNumber);
        }
        if (!"".equals(this.bundleVersion) && this.bundleVersion != null) {
            output.writeString(3, this.bundleVersion);
        }
        if (!"".equals(this.distributionChannel) && this.distributionChannel != null) {
            output.writeString(4, this.distributionChannel);
        }
        // market is written as a signed int32 varint; small non-negative codes take one byte after
        // the one-byte tag 40.
        if (this.market != 0) {
            output.writeInt32(5, this.market);
        }
        if (!"".equals(this.udid) && this.udid != null) {
            output.writeString(6, this.udid);
        }
        if (!"".equals(this.androidId) && this.androidId != null) {
            output.writeString(7, this.androidId);
        }
        if (!"".equals(this.deviceName) && this.deviceName != null) {
            // Field numbers jump from 7 to 11 here and again later, and the tag bytes follow the
            // field number, not the position in the class.
            output.writeString(11, this.deviceName);
        }
        if (!"".equals(this.brand) && this.brand != null) {
            output.writeString(12, this.brand);
        }
        if (!"".equals(this.screenDensity) && this.screenDensity != null) {
            output.writeString(14, this.screenDensity);
        }
        if (this.processorCount != 0) {
            output.writeInt32(15, this.processorCount);
        }
        // Field 16 is the first whose tag no longer fits one varint byte: (16 << 3) | 2 = 130,
        // above 127, so the tag takes two bytes.
        if (!"".equals(this.physicalMemory) && this.physicalMemory != null) {
            output.writeString(16, this.physicalMemory);
        }
        if (this.screenWidth != 0) {
            output.writeInt32(17, this.screenWidth);
        }
        if (this.screentHeight != 0) {
            output.writeInt32(18, this.screentHeight);
        }
        // platform is written whenever nonzero, even for values mergeFrom would refuse; writing 2
        // here produces a field that a parse through mergeFrom drops.
        if (this.platform != 0) {
            output.writeInt32(21, this.platform);
        }
        if (!"".equals(this.operatingSystem) && this.operatingSystem != null) {
            output.writeString(22, this.operatingSystem);
        }
        if (!"".equals(this.language) && this.language != null) {
            output.writeString(23, this.language);
        }
        if (!"".equals(this.country) && this.country != null) {
            output.writeString(24, this.country);
        }
        if (!"".equals(this.tmZone) && this.tmZone != null) {
            output.writeString(25, this.tmZone);
        }
        // Only a true flag is written. Field 51 gives tag 408, which costs two bytes plus one for
        // the value.
        if (this.iosJailbreak) {
            output.writeBool(51, this.iosJailbreak);
        }
        if (!"".equals(this.iosAdvertisingIdentifier) && this.iosAdvertisingIdentifier != null) {
            output.writeString(56, this.iosAdvertisingIdentifier);
        }
        if (!"".equals(this.iosIdentifierForVendor) && this.iosIdentifierForVendor != null) {
            output.writeString(57, this.iosIdentifierForVendor);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Each condition mirrors writeTo. For example, a 4-character ASCII physicalMemory adds 7
        // bytes: 2 for tag 130, 1 for the length and 4 for the text.
        int size = super.computeSerializedSize();
        if (!"".equals(this.appId) && this.appId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
        }
        if (!"".equals(this.buildNumber) && this.buildNumber != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.buildNumber);
        }
        if (!"".equals(this.bundleVersion) && this.bundleVersion != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.bundleVersion);
        }
        if (!"".equals(this.distributionChannel) && this.distributionChannel != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.distributionChannel);
        }
        if (this.market != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.market);
        }
        if (!"".equals(this.udid) && this.udid != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.udid);
        }
        if (!"".equals(this.androidId) && this.androidId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.androidId);
        }
        if (!"".equals(this.deviceName) && this.deviceName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.deviceName);
        }
        if (!"".equals(this.brand) && this.brand != null) {
            size += CodedOutputByteBufferNano.computeStringSize(12, this.brand);
        }
        if (!"".equals(this.screenDensity) && this.screenDensity != null) {
            size += CodedOutputByteBufferNano.computeStringSize(14, this.screenDensity);
        }
        // computeInt32Size counts a negative value as a full 10-byte varint, so a negative
        // processorCount enlarges the message considerably.
        if (this.processorCount != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(15, this.processorCount);
        }
        if (!"".equals(this.physicalMemory) && this.physicalMemory != null) {
            size += CodedOutputByteBufferNano.computeStringSize(16, this.physicalMemory);
        }
        if (this.screenWidth != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(17, this.screenWidth);
        }
        if (this.screentHeight != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(18, this.screentHeight);
        }
        if (this.platform != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(21, this.platform);
        }
        if (!"".equals(this.operatingSystem) && this.operatingSystem != null) {
            size += CodedOutputByteBufferNano.computeStringSize(22, this.operatingSystem);
        }
        if (!"".equals(this.language) && this.language != null) {
            size += CodedOutputByteBufferNano.computeStringSize(23, this.language);
        }
        if (!"".equals(this.country) && this.country != null) {
            size += CodedOutputByteBufferNano.computeStringSize(24, this.country);
        }
        if (!"".equals(this.tmZone) && this.tmZone != null) {
            size += CodedOutputByteBufferNano.computeStringSize(25, this.tmZone);
        }
        // Adds 3 bytes when set: two for tag 408 and one for the boolean.
        if (this.iosJailbreak) {
            size += CodedOutputByteBufferNano.computeBoolSize(51, this.iosJailbreak);
        }
        if (!"".equals(this.iosAdvertisingIdentifier) && this.iosAdvertisingIdentifier != null) {
            size += CodedOutputByteBufferNano.computeStringSize(56, this.iosAdvertisingIdentifier);
        }
        if (!"".equals(this.iosIdentifierForVendor) && this.iosIdentifierForVendor != null) {
            size += CodedOutputByteBufferNano.computeStringSize(57, this.iosIdentifierForVendor);
        }
        return size;
    }

    @Override
    public AppMeta mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        // Each tag is (field << 3) | wire type: 10 is field 1 length-delimited, 40 is field 5 as a
        // varint, and 90 is field 11 length-delimited (88 + 2).
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags, including fields 8–10, 13, 19, 20 and 26–50, are skipped; an
                    // end-group tag ends parsing with the fields read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.appId = input.readString();
                    break;
                }
                case 18: {
                    this.buildNumber = input.readString();
                    break;
                }
                case 26: {
                    this.bundleVersion = input.readString();
                    break;
                }
                case 34: {
                    this.distributionChannel = input.readString();
                    break;
                }
                case 40: {
                    int value = input.readInt32();
                    // Only 0, 1 and 2 are stored; any other number, such as 5, is discarded and
                    // market keeps its earlier value.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                            this.market = value;
                            break;
                    }
                    break;
                }
                case 50: {
                    this.udid = input.readString();
                    break;
                }
                case 58: {
                    this.androidId = input.readString();
                    break;
                }
                case 90: {
                    this.deviceName = input.readString();
                    break;
                }
                case 98: {
                    this.brand = input.readString();
                    break;
                }
                case 114: {
                    this.screenDensity = input.readString();
                    break;
                }
                // Unlike market and platform, processorCount and the screen sizes accept any
                // int32, negatives included.
                case 120: {
                    this.processorCount = input.readInt32();
                    break;
                }
                // 130 is (16 << 3) | 2. From here on every tag in this switch needs two varint
                // bytes on the wire.
                case 130: {
                    this.physicalMemory = input.readString();
                    break;
                }
                case 136: {
                    this.screenWidth = input.readInt32();
                    break;
                }
                case 144: {
                    this.screentHeight = input.readInt32();
                    break;
                }
                case 168: {
                    int value = input.readInt32();
                    // Accepts 0, 1 and 3 but not 2, so an input value of 2 leaves platform
                    // unchanged.
                    switch (value) {
                        case 0:
                        case 1:
                        case 3:
                            this.platform = value;
                            break;
                    }
                    break;
                }
                case 178: {
                    this.operatingSystem = input.readString();
                    break;
                }
                case 186: {
                    this.language = input.readString();
                    break;
                }
                case 194: {
                    this.country = input.readString();
                    break;
                }
                case 202: {
                    this.tmZone = input.readString();
                    break;
                }
                // 408 is (51 << 3) | 0, a varint boolean; any nonzero value reads as true.
                case 408: {
                    this.iosJailbreak = input.readBool();
                    break;
                }
                // 450 and 458 are fields 56 and 57 length-delimited ((56 << 3) | 2 and (57 << 3) |
                // 2).
                case 450: {
                    this.iosAdvertisingIdentifier = input.readString();
                    break;
                }
                case 458: {
                    this.iosIdentifierForVendor = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Parses the full array into a new instance; invalid or truncated input raises
     * InvalidProtocolBufferNanoException.
     */
    public static AppMeta parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new AppMeta(), data);
    }

    /**
     * Consumes the stream from its current position up to a zero tag or an end-group tag, leaving
     * any later bytes unread.
     */
    public static AppMeta parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new AppMeta().mergeFrom(input);
    }
}
