package TW2006.renderer;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import TW2006.archive.ArchiveIndex;

/**
 * Hand-rolled PNG writer used to blit the off-screen software framebuffer to
 * the LCDUI canvas. J2ME's Image class can't be drawn into directly by custom
 * rasterization; the workaround is to build a PNG byte array and hand it to
 * Image.createImage(byte[], int, int), which parses PNG on the device.
 *
 * Output: 8-bit color type 3 (indexed), no transparency, palette read from
 * TW2006.pal. Pixel data is stored in uncompressed deflate blocks.
 */
public class PngEncoder {

  protected static byte[] pngData = null;

  /**
   * CRC-32 table for the reflected polynomial 0xedb88320, the checksum PNG requires on every
   * chunk's type and data bytes.
   */
  private static final int[] crcTable = new int[256];
  static {
    for (int i = 0; i < 256; i++) {
      int n = i;
      for (int k = 0; k < 8; k++) {
        if ((n & 1) != 0) n = (int)0xedb88320L ^ (n >>> 1);
        else n = n >>> 1;
      }
      crcTable[i] = n;
    }
  }

  /* Encoder scratch state. position/crc are prepared by writeHeader() and read by encode(). */
  static int position = 0;
  static int rawLength;           /* framebuffer bytes + 1 filter byte/row*/
  static int idatLength;          /* raw data bytes incl block headers    */
  static boolean encoding = false;      /* skip a second invocation during encode() */
  static int blockCount;
  static int lastBlockLength = 0;
  static int crc;

  public PngEncoder() { /* nothing at construction */ }

  public static final void encode() {
    // Guards against re-entry while a frame is still being encoded, since all scratch state is
    // static.
    if (encoding) return;
    encoding = true;
    /* bytes left in the current scanline; 0 means the next byte is the row's filter byte */
    int scanlineCounter = 0;

    // Continues the running CRC that writeHeader() started over "IDAT" and the zlib header.
    // writeHeader() must therefore run before every encode().
    int crcValue = crc;

    int s1 = 1, s2 = 0;
    // Must match the 32767 block size that writeHeader() used when laying out the block headers.
    int maxIdatDataSize = 32767;

    int i = 0;
    int bytesRead = 0;
    int localPosition = position;
    /* Each stored deflate block: 5-byte header, then raw scanline data. */
    for (int j = 1; j <= blockCount; j++) {
      // The 5-byte stored-block header goes into the chunk CRC but not into Adler-32, which covers
      // only the uncompressed scanline bytes.
      for (i = 0; i < 5; i++) {
        crcValue = crcTable[(crcValue ^ pngData[localPosition + i]) & 0xff] ^ (crcValue >>> 8);
      }
      localPosition += 5;
      if (j != blockCount) {
        for (i = 0; i < maxIdatDataSize; i++) {
          if (scanlineCounter != 0) {
            pngData[localPosition + i] = FrameBuffer.data[bytesRead++];
            scanlineCounter--;
          } else {
            scanlineCounter = FrameBuffer.width;
          }
          crcValue = crcTable[(crcValue ^ pngData[localPosition + i]) & 0xff] ^ (crcValue >>> 8);
          // Reducing modulo 65521 at every byte keeps s1 and s2 below 65521, so the int sums
          // cannot overflow.
          s1 = (s1 + (pngData[localPosition + i] & 0xff)) % 65521;
          s2 = (s2 + s1) % 65521;
        }
        localPosition += maxIdatDataSize;
      } else {
        for (i = 0; i < lastBlockLength; i++) {
          if (scanlineCounter != 0) {
            pngData[localPosition + i] = FrameBuffer.data[bytesRead++];
            scanlineCounter--;
          } else {
            scanlineCounter = FrameBuffer.width;
          }
          crcValue = crcTable[(crcValue ^ pngData[localPosition + i]) & 0xff] ^ (crcValue >>> 8);
          s1 = (s1 + (pngData[localPosition + i] & 0xff)) % 65521;
          s2 = (s2 + s1) % 65521;
        }
        localPosition += lastBlockLength;
      }
    }

    int adler = (s2 << 16) + s1;
    // The last 20 bytes are Adler-32 (4), the IDAT CRC (4) and IEND (12).
    writeInt(adler, pngData, pngData.length - 20);
    for (i = 0; i < 4; i++) {
      crcValue = crcTable[(crcValue ^ pngData[pngData.length - 20 + i]) & 0xff] ^ (crcValue >>> 8);
    }

    crcValue = ~crcValue;
    writeInt(crcValue, pngData, pngData.length - 16);

    /* Hand the finished PNG byte[] back to the framebuffer as a new Image */
    FrameBuffer.image = null;
    // Drops the previous Image before creating the next one, so both are not held at once.
    System.gc();
    FrameBuffer.image = Image.createImage(pngData, 0, pngData.length);
    encoding = false;
  }

