package unnamed;

public final class SoundConfig
{
    /** Music is on by default: the first entry to state 2 turns hasBgm on. */
    public static boolean enabled = true;
}
