/*
 * Computes a table-driven reflected CRC-32 over a byte array, filling the shared 256-entry lookup
 * table on first call and reusing it afterwards.
 */
package unnamed;

final class Crc32
{
  private static int[] crcTable;
  
  // the offset argument is not applied; the checksum always starts at index 0
  static int crc32(byte[] data, int offset, int length)
  {
    int start = 0;int crc = -1;
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (int i = 0; i < 256; i++)
      {
        int entry = i;
        for (int j = 0; j < 8; j++) {
          if ((entry & 0x1) == 1) {
            entry = 0xEDB88320 ^ entry >>> 1;
          } else {
            entry >>>= 1;
          }
        }
        crcTable[i] = entry;
      }
    }
    for (int j = start; j < length + start; j++) {
      crc = crcTable[((crc ^ data[j]) & 0xFF)] ^ crc >>> 8;
    }
    // Inverting all bits here matches the -1 start value, as standard CRC-32 requires.
    crc ^= 0xFFFFFFFF;
    return crc;
  }
}