  public static void writeHeader() {
    byte[] signature = { -119, 80, 78, 71, 13, 10, 26, 10 };
    byte[] IHDRInfo = { 0, 0, 0, 13, 73, 72, 68, 82 };
    // Bit depth 8, color type 3 (indexed), then compression, filter and interlace all set to 0.
    byte[] IHDRData = { 8, 3, 0, 0, 0 };
    byte[] PLTEInfo = { 0, 0, 3, 0, 80, 76, 84, 69 };
    byte[] IDAT = { 73, 68, 65, 84 };
    // IEND is a zero-length chunk, so its CRC is a constant.
    byte[] IENDInfo = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
    int i = 0;
    int localPosition = 0;
    int endOfData = 0;
    int paletteEntries;
    byte[] palette;
    /* Read the palette from TW2006.pal: entry count - 1, then RGB triples */
    InputStream in = null;
    try {
      in = ArchiveIndex.openEntry("TW2006.pal");
      // The first byte stores the entry count minus one, so 0..255 means 1..256 entries.
      paletteEntries = in.read() + 1;
      palette = new byte[paletteEntries * 3];
      for (int j = 0; j < paletteEntries * 3; j++) {
        ArchiveIndex.readInto(in, 0, palette, j, 1);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e.getClass().toString() + e.getMessage());
    } finally {
      try { in.close(); } catch (Exception ex) { }
    }

    // Adds one filter byte per row. For example, 176x208 gives 36608 + 208 = 36816 bytes.
    rawLength = (FrameBuffer.width * FrameBuffer.height) + FrameBuffer.height;
    if (rawLength <= 32767) {
      blockCount = 1;
      lastBlockLength = rawLength;
    } else {
      // For 36816 bytes this gives 2 blocks, the last holding 36816 - 32767 = 4049 bytes. An exact
      // multiple of 32767 yields a final block of length 0.
      blockCount = (int)((rawLength / 32767) + 1);
      lastBlockLength = rawLength - (blockCount - 1) * 32767;
    }
    idatLength = blockCount * 5 + rawLength;
    /* IDAT chunk data: zlib header (2) + deflate blocks + adler-32 (4) */
    int idatChunkLength = 2 + idatLength + 4;
    if (idatChunkLength > Integer.MAX_VALUE) {
      throw new RuntimeException("PngEncoder does not support multile IDAT chunks.");
    }

    // 33 is the signature (8) plus IHDR (12 + 13). Every chunk adds 12 bytes for length, type and
    // CRC.
    int totalLength = 33 + (12 + paletteEntries * 3) + 12 + (12 + idatChunkLength);
    pngData = new byte[totalLength];
    if (pngData != null) {
      System.arraycopy(signature, 0, pngData, 0, 8);
      System.arraycopy(IHDRInfo, 0, pngData, 8, 8);
      writeInt(FrameBuffer.width, pngData, 8 + 8);
      writeInt(FrameBuffer.height, pngData, 8 + 8 + 4);
      System.arraycopy(IHDRData, 0, pngData, 8 + 8 + 8, 5);
      endOfData = 8 + 8 + 8 + 5;
      // The CRC skips the length field and covers type plus data (4 + 13 bytes from offset 12).
      i = computeCrc(pngData, 12, 17);
      writeInt(i, pngData, endOfData);
    } else {
      throw new OutOfMemoryError("Not enough memory to do PNG encoding.");
    }
    /* PLTE Chunk */
    endOfData = 33;
    System.arraycopy(PLTEInfo, 0, pngData, endOfData, 8);
    writeInt(paletteEntries * 3, pngData, endOfData);
    endOfData += 8;
    System.arraycopy(palette, 0, pngData, endOfData, (paletteEntries * 3));
    position = endOfData + (paletteEntries * 3);
    i = computeCrc(pngData, 37, 4 + paletteEntries * 3);
    writeInt(i, pngData, position);
    position += 4;

    /* IDAT chunk */
    writeInt(idatChunkLength, pngData, position);
    position += 4;
    System.arraycopy(IDAT, 0, pngData, position, 4);
    position += 4;

    /* zlib header */
    pngData[position++] = 120;
    pngData[position++] = -38;
    localPosition = position;

    int compressionType = 0;
    int intermediateBlockLength = 0;
    for (i = 1; i <= blockCount; i++) {
      if (i != blockCount) {
        intermediateBlockLength = 32767;
        compressionType = 0;
      } else {
        intermediateBlockLength = lastBlockLength;
        compressionType = 1;
      }
      // Stored block (BTYPE 00). The BFINAL bit is set only on the last block.
      pngData[localPosition] = (byte)(compressionType);
      // LEN and its one's complement NLEN are little-endian, as deflate requires. Chunk fields use
      // big-endian writeInt instead.
      writeShort(intermediateBlockLength, pngData, localPosition + 1);
      writeShort(~intermediateBlockLength, pngData, localPosition + 3);
      localPosition += 5;
      // Skips the data area, which encode() fills from the framebuffer.
      localPosition += intermediateBlockLength;
    }

    /* start the IDAT crc over the chunk type and the zlib header */
    crc = 0xffffffff;
    for (i = 0; i < 6; i++) {
      // The IDAT type begins after IHDR, PLTE and the IDAT length: 33 + 12 + palette + 4, so 817
      // for 256 entries.
      crc = crcTable[(crc ^ pngData[i + 49 + paletteEntries * 3]) & 0xff] ^ (crc >>> 8);
    }

    /* IEND chunk */
    System.arraycopy(IENDInfo, 0, pngData, totalLength - 12, 12);
  }

  private static final void writeInt(int i, byte[] bytes, int off) {
    bytes[off] = (byte)((i >> 24) & 0xff);
    bytes[off + 1] = (byte)((i >> 16) & 0xff);
    bytes[off + 2] = (byte)((i >> 8) & 0xff);
    bytes[off + 3] = (byte)(i & 0xff);
  }

  private static final void writeShort(int i, byte[] bytes, int off) {
    bytes[off] = (byte)(i & 0xff);
    bytes[off + 1] = (byte)((i >> 8) & 0xff);
  }

  private static final int computeCrc(byte[] bytes, int offset, int length) {
    int crc = 0xffffffff;
    for (int i = 0; i < length; i++) {
      crc = crcTable[(crc ^ bytes[i + offset]) & 0xff] ^ (crc >>> 8);
    }
    return ~crc;
  }
}
