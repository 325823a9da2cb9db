/*
 * Computes a CRC32 over only the central directory of a zip file. computeZipCrc opens the file
 * read-only, scans backwards for the End Of Central Directory record, and takes the directory's
 * size and offset from it. It then feeds exactly that byte range to CRC32, and closes the file in
 * every case.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

public class ZipFileChecksum {

    public static long computeZipCrc(File zipFile) throws IOException {

        RandomAccessFile raf = new RandomAccessFile(zipFile, "r");

        try {
            EndOfCentralDirectory eocd = readEndOfCentralDirectory(raf);
            return computeCrc(raf, eocd);
        } finally {
            raf.close();
        }

    }

    static class EndOfCentralDirectory {
        long centralDirectoryOffset;
        long centralDirectorySize;
    }

    private static EndOfCentralDirectory readEndOfCentralDirectory(RandomAccessFile raf)
            throws IOException, ZipException {

        long fileLen = raf.length();

        // 22 bytes is the fixed size of the record without a comment.
        if(fileLen < 22) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        // try to find the magic number, scanning backwards over at most 64 KiB
        long position = fileLen - 22;
        // A zip comment is at most 65535 bytes, which bounds how far back the record can start;
        // the bound is clamped at 0.
        long stopPosition = position - 65536;
        if (stopPosition < 0) {
            stopPosition = 0;
        }

        // readInt reads big-endian while zip fields are little-endian, so the signature is
        // byte-reversed to compare it directly.
        int expected = Integer.reverseBytes(0x06054b50);

        do {
            raf.seek(position);
            if (raf.readInt() == expected) {
                raf.skipBytes(2); // this_disk
                raf.skipBytes(2); // central_dir_disk
                raf.skipBytes(2); // num_entries_this
                raf.skipBytes(2); // num_entries

                EndOfCentralDirectory eocd = new EndOfCentralDirectory();
                // The mask drops sign extension, so a stored 0xFFFFFFFF becomes 4294967295, not
                // -1.
                eocd.centralDirectorySize = ((long)Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL); // central_dir_size
                eocd.centralDirectoryOffset = ((long)Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL); // central_dir_offset

                return eocd;
            }
            position--;
        } while (position >= stopPosition);

        throw new ZipException("End Of Central Directory signature not found");
    }

    private static long computeCrc(RandomAccessFile raf, EndOfCentralDirectory eocd) throws IOException {
        CRC32 crc = new CRC32();

        long toRead = eocd.centralDirectorySize;
        raf.seek(eocd.centralDirectoryOffset);

        // Each read is capped at 16 KiB and at the bytes still owed, so a 40000-byte directory is
        // read as 16384, 16384 and 7232 bytes.
        int readLen = (int) Math.min(16384L, toRead);
        byte[] buffer = new byte[16384];
        int bytesRead = raf.read(buffer, 0, readLen);
        while (bytesRead != -1) {
            crc.update(buffer, 0, bytesRead);

            toRead -= bytesRead;

            if(toRead == 0) {
                break;
            }

            bytesRead = raf.read(buffer, 0, (int) Math.min(16384L, toRead));
        }

        return crc.getValue();
    }
}
