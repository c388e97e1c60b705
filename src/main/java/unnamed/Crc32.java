package unnamed;

final class Crc32
{
  private static int[] crcTable;
  
  // the offset argument is not applied; the checksum always starts at index 0
  static int crc32(byte[] data, int offset, int length)
  {
    byte[] bytes = data;
    // The register starts at all ones and the result is inverted at the end, as CRC-32 requires.
    int start = 0;int k = -1;
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (int l = 0; l < 256; l++)
      {
        int i1 = l;
        for (int j = 0; j < 8; j++) {
          if ((i1 & 0x1) == 1) {
            i1 = 0xEDB88320 ^ i1 >>> 1;
          } else {
            i1 >>>= 1;
          }
        }
        crcTable[l] = i1;
      }
    }
    for (int j = start; j < length + start; j++) {
      k = crcTable[((k ^ bytes[j]) & 0xFF)] ^ k >>> 8;
    }
    k ^= 0xFFFFFFFF;
    return k;
  }
}
