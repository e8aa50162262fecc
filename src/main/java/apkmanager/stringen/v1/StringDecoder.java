package apkmanager.stringen.v1;

/**
 * Decodes obfuscated strings: each char is XOR-ed with a key chosen by its
 * position modulo 4, and every fourth char is bitwise inverted.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        StringBuilder output = new StringBuilder();
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch (i % 4) {
                case 0:
                    c ^= (char) 0x9f72ae67;
                    break;
                case 1:
                    c ^= (char) 0x67bffdd;
                    break;
                case 2:
                    c ^= (char) 0x717ccf4b;
                    break;
                default:
                    c = (char) ~c;
                    break;
            }
            output.append(c);
        }
        return output.toString();
    }
}
