/*
 * Reads values one after another from a byte array through a position cursor, checking before each
 * read that enough bytes remain. Shorts are read in big- or little-endian order per reader;
 * strings are a short length followed by bytes decoded by decodeUtf8, string arrays a short count
 * followed by strings, and tables a short count followed by arrays. The static default is never
 * assigned here, so it stays false and a new reader is little-endian until setBigEndian is called.
 */
package com.valletro.dzh.storage;

public class ByteReader
{
    private static boolean defaultBigEndian;

    private byte[] data;

    private int position;

    private int limit;

    private boolean bigEndian = defaultBigEndian;

    public ByteReader(byte[] bytes)
    {
        data = bytes;
        position = 0;
        limit = data.length;
    }

    /**
     * Throws before any bytes are consumed, so position is unchanged when a read would go past the
     * end.
     */
    private void ensureAvailable(int length)
    {
        if (position + length > limit)
        {
            throw new RuntimeException("Out of DataBuffer's Length");
        }
    }

    /**
     * Decodes in two passes: the first counts characters from the high nibble of each lead byte
     * (0-7 one byte, 12-13 two, 14 three), and any other nibble, such as a stray continuation byte
     * or a four-byte lead, throws. The second pass builds the chars and requires each continuation
     * byte to match 10xxxxxx; for 0xC3 0xA9 it gives ((0x03) << 6) | 0x29 = 0xE9. A sequence cut
     * off at the end of the array fails with an index exception in the second pass.
     */
    public static String decodeUtf8(byte[] bytes)
    {
        // Count the characters
        int length = bytes.length;
        int charCount = 0;

        for (int i = 0; i < length;)
        {

            int token = ((((int) bytes[i]) & 0xFF) >> 4);

            if ((token >= 0 && token <= 7))
            {
                i++;
            }
            else if (token >= 12 && token <= 13)
            {
                i += 2;
            }
            else if (token == 14)
            {
                i += 3;
            }
            else
            {
                throw new RuntimeException();
            }

            charCount++;
        }
        // Create the char array to hold the results
        char[] text = new char[charCount];
        // Decode the bytes in a single pass
        int byte1;
        int byte2;
        int byte3;
        for (int i = 0, j = 0; i < length;)
        {
            byte1 = ((int) bytes[i]) & 0xFF;
            int token = byte1 >> 4;

            if ((token >= 0 && token <= 7))
            {
                i++;

                text[j++] = (char) (byte1);
            }
            else if (token >= 12 && token <= 13)
            {
                i += 2;

                byte2 = (int) bytes[i - 1];
                if ((byte2 & 0xC0) != 0x80)
                {
                    throw new RuntimeException();
                }

                text[j++] = (char) (((byte1 & 0x1F) << 6) | ((byte2 & 0x3F) << 0));
            }
            else if (token == 14)
            {
                i += 3;

                byte2 = (int) bytes[i - 2];
                byte3 = (int) bytes[i - 1];
                if (((byte2 & 0xC0) != 0x80) || ((byte3 & 0xC0) != 0x80))
                {
                    throw new RuntimeException();
                }

                text[j++] = (char) (((byte1 & 0x0F) << 12) | ((byte2 & 0x3F) << 6) | ((byte3 & 0x3F) << 0));
            }
        }

        return new String(text);
    }

    public byte[] readBytes(int count)
    {
        ensureAvailable(count);

        byte[] result = new byte[count];
        System.arraycopy(data, position, result, 0, count);
        position += count;

        return result;
    }

    public int readByte()
    {
        ensureAvailable(1);

        // The byte is sign-extended, so 0xFF comes back as -1.
        return (int) ((byte) data[position++]);
    }

    public int readShort()
    {
        ensureAvailable(2);

        // The bytes 0x01 0x02 give 258 in big-endian order and 513 in little-endian order; the
        // value is sign-extended, so 0xFF 0xFF gives -1.
        short shortResult = 0;

        if (bigEndian)
        {
            int bytes0 = (int) (data[position++] & 0xFF) << 8;
            int bytes1 = (int) (data[position++] & 0xFF) << 0;

            shortResult = (short) (bytes0 | bytes1);
        }
        else
        {
            int bytes0 = (int) (data[position++] & 0xFF) << 0;
            int bytes1 = (int) (data[position++] & 0xFF) << 8;

            shortResult = (short) (bytes0 | bytes1);
        }

        return (int) (shortResult);
    }

    public String readString()
    {
        // A negative length prefix passes the bounds check but then fails when the byte array is
        // allocated.
        int length = (int) this.readShort();
        byte[] buffer = this.readBytes(length);

        return decodeUtf8(buffer);
    }

    public String[] readStringArray()
    {
        String[] result = null;

        // The array count is sign-extended like any short and has no special value, unlike the
        // table count below.
        int count = this.readShort();

        result = new String[count];

        for (int i = 0; i < count; i++)
        {
            result[i] = this.readString();
        }

        return result;
    }

    public String[][] readStringTable()
    {
        String[][] result = null;

        int count = this.readShort();

        // A count of -1 marks a missing table and gives null.
        if (count == -1)
        {
            return null;
        }

        result = new String[count][];

        for (int i = 0; i < count; i++)
        {
            result[i] = this.readStringArray();
        }

        return result;
    }

    public void setBigEndian(boolean bigEndian)
    {
        this.bigEndian = bigEndian;
    }

}
