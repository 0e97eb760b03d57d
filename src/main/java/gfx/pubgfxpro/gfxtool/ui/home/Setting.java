/*
 * Turns an integer id into a string through two lookups: the offset table gives the id's start and
 * end positions, and each position selects a character through the row and block tables.
 */
package gfx.pubgfxpro.gfxtool.ui.home;

public class Setting {

    private static final String[] placeholderRows       = {
            "",
            "",
            "",
            "",
            ""
    };
    private static final String[] charBlocks     = {
            ""
    };

    private static final String[] offsetTable = {""};

    // Rebuilds a string from the packed offset table and the character tables.
    public static String decodeString(int id) {
        // Each offset entry holds 4096 ids at two chars apiece; id 4097 gives idx 1, off 1.
        int idx = id / 4096; int off = id % 4096;
        // The end is read from id + 1, so the table needs one entry past the last id.
        int nextId = id + 1; int nextIdx = nextId / 4096; int nextOff = nextId % 4096;

        String ps = offsetTable[idx], pe = offsetTable[nextIdx];
        // The even char supplies the low 16 bits and the odd char the high 16 bits.
        int start = (ps.charAt(off*2+1)&0xFFFF)<<16 | (ps.charAt(off*2)&0xFFFF);
        int end = (pe.charAt(nextOff*2+1)<<16) | (pe.charAt(nextOff*2));
        int length = end - start;

        char[] sb = new char[length];
        for (int i = 0; i < length; i++) {
            int p = start + i;
            int pidx = p / 8192; int poff = p % 8192;
            // Each row holds 8192 positions, and each position's value indexes blocks of 8192
            // characters.
            int cid  = placeholderRows[pidx].charAt(poff)&0xFFFF; int cidx = cid / 8192; int coff = cid % 8192;
            sb[i] = charBlocks[cidx].charAt(coff);
        } return new String(sb);
    }
}
