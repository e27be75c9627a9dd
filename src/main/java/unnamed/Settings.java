package unnamed;

public final class Settings
{
    /** No pointer input exists, so resetBoard always sets GameCanvas.initialized. */
    public static boolean touchEnabled = false;
}
