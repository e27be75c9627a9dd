/*
 * Keeps a static bit set of held keys: addFlag sets and removeFlag clears the bits that keyToFlag
 * maps a key code to.
 */
package unnamed;

public final class KeyFlags
{
    private static int flags = 0;
    
    public static final int getFlags() {return flags;}
    
    public static final void addFlag(int key)
    {
        flags |= keyToFlag(key);
    }
    
    public static final void removeFlag(int key)
    {
        flags &= ~keyToFlag(key);
    }
    
    // Maps a key code to its flag bits; keys 49, 51, 55 and 57 combine two of the single bits
    private static final int keyToFlag(int key)
    {
        // Unknown codes map to 0 and leave the flags unchanged. A combined code clears both of its
        // bits on release: removing 49 clears 1 and 4 even if 50 is still held.
        switch (key)
        {
            case -5: case 53: return 16;
            case -4: case 54: return 8;
            case -3: case 52: return 4;
            case -2: case 56: return 2;
            case -1: case 50: return 1;
            case 49: return 5;
            case 51: return 9;
            case 55: return 6;
            case 57: return 10;
            default: return 0;
        }
    }
}
