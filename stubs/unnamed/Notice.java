package unnamed;

/**
 * Stand-in for the billing service's purchase prompt, which is outside code and not rebuilt here.
 * It answers "not paid" to every key: show never returns 6 (activated) unless a test's own call
 * sets {@link #answer}.
 */
public final class Notice {
    /** Set by the game when "next" is chosen on an activated or final level. */
    public static int levelDone = 0;
    /** What show returns; 0 = still asking, unpaid. Only a test sets it. */
    public static int answer = 0;

    /** Called with 64 (right soft key), 32 (left soft key / fire / 5) or 0 (any other key). */
    public static int show(int key) {
        return answer;
    }
}
